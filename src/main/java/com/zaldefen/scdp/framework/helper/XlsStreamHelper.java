package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.util.ListUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 使用流式方式进行Excel报表的生成。用于解决数据量大、报表文件尺寸大的问题
 */
public class XlsStreamHelper extends XlsHelper {

	private static ILogTracer tracer = LogTracerFactory.getInstance(XlsStreamHelper.class);

	/**
	 * 把Map中查询到的数据导出到Excel文件。<br>
	 * map中需要对应的参数。<br>
	 * root：查询的 excel 数据<br>
	 * queryResultColumnNames：主要为字段名，需要按顺序生成，它对应数据库中的
	 * 字段<br>
	 * queryResultColumnFriendlyNames：主要为显示中文<br>
	 * queryResultColumnWidths：各列显示的宽度<br>
	 * hideSeq：是否隐藏序列号列。不传递时默认为false<br>
	 * 
	 * @param outputStream
	 * @param inMap
	 * @throws BizException
	 * @throws SysException
	 */
	public static void exportXls2OutputStream(OutputStream outputStream,
			Map inMap) throws BizException, SysException {
		// The whole map is passed on because paging needs root, totalProperty, queryDAO and
		// scalarMap, as well as the column lists.
		List<Object> columnList = (List<Object>) inMap
				.get("queryResultColumnNames");
		List<Object> columnFriendlyNameList = (List<Object>) inMap
				.get("queryResultColumnFriendlyNames");
		List<Double> queryResultColumnWidths = (List<Double>) inMap
				.get("queryResultColumnWidths");
		boolean hideSeq = inMap.containsKey("hideSeq") ? (Boolean) inMap
				.get("hideSeq") : false;

		// 生成Excel工作表
		exportExcel(columnFriendlyNameList, columnList,
				queryResultColumnWidths, inMap, outputStream, hideSeq);
	}

	/**
	 * This is static, so it hides XlsHelper.exportExcel rather than overriding it. Calls made
	 * through XlsHelper still build an HSSF workbook.
	 */
	protected static void exportExcel(List<Object> columnFriendlyNameList,
			List<Object> columnList, List<Double> columnWidths, Map inMap,
			OutputStream outputStream, boolean... hideSEQ) {
		boolean hideSeq = hideSEQ.length == 1 && hideSEQ[0];

		// 创建Excel工作表,默认到缓存+硬盘
		SXSSFWorkbook workbook = new SXSSFWorkbook(5000);
		Sheet sheet = workbook.createSheet("sheet1");

		// The same lock as in XlsHelper.exportExcel, over the shared styles.
		synchronized (XlsHelper.class) {
			initCellStyle(workbook);

			// 设置表头
			setHeaderLine(sheet, columnFriendlyNameList, hideSeq);

			// 设置查询数据
			setDataLine(sheet, columnList, inMap, hideSeq);
		}

		// 设置列宽
		setColumnWidth(sheet, columnWidths);

		// 输出Excel到Output Stream
		outputWorkBook(workbook, outputStream);

		resetTimeStyleStr();
	}

	protected static void setDataLine(Sheet sheet, List<Object> columnList,
			Map inMap, boolean hideSeq) {

		List<Map> dataList = (List<Map>) inMap.get("root");
		// totalProperty is the full row count; root holds only the first page.
		Integer count = (Integer) inMap.get("totalProperty");
		DAOMeta dao = (DAOMeta) inMap.get("queryDAO");
		Map scalarMap = (Map) inMap.get("scalarMap");

		int totalCnt = dataList.size();
		int batchSize = SysconfigHelper.getExportBatchSize();
		if (ListUtil.isNotEmpty(columnList) && dataList.size() > 0) {

			XlsHelper.setDataLine(sheet, columnList, dataList, hideSeq, 0);
			tracer.debug("Export [{}] records to Excel files.", dataList.size());

			// Each pass fetches the next page at offset totalCnt and writes it from that offset,
			// so rows and sequence numbers continue. For example, with 100 rows in root,
			// totalProperty 250 and batch size 100, pages are fetched at offsets 100 and 200.
			// An empty page ends the export early, when rows are gone since they were counted.
			while (totalCnt < count && ListUtil.isNotEmpty(dataList)) {
				dataList = PersistenceFactory
						.getInstance()
						.findByNativeSQL(dao, scalarMap, totalCnt, batchSize);

				XlsHelper.setDataLine(sheet, columnList, dataList, hideSeq,
						totalCnt);

				totalCnt += dataList.size();
				tracer.debug("Export [{}] records to Excel files.",
						dataList.size());
			}
			tracer.debug("Export total [{}] records to Excel files.", totalCnt);
		}
	}

	protected static void outputWorkBook(SXSSFWorkbook workbook,
			OutputStream outputStream) throws BizException {
		try {
			workbook.write(outputStream);
			// Only file streams are closed here; any other stream stays open for the caller.
			if (outputStream instanceof FileOutputStream) {
				outputStream.close();
			}
			// 清除临时文件
			workbook.dispose();
		} catch (IOException e) {
			throw new BizException("Can't close Workbook.", e);
		}
	}
}
