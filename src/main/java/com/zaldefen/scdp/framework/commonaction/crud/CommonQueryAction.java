/*
 * A singleton Spring controller that handles generic CRUD queries by passing the whole request map
 * to CommonQueryHelper. It returns the helper's result map unchanged and adds no logic of its own
 * beyond transaction demarcation.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.CommonQueryHelper;

import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * "common-crud-query" is the bean name under which this action is registered.
 */
@Scope("singleton")
@Controller("common-crud-query")
@Transactional
public class CommonQueryAction implements IAction {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonQueryAction.class);

	public CommonQueryAction() {

	}

	@Override
	public Map perform(Map inMap) throws BizException, SysException {
		return CommonQueryHelper.getCommonQueryResults(inMap, true);
	}
}
