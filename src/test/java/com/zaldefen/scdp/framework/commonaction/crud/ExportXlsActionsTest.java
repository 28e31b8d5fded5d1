/*
 * Tests spreadsheet exports against three action history rows that are inserted once for the class
 * under one action value and removed afterwards. export posts a form to an export action, checks
 * the attachment headers and opens the XLSX body; cells reads a row's cell texts as displayed,
 * starting at a given column. Two tests call XlsStreamHelper and XlsHelper directly: one with a
 * streamed export whose rows run out before the count, one with two exports on separate threads.
 * The last test posts a non-query action as queryAction and expects an error answer.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import static com.zaldefen.scdp.framework.TestWebServer.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.commonaction.FileActionsTest;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.helper.XlsHelper;
import com.zaldefen.scdp.framework.helper.XlsStreamHelper;

/**
 * The Excel exports of the example module's query (SCDP_ACTION_HISTORY), opened again with POI.
 */
public class ExportXlsActionsTest {

	/** The action value of this run's rows; the exports select them by it. */
	private static final String RUN = "export-" + System.nanoTime();

	@BeforeClass
	public static void insertRows() throws Exception {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("insert into SCDP_ACTION_HISTORY"
				+ " (uuid, action, caller, start_time, duration, node_id, action_type) values (?, ?, ?, ?, ?, 'n1', 'test')")) {
			// Each row is caller, start-time second and duration; time order (carol, bob, alice
			// descending) and duration order (bob, carol, alice) differ, so each export shows
			// which sort it used.
			Object[][] rows = { { "alice", 1, 30 }, { "bob", 2, 10 }, { "carol", 3, 20 } };
			for (Object[] row : rows) {
				ps.setString(1, UUID.randomUUID().toString().replace("-", ""));
				ps.setString(2, RUN);
				ps.setString(3, (String) row[0]);
				// The second is appended to a fixed timestamp text, so only single digits fit.
				ps.setTimestamp(4, Timestamp.valueOf("2026-01-01 10:00:0" + row[1]));
				ps.setLong(5, (Integer) row[2]);
				ps.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void deleteRows() throws Exception {
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("delete from SCDP_ACTION_HISTORY where action = ?")) {
			ps.setString(1, RUN);
			ps.executeUpdate();
		}
	}

	/** Posts an export and opens the attachment it answers. */
	private static Sheet export(String actionName, String postData, String fileName) throws Exception {
		// The form posts and reads the answer through FileActionsTest, which also exposes the
		// connection for the headers.
		FileActionsTest.Answer answer = FileActionsTest.postForm(actionName, postData);
		assertEquals(200, answer.status);
		assertTrue(answer.conn.getContentType().startsWith("application/octet-stream"));
		assertTrue(answer.conn.getHeaderField("Content-Disposition").contains("filename=\"" + fileName + "\""));
		// The export writes its data to a sheet named "sheet1".
		return new XSSFWorkbook(new ByteArrayInputStream(answer.body)).getSheet("sheet1");
	}

	private static List<String> cells(Sheet sheet, int rowIndex, int from) {
		Row row = sheet.getRow(rowIndex);
		List<String> cells = new ArrayList<String>();
		// getLastCellNum is one past the last cell; from skips leading columns such as the row
		// number.
		for (int i = from; i < row.getLastCellNum(); i++) {
			Cell cell = row.getCell(i);
			// DataFormatter gives the text as displayed, so a duration of 20 reads "20" rather
			// than "20.0".
			cells.add(new DataFormatter().formatCellValue(cell));
		}
		return cells;
	}

	@Test
	public void exportsTheQueryOfAModuleLayout() throws Exception {
		Sheet sheet = export("common-exportxls", "{\"modulePath\":\"modules/actionhistory\",\"layoutFile\":"
				+ "\"actionhistory-query.xml\",\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"=\"},"
				+ "\"exportFileName\":\"history\"}", "history.xlsx");
		assertEquals(Arrays.asList("No.", "Action", "Type", "Caller", "Start time", "Duration (ms)", "Node"),
				cells(sheet, 0, 0));
		// the layout's default sort: start_time desc
		assertEquals(Arrays.asList("1", RUN, "test", "carol", "2026-01-01 10:00:03", "20", "n1"), cells(sheet, 1, 0));
		assertEquals(Arrays.asList("2", RUN, "test", "bob", "2026-01-01 10:00:02", "10", "n1"), cells(sheet, 2, 0));
		assertEquals(Arrays.asList("3", RUN, "test", "alice", "2026-01-01 10:00:01", "30", "n1"), cells(sheet, 3, 0));
		// Row 0 is the header, so a last row index of 3 means exactly the three inserted rows.
		assertEquals(3, sheet.getLastRowNum());
		// width_n="200": ((200 - 5) / 7 + 1) * 256
		assertEquals(28 * 256, sheet.getColumnWidth(1));
	}

	@Test
	public void exportsABootstrapQueryWithTheRequestedColumns() throws Exception {
		Sheet sheet = export("common-exportxls-bs", "{\"exportFileName\":\"history-bs\",\"viewdata\":{"
				+ "\"xtype\":\"e_datagrid\",\"queryAction\":\"common-bootstrap-crud-query\",\"DAO_TYPE\":\"ACTIONHISTORY\","
				+ "\"DAO_KEY\":\"actionHistoryQuery\",\"condition\":{\"action\":{\"value\":\"" + RUN + "\"}},"
				+ "\"sort\":\"duration\",\"order\":\"asc\",\"queryResultColumnNames\":[\"caller\",\"duration\"],"
				+ "\"queryResultColumnFriendlyNames\":[\"Who\",\"Took\"],\"queryResultColumnWidths\":[\"120px\",\"80\"]}}",
				"history-bs.xlsx");
		// Column 0 is the row number, so the friendly names start at column 1.
		assertEquals(Arrays.asList("Who", "Took"), cells(sheet, 0, 1));
		// Sorted by duration ascending: bob 10, carol 20, alice 30.
		assertEquals(Arrays.asList("1", "bob", "10"), cells(sheet, 1, 0));
		assertEquals(Arrays.asList("2", "carol", "20"), cells(sheet, 2, 0));
		assertEquals(Arrays.asList("3", "alice", "30"), cells(sheet, 3, 0));
		assertEquals(3, sheet.getLastRowNum());
		// "120px" gives 120, a width without px 100
		assertEquals(17 * 256, sheet.getColumnWidth(1));
		assertEquals(14 * 256, sheet.getColumnWidth(2));
	}

	/** The export map of XlsHelper for rows of one column, caller. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map xlsMap(List<Map> rows) {
		// root holds the rows already fetched, and queryResultColumnNames the one column to write.
		Map inMap = new HashMap();
		inMap.put("root", rows);
		inMap.put("queryResultColumnNames", Collections.singletonList("caller"));
		return inMap;
	}

	@Test(timeout = 60000)
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void streamedExportEndsWhenRowsRunOutBeforeTheCount() throws Exception {
		TestWebServer.start();
		// the first page holds one row, and two of the counted five are gone
		Map inMap = xlsMap(Collections.<Map>singletonList(Collections.singletonMap("caller", "first")));
		// The count is 5, but the query holds three rows (alice, bob, carol). The sheet shows the
		// first page's row, then bob and carol, and ends there; the timeout fails the test if the
		// export keeps waiting for the missing two.
		inMap.put("totalProperty", 5);
		inMap.put("queryDAO", new DAOMeta("select caller from SCDP_ACTION_HISTORY where action = ? order by caller",
				Collections.singletonList(RUN)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The streamed export runs its query inside this transaction.
		TransHelper.doInTrans(() -> {
			XlsStreamHelper.exportXls2OutputStream(out, inMap);
			return null;
		});
		// The streamed export writes XLSX, while XlsHelper below writes XLS and is read with
		// HSSFWorkbook.
		Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("sheet1");
		assertEquals(Arrays.asList("first", "bob", "carol"), Arrays.asList(cells(sheet, 1, 1).get(0),
				cells(sheet, 2, 1).get(0), cells(sheet, 3, 1).get(0)));
		assertEquals(3, sheet.getLastRowNum());
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void exportsAtTheSameTimeKeepTheirOwnCellStyles() throws Exception {
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		Thread otherExport = new Thread(() -> XlsHelper.exportXls2OutputStream(other,
				xlsMap(Collections.<Map>singletonList(Collections.singletonMap("caller", "bob")))));
		// the other export runs while this one writes its row
		Map row = new HashMap(Collections.singletonMap("caller", "alice")) {
			@Override
			public Object get(Object key) {
				// Only the first read finds the thread NEW and starts it; later reads go straight
				// to the value.
				if (otherExport.getState() == Thread.State.NEW) {
					otherExport.start();
					try {
						otherExport.join(2000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.get(key);
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XlsHelper.exportXls2OutputStream(out, xlsMap(Collections.<Map>singletonList(row)));
		// Waits for the other export before reading the bytes it wrote.
		otherExport.join();
		assertEquals("alice", new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("sheet1").getRow(1).getCell(1).toString());
		assertEquals("bob", new HSSFWorkbook(new ByteArrayInputStream(other.toByteArray())).getSheet("sheet1").getRow(1).getCell(1).toString());
	}

	@Test
	public void bootstrapExportRunsOnlyAQueryAction() throws Exception {
		FileActionsTest.Answer answer = FileActionsTest.postForm("common-exportxls-bs", "{\"exportFileName\":\"layout\",\"viewdata\":{"
				+ "\"queryAction\":\"common-infolayout-get\",\"queryResultColumnNames\":[\"success\"],"
				+ "\"queryResultColumnFriendlyNames\":[\"Success\"],\"queryResultColumnWidths\":[\"80\"]}}");
		// The action answers an error with key DATA_NOT_EXISTS in the body instead of an export.
		assertTrue(new String(answer.body, "UTF-8").contains("\"exceptionKey\":\"DATA_NOT_EXISTS\""));
	}
}
