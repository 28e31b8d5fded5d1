/*
 * Builds a one-sheet .xls workbook with Apache POI from a list of row maps and writes it to a
 * caller's stream. Row 0 holds the display names, and each later row holds one map, with its
 * values read by the column keys in order. An optional leading column holds sequence numbers
 * starting at 1. Cell styles and date patterns are static, shared by every export. initCellStyle
 * must run on the same workbook, under the class lock, before cells are written. A pattern set
 * through the setters lasts for one export unless it is marked as the default.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.ListUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel文件生成类。
 */
public class XlsHelper {
	private static ILogTracer tracer = LogTracerFactory
			.getInstance(XlsHelper.class);

	/**
	 * These styles are shared statics tied to the workbook last passed to initCellStyle. setCell
	 * reads them, so initCellStyle must run before any cell is written, and an export holds the
	 * lock on XlsHelper.class from initCellStyle until its cells are written.
	 */
	private static CellStyle headerLineStyle = null;

	private static CellStyle textStyle = null;

	private static CellStyle figureStyle = null;

	private static CellStyle timeStyle = null;

	/**
	 * Pattern setCell uses to format Timestamp values as text.
	 */
	private static String timeStampStyleStr = "yyyy-MM-dd HH:mm:ss";

	private static String dateStyleStr = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Pattern restored into timeStampStyleStr after each export while resetTimeStampStyle is true.
	 */
	private static String timeStampStyleStrPre = "yyyy-MM-dd HH:mm:ss";

	private static String dateStyleStrPre = "yyyy-MM-dd HH:mm:ss";

	/**
	 * True restores the previous timestamp pattern after the next export, and false keeps the
	 * current one.
	 */
	private static boolean resetTimeStampStyle = true;

	private static boolean resetDateStyle = true;

	public static String getTimeStampStyleStr() {
		return timeStampStyleStr;
	}

	public static void setTimeStampStyleStr(String timeStampStyle,
			boolean... setAsDefault) {
		// The current pattern is kept, so resetTimeStyleStr can undo this call. With no flag, or
		// with false, setTimeStampStyleStr("HH:mm") applies to the next export only.
		XlsHelper.timeStampStyleStrPre = timeStampStyleStr;
		XlsHelper.timeStampStyleStr = timeStampStyle;
		XlsHelper.resetTimeStampStyle = setAsDefault.length == 0
				|| !setAsDefault[0];
	}

	public static String getDateStyleStr() {
		return dateStyleStr;
	}

	public static void setDateStyleStr(String dateStyle,
			boolean... setAsDefault) {
		// Works like setTimeStampStyleStr, but for java.util.Date values that are not Timestamps.
		XlsHelper.dateStyleStrPre = dateStyleStr;
		XlsHelper.dateStyleStr = dateStyle;
		XlsHelper.resetDateStyle = setAsDefault.length == 0 || !setAsDefault[0];
	}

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
		List<Map> dataList = (List<Map>) inMap.get("root");
		List<Object> columnList = (List<Object>) inMap
				.get("queryResultColumnNames");
		List<Object> columnFriendlyNameList = (List<Object>) inMap
				.get("queryResultColumnFriendlyNames");
		List<Double> queryResultColumnWidths = (List<Double>) inMap
				.get("queryResultColumnWidths");
		// A missing hideSeq key means the sequence column is shown, and a present key must hold a
		// Boolean.
		boolean hideSeq = inMap.containsKey("hideSeq") ? (Boolean) inMap
				.get("hideSeq") : false;

