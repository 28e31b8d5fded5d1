/*
 * Report query action registered as common-report-query. It stores the whole input map through
 * ReportHelper and returns the result under "key".
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.ReportHelper;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-report-query")
@Transactional
public class CommonReportQueryAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonReportQueryAction.class);

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        Map retMap = new HashMap();
        // ReportHelper.saveQueryMap receives the full input map, and whatever it returns is passed
        // back to the caller as the value of "key".
        retMap.put("key", ReportHelper.saveQueryMap(inMap));
        return retMap;
    }
}
