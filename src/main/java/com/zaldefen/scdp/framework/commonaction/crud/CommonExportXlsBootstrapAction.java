/*
 * Exports grid data as an .xlsx download for the two grid kinds bTable and e_datagrid. First it
 * rewrites the paging values inside viewdata to one export batch from the first page. It then runs
 * the query action named by queryAction, provided it is a CommonBootstrapQueryAction or
 * CommonQueryAction. Column names, friendly names and pixel widths from viewdata are copied into
 * the query result, and the rows are mapped to root and totalProperty by grid kind.
 * XlsStreamHelper writes the workbook to the response.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import com.zaldefen.scdp.framework.commonaction.CommonFileDownloadAction;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.XlsStreamHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-exportxls-bs")
@Transactional
public class CommonExportXlsBootstrapAction extends CommonFileDownloadAction {

	private static ILogTracer tracer = LogTracerFactory
			.getInstance(CommonExportXlsBootstrapAction.class);

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map perform(Map inMap) throws BizException, SysException {
		HttpServletResponse response = (HttpServletResponse) inMap
				.get("http_response");

		Map viewMap = (Map) inMap.get("viewdata");

		// These values are written into the shared viewdata map, which reaches the query action
		// through inMap. The same batch size goes under limit, length and rows, with start 0 and
		// page 1.
		viewMap.put("start", new Long(0));
		viewMap.put("page", new Long(1));
		viewMap.put("limit", new Long(SysconfigHelper.getExportBatchSize()));
		viewMap.put("length", new Long(SysconfigHelper.getExportBatchSize()));
		viewMap.put("rows", new Long(SysconfigHelper.getExportBatchSize()));

		String queryAction = (String) viewMap.get("queryAction");
		// The bean name comes from the client, so only the two query action types are accepted.
		// Any other bean ends the request with DATA_NOT_EXISTS before perform is called.
		IAction action = (IAction) BeanFactory.getBean(queryAction);
		if (!(action instanceof CommonBootstrapQueryAction || action instanceof CommonQueryAction)) {
			throw new BizException("DATA_NOT_EXISTS");
		}
		// The whole request map is passed on, so the query reads the paging values set above from
		// viewdata.
		Map outMap = action.perform(inMap);

		// 从viewMap中恢复导出专用数据参数到outMap中
		String xtype = (String) viewMap.get("xtype");
		outMap.put("queryResultColumnNames",
				viewMap.get("queryResultColumnNames"));
		outMap.put("queryResultColumnFriendlyNames",
				viewMap.get("queryResultColumnFriendlyNames"));

		List queryResultColumnWidths = (List) viewMap
				.get("queryResultColumnWidths");
		List queryResultColumnWidthsDouble = new ArrayList();
		// Each width is turned into a double. The part before "px" is kept, and any value without
		// "px" becomes 100. For example, "120px" becomes 120.0 and "30%" becomes 100.0. A null
		// width list throws here.
		for (int i = 0; i < queryResultColumnWidths.size(); i++) {
			String columWith = queryResultColumnWidths.get(i).toString();
			if (columWith.indexOf("px") != -1) {
				columWith = columWith.substring(0, columWith.indexOf("px"));
			} else {
				columWith = "100";
			}
			queryResultColumnWidthsDouble.add(Double.parseDouble(columWith));
		}

		// 适用于bs的bTable及e_datagrid类型
		if ("bTable".equalsIgnoreCase(xtype)) {
			// 本控件导出需要的数据结构
			outMap.put("queryResultColumnWidths", queryResultColumnWidthsDouble);
			// bTable results hold their rows under data; the row count becomes totalProperty and
			// the rows become root.
			outMap.put("totalProperty", ((List) outMap.get("data")).size());
			outMap.put("root", outMap.get("data"));
		} else if ("e_datagrid".equalsIgnoreCase(xtype)) {
			// 本控件导出需要的数据结构
			outMap.put("queryResultColumnWidths", queryResultColumnWidthsDouble);
			// e_datagrid results hold their rows under rows instead. For any other xtype, neither
			// widths nor root and totalProperty are set.
			outMap.put("totalProperty", ((List) outMap.get("rows")).size());
			outMap.put("root", outMap.get("rows"));
		}

		String exportFileName = (String) inMap.get("exportFileName");
		// Set before super.perform, which is handed this same map.
		inMap.put("download_file_name", exportFileName + ".xlsx");
		super.perform(inMap);

		OutputStream outputStream;
		try {
			outputStream = response.getOutputStream();
		} catch (IOException e) {
			tracer.error(e);
			throw new SysException(e);
		}

		if (inMap.containsKey("hideSeq")) {
			outMap.put("hideSeq", inMap.get("hideSeq"));
		}
		// The output map now holds the query result plus the export metadata copied from viewdata
		// and any hideSeq flag.
		XlsStreamHelper.exportXls2OutputStream(outputStream, outMap);
		// Null because the response body has already been written.
		return null;
	}
}
