/*
 * Registered as the singleton, transactional controller common-bootstrap-crud-query. It hands the
 * whole request map to BootstrapCommonQueryHelper.getCommonQueryResults with the flag set to true
 * and returns that helper's map unchanged. CommonExportXlsBootstrapAction accepts it as a source
 * of export rows.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.BootstrapCommonQueryHelper;

import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-bootstrap-crud-query")
@Transactional
public class CommonBootstrapQueryAction implements IAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonBootstrapQueryAction.class);

	@Override
	public Map perform(Map inMap) throws BizException, SysException {
		return BootstrapCommonQueryHelper.getCommonQueryResults(inMap,true);
	}
}
