/*
 * Builds a DTO from request data and saves it with its related objects inside a transaction.
 * perform reads the class name from "dtoClass" and the field values from "viewdata", and DtoHelper
 * turns them into a BasePojo. It then validates, calls beforeAction, cascade-saves, calls
 * afterAction, and returns getExtraReturnMap's map under "extraReturnData". Subclasses change this
 * flow by overriding the three protected methods.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.dto.BasePojo;
import com.zaldefen.scdp.framework.helper.DtoHelper;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

@Transactional
public class CommonModifyAction implements IAction {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonModifyAction.class);

	public CommonModifyAction() {

	}

	/**
	 * Hook called before the DTO is saved (function can be overridden).
	 * 
	 * @param dtoObj
	 */
	protected void beforeAction(BasePojo dtoObj) {

	}

	/**
	 * Hook called after the DTO is saved (function can be overridden).
	 * 
	 * @param dtoObj
	 */
	protected void afterAction(BasePojo dtoObj) {

	}

	/**
	 * The default is an empty map, so outMap always holds an "extraReturnData" entry even when a
	 * subclass adds nothing.
	 */
	protected Map getExtraReturnMap(BasePojo dtoObj) {
		return new HashMap<String, Object>();
	}

	@Override
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap<String, Object>();

		String dtoClass = (String) inMap.get("dtoClass");

		Map viewMap = (Map) inMap.get("viewdata");
		BasePojo dtoObj = DtoHelper.getDtoFromMap(viewMap, dtoClass);

		// Validation runs before beforeAction, so values a hook sets on dtoObj are saved without
		// passing commonModifyValidation.
		DtoHelper.commonModifyValidation(dtoObj);

		beforeAction(dtoObj);

		DtoHelper.CascadeSave(dtoObj);

		afterAction(dtoObj);

		Map extraReturnMap = getExtraReturnMap(dtoObj);
		outMap.put("extraReturnData", extraReturnMap);

		return outMap;
	}
}
