/*
 * Exports common query results as an .xlsx download. It forces the query to its first page, with
 * the page size set to the configured export batch size. The query runs through CommonQueryHelper.
 * The parent download action is prepared with the file name, and the workbook is written by
 * XlsStreamHelper straight to the servlet response.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.commonaction.CommonFileDownloadAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.CommonQueryHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.XlsStreamHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

@Transactional
public class CommonExportXlsAction extends CommonFileDownloadAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonExportXlsAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		HttpServletResponse response = (HttpServletResponse) inMap
				.get("http_response");

		// Overwrites any paging the client sent, so the export holds at most one batch of rows
		// starting at the first.
		inMap.put("start", 0);
		inMap.put("limit", SysconfigHelper.getExportBatchSize());
		Map outMap = CommonQueryHelper.getCommonQueryResults(inMap, true, true);

		String exportFileName = (String) inMap.get("exportFileName");
		// Must be set before super.perform, which receives this same map.
		inMap.put("download_file_name", exportFileName + ".xlsx");
		super.perform(inMap);

		OutputStream outputStream;
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			tracer.error(e);
			throw new SysException(e);
		}

		// Copied only when present, so the helper's output map keeps no hideSeq key unless the
		// client sent one.
		if (inMap.containsKey("hideSeq")) {
			outMap.put("hideSeq", inMap.get("hideSeq"));
		}

		XlsStreamHelper.exportXls2OutputStream(outputStream, outMap);
		// Null because the workbook has already been written to the response stream.
		return null;
	}
}
