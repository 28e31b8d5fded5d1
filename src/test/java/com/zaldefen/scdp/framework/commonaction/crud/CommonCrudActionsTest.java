/*
 * Tests the common crud add, modify, delete and load actions and the expand-field layout through
 * the running server, then checks the stored rows with direct JDBC queries. Each record is an
 * expand column built by column with localization children. add wraps the record in the viewdata
 * map the actions expect, keyed by the DTO's simple name with a lowercase first letter. Every uuid
 * a test creates is put in created, and removeOwnRows deletes those rows with their texts and
 * expand rows after each test. rows and one turn query results into maps keyed by lowercase column
 * label.
 */
package com.zaldefen.scdp.framework.commonaction.crud;

import static com.zaldefen.scdp.framework.TestWebServer.sql;
import static com.zaldefen.scdp.framework.TestWebServer.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.dto.BaseBean;
import com.zaldefen.scdp.framework.dto.CascadeChilds;
import com.zaldefen.scdp.framework.dto.PojoMapping;
import com.zaldefen.scdp.framework.dto.ScdpLocaldescDto;
import com.zaldefen.scdp.framework.entity.ScdpExpandColumn;
import com.zaldefen.scdp.framework.helper.LayoutHelper;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.util.JsonUtil;

/**
 * The generic crud actions of scdp-crud.xml, posted to the started application with expand
 * columns (ScdpExpandColumnDto and its localizationDto children) as records; rows read back from
 * MariaDB.
 */
public class CommonCrudActionsTest {

	private static final String COLUMN_DTO = "com.zaldefen.scdp.framework.dto.ScdpExpandColumnDto";
	/**
	 * An "R" plus 10 uppercase hex digits, added to every expand code so the unique check never
	 * meets another run's record; the expand field keys are derived from it.
	 */
	private static final String RUN = "R" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();

	/**
	 * JUnit makes a new instance for each test, so this list holds only the uuids of the current
	 * test.
	 */
	private final List<String> created = new ArrayList<String>();

	@After
	public void removeOwnRows() throws Exception {
		for (String uuid : created) {
			// A created uuid may be a record with expand values (data_uuid) or an expand field
			// holding values (expand_id), so both columns are matched; children go before the
			// column itself.
			sql("delete from SCDP_EXPAND_ROW where data_uuid = ? or expand_id = ?", uuid, uuid);
			sql("delete from SCDP_LOCALDESC where puuid = ?", uuid);
			sql("delete from SCDP_EXPAND_COLUMN where uuid = ?", uuid);
		}
	}

	@Test
	public void addSavesRecordWithChildrenAndRejectsDuplicate() throws Exception {
		// Two locales give the record two localization children.
		Map<String, Object> record = column("ADD", "zh_CN", "en_US");
		Map<String, Object> out = call("common-crud-add", add(COLUMN_DTO, record));
		String uuid = (String) out.get("uuid");
		created.add(uuid);

		Map<String, Object> row = one("select * from SCDP_EXPAND_COLUMN where uuid = ?", uuid);
		assertEquals("ADD_" + RUN, row.get("expand_code"));
		// is_void, a 32-character tbl_version and create_time are not in the posted record; the
		// add action fills them in.
		assertEquals(0, row.get("is_void"));
		assertEquals(32, ((String) row.get("tbl_version")).length());
		assertNotNull(row.get("create_time"));
		List<Map<String, Object>> texts = rows("select * from SCDP_LOCALDESC where puuid = ? order by locale_id", uuid);
		assertEquals(2, texts.size());
		// Ordered by locale_id, so en_US comes before zh_CN.
		assertEquals("en_US", texts.get(0).get("locale_id"));
		assertEquals(0, texts.get(1).get("is_void"));

		// The same expandType and expandCode, the two uniqueValidateFields, make the second add
		// fail with SCDP_UNIQUE_VALIDATE_ADD_ERROR, and only one row with that code is stored.
		out = call("common-crud-add", add(COLUMN_DTO, column("ADD")));
		assertEquals("SCDP_UNIQUE_VALIDATE_ADD_ERROR", out.get("exceptionKey"));
		assertEquals(1, rows("select uuid from SCDP_EXPAND_COLUMN where expand_code = ?", "ADD_" + RUN).size());
	}

