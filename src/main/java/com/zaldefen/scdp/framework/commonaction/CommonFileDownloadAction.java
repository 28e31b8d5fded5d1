/*
 * Download action registered as common-file-download. It gets the HTTP response and a file name
 * from the input map, then sets the content type and Content-Disposition headers so the browser
 * treats the reply as a file attachment.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-file-download")
@Transactional
public class CommonFileDownloadAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonFileDownloadAction.class);

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        // Expects the servlet response under http_response and the file name under
        // download_file_name. A missing response makes the first header call throw
        // NullPointerException.
        HttpServletResponse response = (HttpServletResponse) inMap.get("http_response");
        String fileName = (String) inMap.get("download_file_name");
        response.setContentType("application/octet-stream");
        try {
            // StringUtil builds the attachment header value and can throw
            // UnsupportedEncodingException while encoding the name. That exception is wrapped as
            // SysException.
            response.setHeader("Content-Disposition", StringUtil.getAttachmentContentDisposition(fileName));
        }catch(UnsupportedEncodingException e){
            throw new SysException(e);
        }
        // Only headers are set here. No body is written, and no output map is returned.
        return null;
    }
}
