/*
 * Report parameter action registered as common-report-savaparams. It reads a list of parameter
 * maps from reportParamList and keeps only those that contain RP_Identify. Each kept map gets the
 * current user's id, under the key from SysconfigHelper, and a queryKey from
 * ReportHelper.saveParamMap, and the kept maps are returned under "root".
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.ReportHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-report-savaparams")
@Transactional
public class CommonReportSaveParamsAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonReportSaveParamsAction.class);

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        Map retMap=new HashMap();
        try {
            // A missing reportParamList gives a null list. The stream call then throws, and the
            // catch below handles it.
            List<Map> paramList = (List) inMap.get("reportParamList");
            retMap.put("root", paramList.stream()
                    .filter(a -> a.containsKey("RP_Identify")).peek(x -> {
                        // The user id is put before saveParamMap is called, so the saved map
                        // already includes it. Both puts change the caller's maps in place.
                        x.put(SysconfigHelper.getReportUserParam(), UserHelper.getUserId());
                        x.put("queryKey", ReportHelper.saveParamMap(x));
                    }).collect(Collectors.toList()));
        }catch(Exception e){
            // Any failure is only logged. The method then returns retMap, possibly without a
            // "root" entry.
            tracer.warn(e);
        }
        return retMap;
    }
}