	@Test
	public void modifyChangesRecordAndChildrenAndChecksVersion() throws Exception {
		String uuid = addColumn(column("MOD", "zh_CN", "en_US"));
		Map<String, Object> before = one("select * from SCDP_EXPAND_COLUMN where uuid = ?", uuid);
		Map<String, Object> zh = one("select uuid from SCDP_LOCALDESC where puuid = ? and locale_id = 'zh_CN'", uuid);
		Map<String, Object> en = one("select uuid from SCDP_LOCALDESC where puuid = ? and locale_id = 'en_US'", uuid);

		// editflag "*" changes, "-" removes and "+" adds; the record carries the tbl_version read
		// before the change, and the action checks it against the stored one.
		Map<String, Object> record = map("editflag", "*", "uuid", uuid, "tblVersion", before.get("tbl_version"),
				"expandName", "changed", "localizationDto", Arrays.asList(
						map("editflag", "*", "uuid", zh.get("uuid"), "codeDesc", "zh changed"),
						map("editflag", "-", "uuid", en.get("uuid")),
						map("editflag", "+", "localeId", "fr_FR", "codeDesc", "fr")));
		Map<String, Object> out = call("common-crud-modify", map("dtoClass", COLUMN_DTO, "viewdata", map("scdpExpandColumnDto", record)));
		assertEquals(Boolean.TRUE, out.get("success"));

		Map<String, Object> after = one("select * from SCDP_EXPAND_COLUMN where uuid = ?", uuid);
		assertEquals("changed", after.get("expand_name"));
		assertEquals("MOD_" + RUN, after.get("expand_code"));
		// Fields left out of the modify keep their values, create_time among them, while
		// tbl_version changes and update_time is set.
		assertEquals(before.get("create_time"), after.get("create_time"));
		assertNotEquals(before.get("tbl_version"), after.get("tbl_version"));
		assertNotNull(after.get("update_time"));
		List<Map<String, Object>> texts = rows("select * from SCDP_LOCALDESC where puuid = ? order by locale_id", uuid);
		// en_US was removed and fr_FR added, so the two texts sorted by locale are fr then the
		// changed zh.
		assertEquals(2, texts.size());
		assertEquals("fr", texts.get(0).get("code_desc"));
		assertEquals("zh changed", texts.get(1).get("code_desc"));

		// the version read before the change is stale now
		out = call("common-crud-modify", map("dtoClass", COLUMN_DTO, "viewdata", map("scdpExpandColumnDto", record)));
		assertEquals("DATA_HAS_BEEN_MODIFIED", out.get("exceptionKey"));
		// A uuid with no row answers DATA_NOT_EXISTS rather than a version error.
		record.put("uuid", "missing" + RUN);
		out = call("common-crud-modify", map("dtoClass", COLUMN_DTO, "viewdata", map("scdpExpandColumnDto", record)));
		assertEquals("DATA_NOT_EXISTS", out.get("exceptionKey"));
	}

