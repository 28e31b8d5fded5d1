/*
 * Upload action registered as common-file-upload. It reads every part named uploadFile from a
 * multipart request and opens an input stream for each one. It logs each original file name and
 * returns the streams in order under file_inputstream_list.
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Scope("singleton")
@Controller("common-file-upload")
@Transactional
public class CommonFileUploadAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(CommonFileUploadAction.class);

    // 返回上传文件的输入流列表
    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        HttpServletRequest request = (HttpServletRequest) inMap.get("http_request");
        // The request must already be multipart. A plain HttpServletRequest makes this cast throw
        // ClassCastException.
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        // Only parts sent under the form field name uploadFile are collected.
        List<MultipartFile> files = multipartRequest.getFiles("uploadFile");
        List lstFileStream = new ArrayList();
        try {
            for (MultipartFile file : files) {
                String realFileName = file.getOriginalFilename();
                // The streams are opened here but never closed in this method. Closing them is
                // left to whoever reads file_inputstream_list.
                lstFileStream.add(file.getInputStream());
                tracer.info("Upload file name:" + realFileName);
            }
        } catch (IOException e) {
            // Streams opened before the failing file are not closed here when the IOException is
            // wrapped and thrown.
            throw new SysException(e);
        }
        Map outMap = new HashMap();
        // The list is empty when the request holds no uploadFile parts.
        outMap.put("file_inputstream_list", lstFileStream);
        return outMap;
    }
}
