/*
 * Report mail action registered as common-report-send. It builds a MailObject from the emailForm
 * map and sends the split report through ReportHelper. It reports resultCode, mailID and errorMsg
 * to the caller.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.bo.mail.MailObject;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.MessageHelper;
import com.zaldefen.scdp.framework.helper.ReportHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-report-send")
@Transactional
public class CommonReportSendAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonReportSendAction.class);

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        Map retMap = new HashMap();
        // -1 marks failure and 0 marks success. The value changes only after sendSplitReport
        // returns normally.
        int success = -1;
        String mailID = "";
        String errorMsg = "";
        try {
            MailObject mail = ReportHelper.Map2MailObject((Map) inMap.get("emailForm"));
            mailID = ReportHelper.sendSplitReport(inMap, mail);
            success = 0;
        } catch (BizException be) {
            tracer.warn(be);
            // A business error does not propagate. It is turned into a localized message for the
            // user's locale, and resultCode stays -1.
            errorMsg=MessageHelper.getMessage(be.getExceptionKey(),be.getContextMap(), UserHelper.getUserLocale());
        } catch (SysException se) {
            tracer.error(se);
            // System errors are logged and rethrown as they are.
            throw se;
        } catch (Exception e) {
            tracer.warn(e);
            // Any other exception is wrapped as SysException, so the caller gets no result map.
            throw new SysException(e);
        }

        retMap.put("resultCode", success);
        retMap.put("mailID", mailID);
        retMap.put("errorMsg", errorMsg);
        return retMap;
    }
}