	@Test
	public void deleteVoidsThenRemovesRecordAndChildren() throws Exception {
		String uuid = addColumn(column("DEL", "zh_CN"));

		// Without isVoid the delete only sets is_void to 1 on the record and its texts; with
		// isVoid false below, the rows are removed.
		call("common-crud-delete", map("dtoClass", COLUMN_DTO, "uuids", Arrays.asList(uuid)));
		assertEquals(1, one("select is_void from SCDP_EXPAND_COLUMN where uuid = ?", uuid).get("is_void"));
		assertEquals(1, one("select is_void from SCDP_LOCALDESC where puuid = ?", uuid).get("is_void"));

		call("common-crud-delete", map("dtoClass", COLUMN_DTO, "uuids", Arrays.asList(uuid), "isVoid", false));
		assertEquals(0, rows("select uuid from SCDP_EXPAND_COLUMN where uuid = ?", uuid).size());
		assertEquals(0, rows("select uuid from SCDP_LOCALDESC where puuid = ?", uuid).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadReturnsRecordWithChildren() throws Exception {
		String uuid = addColumn(column("LOAD", "zh_CN", "en_US"));

		// The answer holds the DTO under its lowercased simple name, with its tbl_version and its
		// children as a list.
		Map<String, Object> out = call("common-crud-load", map("dtoClass", COLUMN_DTO, "uuid", uuid));
		Map<String, Object> dto = (Map<String, Object>) out.get("scdpExpandColumnDto");
		assertEquals("LOAD_" + RUN, dto.get("expandCode"));
		assertEquals(one("select tbl_version from SCDP_EXPAND_COLUMN where uuid = ?", uuid).get("tbl_version"), dto.get("tblVersion"));
		assertEquals(2, ((List<Object>) dto.get("localizationDto")).size());

		out = call("common-crud-load", map("dtoClass", COLUMN_DTO, "uuid", "missing" + RUN));
		assertEquals("DATA_NOT_EXISTS", out.get("exceptionKey"));
	}

	/** An expand column with one of its texts as a single-bean child. */
	@PojoMapping(PojoClass = "com.zaldefen.scdp.framework.entity.ScdpExpandColumn")
	public static class ColumnWithTextDto extends ScdpExpandColumn {
		/**
		 * A single BaseBean here, rather than a list, gets one text for the column, or none, as
		 * loadFillsASingleChildOrLeavesItEmpty checks.
		 */
		@CascadeChilds(FK = "puuid|uuid")
		private BaseBean<ScdpLocaldescDto> text;

		public BaseBean<ScdpLocaldescDto> getText() {
			return text;
		}

		public void setText(BaseBean<ScdpLocaldescDto> text) {
			this.text = text;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadFillsASingleChildOrLeavesItEmpty() throws Exception {
		// The nested class's simple name gives the answer key columnWithTextDto.
		String dtoClass = ColumnWithTextDto.class.getName();
		String uuid = addColumn(column("ONE", "zh_CN"));
		Map<String, Object> dto = (Map<String, Object>) call("common-crud-load", map("dtoClass", dtoClass, "uuid", uuid)).get("columnWithTextDto");
		assertEquals("zh_CN text", ((Map<String, Object>) dto.get("text")).get("codeDesc"));

		// A column posted without locales has no text, and its text stays null.
		uuid = addColumn(column("NONE"));
		dto = (Map<String, Object>) call("common-crud-load", map("dtoClass", dtoClass, "uuid", uuid)).get("columnWithTextDto");
		assertEquals(Arrays.asList("NONE_" + RUN, null), Arrays.asList(dto.get("expandCode"), dto.get("text")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void expandFieldsAreSavedLoadedLaidOutAndDeleted() throws Exception {
		// an expand field of the records' type, then a record of ScdpExpandColumnDto with a value in it
		Map<String, Object> field = column("EXT", "zh_CN");
		// An expand column whose expandType is SCDP_EXPAND_COLUMN is a field of expand column
		// records themselves, so the record below can hold a value for it.
		field.put("expandType", "SCDP_EXPAND_COLUMN");
		String fieldUuid = addColumn(field);
		// The key the record uses for this field: with RUN "RAB12" it is "extRab12", the field's
		// code EXT_RAB12 in camel case.
		String key = "ext" + RUN.charAt(0) + RUN.substring(1).toLowerCase();
		String dtoClass = COLUMN_DTO;
		Map<String, Object> record = column("REC");
		record.put("expandFields", map(key, "v1"));
		String uuid = (String) call("common-crud-add", add(dtoClass, record)).get("uuid");
		created.add(uuid);

		// The value is stored as one expand row linking the record, the field's uuid and its code.
		Map<String, Object> row = one("select * from SCDP_EXPAND_ROW where data_uuid = ?", uuid);
		assertEquals(fieldUuid, row.get("expand_id"));
		assertEquals("EXT_" + RUN, row.get("expand_code"));
		assertEquals("v1", row.get("expand_value"));

		Map<String, Object> loaded = (Map<String, Object>) call("common-crud-load", map("dtoClass", dtoClass, "uuid", uuid))
				.get("scdpExpandColumnDto");
		assertEquals("v1", ((Map<String, Object>) loaded.get("expandFields")).get(key));

		// A modify that sends only expandFields and the version updates the stored value in place.
		call("common-crud-modify", map("dtoClass", dtoClass, "viewdata", map("scdpExpandColumnDto",
				map("editflag", "*", "uuid", uuid, "tblVersion", loaded.get("tblVersion"), "expandFields", map(key, "v2")))));
		assertEquals("v2", one("select expand_value from SCDP_EXPAND_ROW where data_uuid = ?", uuid).get("expand_value"));

		Map<String, Object> layout = (Map<String, Object>) call("common-infolayout-load",
				map("modulePath", "modules/actionhistory", "layoutFile", "expandcolumn-edit.xml")).get("layout");
		// The third child of the edit layout is the JExpandForm, whose children include one item
		// per expand field of the type, found here by cid.
		Map<String, Object> form = (Map<String, Object>) ((List<Object>) layout.get("children")).get(2);
		assertEquals("JExpandForm", form.get("xtype"));
		Map<String, Object> item = null;
		for (Object child : (List<Object>) form.get("children")) {
			if (key.equals(((Map<String, Object>) child).get("cid"))) {
				item = (Map<String, Object>) child;
			}
		}
		assertEquals("JText", item.get("xtype"));
		// The item is labelled with the field's zh_CN text.
		assertEquals("zh_CN text", item.get("fieldLabel"));

		// Deleting the record with isVoid false removes its expand rows as well.
		call("common-crud-delete", map("dtoClass", dtoClass, "uuids", Arrays.asList(uuid), "isVoid", false));
		assertEquals(0, rows("select uuid from SCDP_EXPAND_ROW where data_uuid = ?", uuid).size());
	}

	@Test
	public void hiddenExpandFieldGetsItsHiddenInput() throws Exception {
		Map<String, Object> field = column("HID");
		field.put("expandType", "HID_" + RUN);
		field.put("isHidden", 1);
		addColumn(field);
		// getExpandFiledsHtml runs inside doInTrans; a hidden field renders as a hidden input
		// whose itemId is the field key.
		Object html = TransHelper.doInTrans(() -> LayoutHelper.getExpandFiledsHtml("HID_" + RUN));
		assertEquals("<input type=\"hidden\" xtype=\"bHidden\" itemId=\"hid" + RUN.charAt(0) + RUN.substring(1).toLowerCase() + "\"/>", html);
	}

	/**
	 * Adds a record through the action, fails when no uuid is answered, and registers the uuid for
	 * cleanup.
	 */
	private String addColumn(Map<String, Object> record) throws Exception {
		String uuid = (String) call("common-crud-add", add(COLUMN_DTO, record)).get("uuid");
		assertNotNull(uuid);
		created.add(uuid);
		return uuid;
	}

	/**
	 * Every record is of expandType CRUD_TEST with code "<code>_<RUN>", plus one "+" text
	 * "<locale> text" per locale given.
	 */
	private static Map<String, Object> column(String code, String... locales) {
		List<Object> texts = new ArrayList<Object>();
		for (String locale : locales) {
			texts.add(map("editflag", "+", "localeId", locale, "codeDesc", locale + " text"));
		}
		return map("editflag", "+", "expandType", "CRUD_TEST", "expandCode", code + "_" + RUN, "expandName", code,
				"isActive", 1, "seqNo", 1, "companyUuid", "*", "localizationDto", texts);
	}

	private static Map<String, Object> add(String dtoClass, Map<String, Object> record) {
		// "com.zaldefen.scdp.framework.dto.ScdpExpandColumnDto" gives the viewdata key
		// "scdpExpandColumnDto".
		String key = dtoClass.substring(dtoClass.lastIndexOf('.') + 1);
		return map("dtoClass", dtoClass, "uniqueValidateFields", Arrays.asList("expandType", "expandCode"),
				"viewdata", map(Character.toLowerCase(key.charAt(0)) + key.substring(1), record));
	}

	/**
	 * Arguments alternate key and value, and insertion order is kept; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> call(String action, Map<String, Object> postData) throws Exception {
		// Serializes the map to JSON and answers the action's reply as a map.
		return TestWebServer.postActionForMap(action, JsonUtil.serialize(postData));
	}

	private static Map<String, Object> one(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = rows(sql, params);
		// Fails unless the query finds exactly one row.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						// Column labels are lowercased so the tests can use names like
						// "expand_code" whatever case the driver reports.
						row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getObject(c));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
