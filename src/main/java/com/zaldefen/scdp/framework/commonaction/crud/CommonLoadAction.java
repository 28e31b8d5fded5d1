/*
 * Loads one record by primary key for editing. The key property name is taken from the class named
 * by dtoClass through BeanUtil.getPKByBasePojo, and that key's value is read from the request map.
 * DtoHelper.findDtoByPK fetches the record. The afterAction and getExtraReturnMap hooks run next,
 * and the record is then converted to a map under a key derived from the class name.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.dto.BasePojo;
import com.zaldefen.scdp.framework.helper.DtoHelper;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

@Transactional
public class CommonLoadAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonLoadAction.class);

	/**
	 * Runs before the record is checked for existence, so an override can receive null when no row
	 * matches.
	 */
	protected void afterAction(BasePojo dtoObj) {
	}

	protected Map getExtraReturnMap(BasePojo dtoObj) {
		return new HashMap();
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();
		String dtoClass = (String) inMap.get("dtoClass");
		// The key's value is looked up in inMap under this property name, not under a fixed uuid
		// key.
		String strPk = BeanUtil.getPKByBasePojo(BeanFactory.getClass(dtoClass));
		Object pkObj = inMap.get(strPk);
		BasePojo dtoObj = DtoHelper.findDtoByPK(BeanFactory.getClass(dtoClass),
				(Serializable) pkObj);
		// 后处理
		this.afterAction(dtoObj);

		// Like afterAction, this runs before the null check below and must cope with a null
		// record.
		Map extraReturnMap = this.getExtraReturnMap(dtoObj);

		outMap.put("extraReturnData", extraReturnMap);

		// 查询录入主表数据
		if (StringUtil.isNotEmpty(dtoObj)) {
			// The key is the class's simple name passed through StringUtil.capFirst with false,
			// and the value is the bean flattened by bean2Map.
			String mainTabName = StringUtil.capFirst(BeanFactory
					.getClass(dtoClass).getSimpleName(), false);
			outMap.put(mainTabName, BeanUtil.bean2Map(dtoObj));
		} else {
			// Thrown when no record matches, after both hooks have already run.
			throw new BizException("DATA_NOT_EXISTS");
		}
		return outMap;
	}
}
