/*
 * Adds one record built from the client's viewdata map. The record is first built as the class
 * named by dtoClass and checked for uniqueness on the listed fields. Then comes beforeAction, a
 * cascading save and afterAction, in that order. Subclasses can extend the flow through these
 * hooks and getExtraReturnMap. The response carries the extra data and the saved object's uuid.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.dto.BasePojo;
import com.zaldefen.scdp.framework.helper.DtoHelper;
import com.zaldefen.scdp.framework.util.BeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

@Transactional
public class CommonAddAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonAddAction.class);

	/**
	 * Runs after validation and just before the save, so changes made here are persisted.
	 */
	protected void beforeAction(BasePojo dtoObj){
	}

	protected void afterAction(BasePojo dtoObj){
	}
	
	/**
	 * Called after afterAction; whatever it returns is sent under extraReturnData.
	 */
	protected Map getExtraReturnMap(BasePojo dtoObj){
		return new HashMap();
	}

	@Override
	@SuppressWarnings({ "unchecked" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();

		String dtoClass = (String) inMap.get("dtoClass");
		Map viewMap = (Map) inMap.get("viewdata");
		BasePojo dtoObj = DtoHelper.getDtoFromMap(viewMap,
				dtoClass);

		List lstValidateFields = (List) inMap.get("uniqueValidateFields");
		String modulePath = (String) inMap.get("modulePath");
		// Validation comes before both hooks and the save, so a failing check stops the add before
		// beforeAction sees the object.
		DtoHelper.commonAddValidation(dtoObj, lstValidateFields, modulePath);

		this.beforeAction(dtoObj);
		DtoHelper.CascadeSave(dtoObj);
		this.afterAction(dtoObj);

		Map extraReturnMap = this.getExtraReturnMap(dtoObj);
		outMap.put("extraReturnData", extraReturnMap);
		// Read only after the save and afterAction, so it reflects the object as left by those
		// steps.
		outMap.put("uuid", BeanUtil.getProperty(dtoObj, "uuid"));
		return outMap;
	}
}