		// 生成Excel工作表
		exportExcel(columnFriendlyNameList, columnList,
				queryResultColumnWidths, dataList, outputStream, hideSeq);
	}

	protected static void exportExcel(List<Object> columnFriendlyNameList,
			List<Object> columnList, List<Double> columnWidths,
			List<Map> dataList, OutputStream outputStream, boolean... hideSEQ) {
		// The flag counts only when exactly one value is passed, and no value means the column is
		// shown.
		boolean hideSeq = hideSEQ.length == 1 && hideSEQ[0];

		// 创建Excel工作表
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("sheet1");

		// The styles are created and read within this block, so two concurrent exports can't mix
		// one workbook's styles into the other. Widths and writing use no shared styles and run
		// outside the lock.
		synchronized (XlsHelper.class) {
			initCellStyle(workbook);

			// 设置表头
			setHeaderLine(sheet, columnFriendlyNameList, hideSeq);

			// 设置查询数据
			setDataLine(sheet, columnList, dataList, hideSeq, 0);
		}

		// 设置列宽
		setColumnWidth(sheet, columnWidths);

		// 输出Excel到Output Stream
		outputWorkBook(workbook, outputStream);

		// Runs only after a successful write, putting back any pattern that was set for this
		// export only.
		resetTimeStyleStr();
	}

	protected static void setCell(Cell cell, Object value) {
		// The order matters: Timestamp is tested before Date because it extends Date. Timestamps
		// therefore use timeStampStyleStr, and other dates use dateStyleStr. Both are stored as
		// formatted text, not as numeric dates.
		if (value instanceof String) {
			cell.setCellValue((String) value);
			cell.setCellStyle(textStyle);
		} else if (value instanceof BigDecimal) {
			cell.setCellValue(((BigDecimal) value).doubleValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Timestamp) {
			cell.setCellValue(DateUtil.formatDate((Timestamp) value,
					timeStampStyleStr));
			cell.setCellStyle(timeStyle);
		} else if (value instanceof Integer) {
			cell.setCellValue(((Integer) value).intValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Double) {
			cell.setCellValue(((Double) value).doubleValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Float) {
			cell.setCellValue(((Float) value).floatValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Long) {
			cell.setCellValue(((Long) value).longValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Boolean) {
			// Booleans are right-aligned like numbers.
			cell.setCellValue(((Boolean) value).booleanValue());
			cell.setCellStyle(figureStyle);
		} else if (value instanceof Date) {
			cell.setCellValue(DateUtil.formatDate((Date) value, dateStyleStr));// Timestamp继承于Date
			cell.setCellStyle(timeStyle);
		} else if (value == null) {
			cell.setCellValue("");
			cell.setCellStyle(textStyle);
		} else {
			cell.setCellValue(value.toString());
			cell.setCellStyle(textStyle);
		}
	}

	protected static void setHeaderLine(Sheet sheet, List<Object> headers,
			boolean hideSeq) {
		if (ListUtil.isNotEmpty(headers)) {
			Row headRow = sheet.createRow(0);
			Cell firstCell = headRow.createCell(0);
			if (!hideSeq) {
				// The sequence column heading is the localized "seqNo" text.
				String serialNumber = I18NHelper.getI18NStr("seqNo",
						"com/csnt/scdp/framework/I18N/resources/resource");
				XlsHelper.setCell(firstCell, serialNumber);
			}
			// The heading style is applied even when hideSeq is true. In that case the loop then
			// writes the first header into column 0.
			firstCell.setCellStyle(headerLineStyle);
			for (int i = 0; i < headers.size(); i++) {
				// The offset is 1 when the sequence column is shown, so header i lands in column
				// i+1.
				Cell headCell = headRow.createCell(i + (hideSeq ? 0 : 1));
				XlsHelper.setCell(headCell, headers.get(i));
				headCell.setCellStyle(headerLineStyle);
			}
		}
	}

	protected static void setDataLine(Sheet sheet, List<Object> columnList,
			List<Map> dataList, boolean hideSeq, int start) {
		if (ListUtil.isNotEmpty(columnList) && ListUtil.isNotEmpty(dataList)) {
			for (int line = 0; line < dataList.size(); line++) {
				Map dataMap = dataList.get(line);
				Row dataRow = sheet.createRow(start + line + 1);

				Cell firstCell = dataRow.createCell(0);

				// When the column is shown, the sequence text is start + line + 1, giving "101" in
				// the example above. With hideSeq, the column 0 data value is written into the
				// same column.
				XlsHelper.setCell(firstCell, start + line + (hideSeq ? 0 : 1) + "");

				for (int column = 0; column < columnList.size(); column++) {
					// Column keys must be Strings, or the cast throws. A key that is absent from a
					// row map gives null and therefore an empty cell.
					String key = (String) columnList.get(column);
					Cell dataCell = dataRow.createCell(column
							+ (hideSeq ? 0 : 1));
					XlsHelper.setCell(dataCell, dataMap.get(key));
				}
			}
		}
	}

	protected static void outputWorkBook(HSSFWorkbook workbook,
			OutputStream outputStream) throws BizException {
		try {
			// The stream is only written to here, so closing it stays with the caller. An
			// IOException is rethrown as a BizException.
			workbook.write(outputStream);
		} catch (IOException e) {
			throw new BizException("Can't close Workbook.", e);
		}
	}

	/**
	 * 生成各个格子的样式
	 * 
	 * @param workbook
	 */
	protected static void initCellStyle(Workbook workbook) {
		// Cell styles and fonts belong to one workbook, so they are rebuilt for each export's new
		// workbook. One plain font is shared by the text, figure and time styles.
		headerLineStyle = workbook.createCellStyle();
		headerLineStyle.setAlignment(CellStyle.ALIGN_CENTER);
		Font headFont = workbook.createFont();
		headFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headFont.setFontName("Arial");
		headFont.setFontHeightInPoints((short) 10);
		headerLineStyle.setFont(headFont);

		Font font = workbook.createFont();
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 10);

		textStyle = workbook.createCellStyle();
		textStyle.setAlignment(CellStyle.ALIGN_LEFT);
		textStyle.setFont(font);

		figureStyle = workbook.createCellStyle();
		figureStyle.setAlignment(CellStyle.ALIGN_RIGHT);
		figureStyle.setFont(font);

		timeStyle = workbook.createCellStyle();
		timeStyle.setAlignment(CellStyle.ALIGN_CENTER);
		timeStyle.setFont(font);
	}

	protected static void resetTimeStyleStr() {
		// A flag that is left true also applies to later exports, so the current pattern is then
		// reset to the saved one again.
		if (resetDateStyle) {
			XlsHelper.dateStyleStr = XlsHelper.dateStyleStrPre;
		}
		if (resetTimeStampStyle) {
			XlsHelper.timeStampStyleStr = XlsHelper.timeStampStyleStrPre;
		}
	}

	/**
	 * 自动将列宽设置为合适的大小，在数据量大的时候不要使用，否则会影响系统运行速度
	 */
	protected static void autoSizeColumns(HSSFSheet sheet,
			List<Object> columnFriendlyNameList) {
		if (ListUtil.isNotEmpty(columnFriendlyNameList)) {
			// The loop covers size + 1 columns, including the sequence column at index 0.
			for (int i = 0; i <= columnFriendlyNameList.size(); i++) {
				sheet.autoSizeColumn(i);
			}
		}
	}

	/**
	 * 根据输入列表将所有列的列宽设置为合适的大小
	 */
	protected static void setColumnWidth(Sheet sheet, List<Double> columnWidths) {
		if (ListUtil.isNotEmpty(columnWidths)) {
			// Column 0 is always auto-sized. Entry i-1 of the list sets column i, so the first
			// width goes to column 1, and a null entry leaves that column at its default.
			for (int i = 0; i <= columnWidths.size(); i++) {
				if (i != 0) {
					Double columnWidth = columnWidths.get(i - 1);
					if (columnWidth != null) {
						// char width=(int) [(number of
						// characters * Maximum Digit Width + 5 pixel padding) /
						// Maximum Digit Width] * 256
						int width = ((int) ((columnWidth - 5) / 7) + 1) * 256;
						sheet.setColumnWidth(i, width);
					}
				} else {
					sheet.autoSizeColumn(i);
				}
			}
		}
	}
}
