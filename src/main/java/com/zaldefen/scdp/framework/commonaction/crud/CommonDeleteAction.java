/*
 * Deletes the records whose keys are listed in uuids. It resolves the dtoClass name through
 * BeanFactory to a class and passes the list to DtoHelper.casecadeDelete together with the isVoid
 * flag. The response is always an empty map.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.helper.DtoHelper;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

@Transactional
public class CommonDeleteAction implements IAction {

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map perform(Map inMap) throws BizException, SysException {
		Map outMap = new HashMap();

		List lstUuids = (List) inMap.get("uuids");
		Boolean isVoid = (Boolean) inMap.get("isVoid");
		String dtoClass = (String) inMap.get("dtoClass");

		// When StringUtil.isEmpty reports the flag as empty, isVoid defaults to true; an explicit
		// false from the client is kept.
		if (StringUtil.isEmpty(isVoid)) {
			isVoid = true;
		}

		DtoHelper.casecadeDelete(BeanFactory.getClass(dtoClass), lstUuids, isVoid);
		return outMap;
	}
}
