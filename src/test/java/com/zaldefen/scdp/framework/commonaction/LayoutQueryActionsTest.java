/*
 * Exercises the common layout, page and query actions against the actionhistory example module.
 * Most checks post to the started application; some call CommonQueryHelper, SQLFilterHelper and
 * the DAO layer directly in the test's JVM. insertRows adds four SCDP_ACTION_HISTORY rows whose
 * uuid and action start with a random RUN prefix, so every query filters on that prefix to see
 * only this run's rows. deleteRows removes them, together with the menu, code and group type rows
 * that one test adds. The application runs in this JVM, so tests that swap shared state restore it
 * in finally blocks. That state is the current session factory, the TestQueryFilter filter, a
 * sysconfig property and UserHelper's user.
 */
package com.zaldefen.scdp.framework.commonaction;

import static com.zaldefen.scdp.framework.TestWebServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldefen.scdp.framework.TestQueryFilter;
import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.actionfacade.SessionFactoryThreadLocal;
import com.zaldefen.scdp.framework.core.actionfacade.intf.IUserInfo;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.dao.SQLFilterHelper;
import com.zaldefen.scdp.framework.core.dao.TableFilter;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.helper.CommonQueryHelper;
import com.zaldefen.scdp.framework.helper.GroupFilterHelper;
import com.zaldefen.scdp.framework.helper.SessionFactoryHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.TransHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;
import com.zaldefen.scdp.framework.util.JsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layouts, pages and queries of the example module modules/actionhistory, posted to the started
 * application, over action history rows made for the run.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LayoutQueryActionsTest {

	// "ah" plus 12 hex digits of a UUID: 14 characters. The rows get uuid RUN+"a" and action
	// RUN+"-a", so a "starts with RUN" condition matches only this run's rows.
	private static final String RUN = "ah" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	private static final String MODULE = "\"modulePath\":\"modules/actionhistory\"";
	// An unclosed JSON object: callers append further members and the closing brace.
	private static final String QUERY = "{" + MODULE + ",\"layoutFile\":\"actionhistory-query.xml\",";
	// Members naming the DAO the bootstrap query reads through, for splicing into a viewdata
	// object.
	private static final String VIEW = "\"DAO_TYPE\":\"ACTIONHISTORY\",\"DAO_KEY\":\"actionHistoryQuery\",";

	@BeforeClass
	public static void insertRows() throws Exception {
		TestWebServer.start();
		// Columns are suffix, caller, action type, start time, duration and is_void. Row d is
		// void, and the crud and bootstrap queries below leave it out; for example, the first crud
		// query answers 2 where rows a, c and d all match its conditions.
		Object[][] rows = { { "a", "alice", "ACTION", "2026-01-10 10:00:00", 5, 0 },
				{ "b", "bob", "MENU", "2026-01-11 10:00:00", 7, 0 },
				{ "c", "alice", "ACTION", "2026-01-12 10:00:00", 9, 0 },
				{ "d", "bob", "ACTION", "2026-01-12 11:00:00", 11, 1 } };
		for (Object[] r : rows) {
			// uuid is RUN plus the suffix without a dash, action is RUN plus "-" plus the suffix,
			// and action_id is the bare suffix.
			sql("insert into SCDP_ACTION_HISTORY (uuid, action, action_id, caller, action_type, start_time, duration, node_id, is_void)"
					+ " values (?, ?, ?, ?, ?, ?, ?, 'n1', ?)", RUN + r[0], RUN + "-" + r[0], r[0], r[1], r[2], r[3], r[4], r[5]);
		}
	}

	@AfterClass
	public static void deleteRows() throws Exception {
		// The like pattern removes all four rows. The loop removes the single rows with uuid RUN
		// that groupFilterOfTheMenuRestrictsTheQuery inserts, and deletes nothing if that test did
		// not run.
		sql("delete from SCDP_ACTION_HISTORY where uuid like ?", RUN + "%");
		for (String table : new String[] { "SCDP_MENU", "SCDP_CODE", "SCDP_MODULE_GROUPTYPE" }) {
			sql("delete from " + table + " where uuid = ?", RUN);
		}
	}

	@Test
	public void layoutsFromFilesAnswerTheirMapsAndComboStores() throws Exception {
		// The layout file is read under modulePath, and the answer is the layout as a map: DAO
		// type, default sort, quick query tips, conditions and result columns.
		Map out = TestWebServer.postActionForMap("common-query-layout-load", "{" + MODULE + ",\"layoutFile\":\"actionhistory-query.xml\"}");
		assertEquals("ACTIONHISTORY", out.get("DAO_TYPE"));
		assertEquals("start_time desc", out.get("defaultSort"));
		assertEquals(" Action, Caller", ((Map) out.get("quickQuery")).get("queryTips"));
		// The third condition is a multi-select combo; labels come back with a leading &nbsp;.
		Map combo = (Map) ((List) out.get("conditions")).get(2);
		assertEquals(Arrays.asList("JCombo", "&nbsp;Type", true), Arrays.asList(combo.get("xtype"), combo.get("fieldLabel"), combo.get("multiSelect")));
		Map col = (Map) ((List) out.get("results")).get(0);
		// JsonUtil reads numbers back as Long, hence 200L.
		assertEquals(Arrays.asList("Action", 200L, 200L), Arrays.asList(col.get("text"), col.get("width"), col.get("initWidth")));

		// Both files are combined: four query conditions, an edit form of eight fields, and one
		// combo store per combo type with an empty codeType and filterMap.
		out = TestWebServer.postActionForMap("common-crudlayout-load", "{" + MODULE
				+ ",\"queryLayoutFile\":\"actionhistory-query.xml\",\"editLayoutFile\":\"actionhistory-info.xml\"}");
		assertEquals(4, ((List) ((Map) out.get("queryLayout")).get("conditions")).size());
		Map form = (Map) ((List) ((Map) out.get("editLayout")).get("children")).get(0);
		assertEquals(8, ((List) form.get("children")).size());
		assertEquals(Collections.singletonList(JsonUtil.deserialize(
				"{\"comboType\":\"actionhistory_actiontype\",\"codeType\":\"\",\"filterMap\":{}}")), out.get("comboStores"));

		// The info layout comes back under "layout"; its first field is marked not editable.
		out = TestWebServer.postActionForMap("common-infolayout-load", "{" + MODULE + ",\"layoutFile\":\"actionhistory-info.xml\"}");
		Map layout = (Map) out.get("layout");
		assertEquals("Action history", layout.get("title"));
		Map field = (Map) ((List) ((Map) ((List) layout.get("children")).get(0)).get("children")).get(0);
		assertEquals(Arrays.asList("&nbsp;Action", false), Arrays.asList(field.get("fieldLabel"), field.get("allowEdit")));
		assertEquals(1, ((List) out.get("comboStores")).size());

		out = TestWebServer.postActionForMap("common-reportlayout-load", "{" + MODULE + ",\"queryLayoutFile\":\"actionhistory-report.xml\"}");
		Map report = (Map) out.get("queryLayout");
		// REPORT_CACHE comes back as the boolean false and the report has three conditions.
		assertEquals(Arrays.asList("cpt", "actionhistory/actionhistory.cpt", false, 3),
				Arrays.asList(report.get("REPORT_TYPE"), report.get("REPORT_TEMPLATE"), report.get("REPORT_CACHE"), ((List) report.get("conditions")).size()));

		out = TestWebServer.postActionForMap("common-infolayout-get", "{" + MODULE + "}");
		// Without a layout file, the answer holds two members, success among them.
		assertEquals(Arrays.asList(true, 2), Arrays.asList(out.get("success"), out.size()));
	}

	@Test
	public void inlineAndRawLayoutsRoundTrip() throws Exception {
		// Escaped twice: \\\" in Java is \" in the JSON and " in the XML. Typed suffixes matter:
		// width_n="10" loads as the number 10 below.
		String xml = "<view col=\\\"1\\\" row=\\\"1\\\"><JText cid=\\\"empCode\\\" fieldLabel_s=\\\"empCode\\\" width_n=\\\"10\\\"/></view>";
		Map out = TestWebServer.postActionForMap("common-infolayout-load", "{\"layoutXml\":\"" + xml + "\"}");
		Map text = (Map) ((List) ((Map) out.get("layout")).get("children")).get(0);
		assertEquals(Arrays.asList("JText", "&nbsp;empCode", 10L), Arrays.asList(text.get("xtype"), text.get("fieldLabel"), text.get("width")));

		// The raw load keeps attributes as written (width_n stays the string "10") and turns each
		// element into a tree node titled "JText - empCode" with leaf true.
		Map raw = TestWebServer.postActionForMap("common-infolayoutraw-load", "{\"layoutXml\":\"" + xml + "\"}");
		Map rawText = (Map) ((List) raw.get("children")).get(0);
		assertEquals(Arrays.asList("JText - empCode", "10", true), Arrays.asList(rawText.get("text"), rawText.get("width_n"), rawText.get("leaf")));

		// success and loginTimeout are dropped so that only the tree goes back as layoutData; the
		// saved XML must hold the element and its attributes again.
		raw.remove("success");
		raw.remove("loginTimeout");
		out = TestWebServer.postActionForMap("common-infolayoutraw-save", "{\"layoutData\":" + JsonUtil.serialize(raw) + "}");
		String saved = (String) out.get("layoutXml");
		assertTrue(saved, saved.contains("<JText") && saved.contains("cid=\"empCode\"") && saved.contains("width_n=\"10\""));
	}

	@Test
	public void pagesRenderTheViewsTheyName() throws Exception {
		String page = "/modules/actionhistory/actionhistory";
		// common-loadpage renders the page named by pagePath, identified by its heading.
		assertTrue(TestWebServer.post("/controller/loadpage.action", "actionName=common-loadpage&postData="
				+ URLEncoder.encode("{\"pagePath\":\"" + page + "\"}", "UTF-8")).contains("<h1>Action history</h1>"));
		// no bean of that name: the action name is the view
		assertTrue(TestWebServer.post("/controller/loadpage.action", "actionName=" + page + "&postData=%7B%7D")
				.contains("<h1>Action history</h1>"));
		// a view outside the modules folder is no page
		assertEquals("appexception", ((Map) JsonUtil.deserialize(TestWebServer.post("/controller/loadpage.action",
				"actionName=/framework/jsp/sysexception&postData=%7B%7D"))).get("type"));
		// Through common-loadpage, a path outside the modules folder answers DATA_NOT_EXISTS; as a
		// bare action name, the same path answers the generic appexception.
		assertEquals("DATA_NOT_EXISTS", ((Map) JsonUtil.deserialize(TestWebServer.post("/controller/loadpage.action",
				"actionName=common-loadpage&postData=" + URLEncoder.encode("{\"pagePath\":\"/framework/jsp/sysexception\"}", "UTF-8")))).get("exceptionKey"));
		// /controller/jsp/<action> takes the action from the path, with the extra user, locale,
		// timestamp, network and signature fields a client sends; the page still renders.
		assertTrue(TestWebServer.post("/controller/jsp/common-loadpage", "postData="
				+ URLEncoder.encode("{\"pagePath\":\"" + page + "\"}", "UTF-8") + "&userId=u1&userLocaleId=en_US&timestamp="
				+ System.currentTimeMillis() + "&network=lan&actionName=common-loadpage&signature=s").contains("<h1>Action history</h1>"));
	}

	@Test
	public void crudQueryAppliesConditionsSortAndPaging() throws Exception {
		// Action starts with RUN, type is ACTION, and the start time range covers rows a, c and d;
		// d is void, so totalProperty is 2. Sorting by duration ascending with limit 1 yields row
		// a (5).
		Map out = crudQuery("\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"^\",\"actionType\":\"ACTION\","
				+ "\"startTimefieldFrom\":\"2026-01-10\",\"startTimefieldTo\":\"2026-01-12 23:59:59\"}}",
				"&start=0&limit=1&sort=" + URLEncoder.encode("[{\"property\":\"duration\",\"direction\":\"ASC\"}]", "UTF-8"));
		assertEquals(Arrays.asList(2L, "Action history"), Arrays.asList(out.get("totalProperty"), out.get("moduleName")));
		Map row = (Map) ((List) out.get("root")).get(0);
		assertEquals(Arrays.asList(RUN + "-a", "alice", "2026-01-10 10:00:00", 5L),
				Arrays.asList(row.get("action"), row.get("caller"), row.get("startTime"), row.get("duration")));

		// The quick query value RUN-b finds only row b.
		out = crudQuery("\"quickQueryValue\":\"" + RUN + "-b\"}", "");
		assertEquals(Arrays.asList(RUN + "-b"), actions(out.get("root")));
	}

	@Test
	public void bootstrapQueryAnswersTablesAndDatagrids() throws Exception {
		// Conditions keep a, b and c, since d is void. The global search "alice" runs only over
		// the searchable columns action and caller, leaving a and c (recordsFiltered 2). Order
		// column 2 is duration descending, and a length of 1 gives c (9); draw is echoed back.
		Map out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"bTable\",\"draw\":3,\"start\":0,\"length\":1," + VIEW
				+ "\"condition\":{\"action\":{\"value\":\"" + RUN + "\",\"operator\":\"^\"},\"actionType\":{\"value\":[\"ACTION\",\"MENU\"]}},"
				+ "\"columns\":[{\"data\":\"action\",\"searchable\":true},{\"data\":\"caller\",\"searchable\":true},{\"data\":\"duration\",\"searchable\":false}],"
				+ "\"order\":[{\"column\":2,\"dir\":\"desc\"}],\"search\":{\"value\":\"alice\"},\"aggfuns\":{\"duration\":\"sum\"}}}");
		assertEquals(Arrays.asList(3L, 2L, 2L), Arrays.asList(out.get("draw"), out.get("recordsFiltered"), out.get("recordsTotal")));
		assertEquals(Arrays.asList(RUN + "-c"), actions(out.get("data")));
		// totals over every filtered row, not the page
		assertEquals(14L, ((Number) ((Map) out.get("footRow")).get("duration")).longValue());

		// Conditions keep b (7) and c (9), with d void. Duration descending gives c, b; page 2 of
		// one row each is b, and the footer sum is 7 + 9 = 16.
		out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"e_datagrid\",\"page\":2,\"rows\":1," + VIEW
				+ "\"condition\":{\"action\":{\"value\":\"" + RUN + "\",\"operator\":\"^\"},\"duration\":{\"value\":7,\"operator\":\">=\"}},"
				+ "\"sort\":\"duration\",\"order\":\"desc\",\"columns\":[\"action\",\"caller\"],\"aggfuns\":{\"duration\":\"sum\"}}}");
		assertEquals(2L, out.get("total"));
		assertEquals(Arrays.asList(RUN + "-b"), actions(out.get("rows")));
		assertEquals(16L, ((Number) ((Map) ((List) out.get("footer")).get(0)).get("duration")).longValue());
	}

	@Test
	public void bootstrapSearchSkipsAFirstColumnWithoutAName() throws Exception {
		// The first column's data is 0, not a name, so the search skips it and matches RUN-c on
		// action alone.
		Map out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"bTable\",\"start\":0,\"length\":10," + VIEW
				+ "\"columns\":[{\"data\":0,\"searchable\":true},{\"data\":\"action\",\"searchable\":true}],\"search\":{\"value\":\"" + RUN + "-c\"}}}");
		assertEquals(Arrays.asList(RUN + "-c"), actions(out.get("data")));
		// The datagrid form of the same case: an empty first column name is skipped.
		out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"e_datagrid\",\"page\":1,\"rows\":10," + VIEW
				+ "\"columns\":[\"\",\"action\"],\"search\":\"" + RUN + "-b\"}}");
		assertEquals(Arrays.asList(RUN + "-b"), actions(out.get("rows")));
	}

	@Test
	public void bootstrapUncheckedCheckBoxAlsoMatchesNull() throws Exception {
		// Row a's is_void becomes null. A bCheckBox value of 0 matches 0 and null alike, so a, b
		// and c come back sorted by action, while d (1) does not.
		sql("update SCDP_ACTION_HISTORY set is_void = null where uuid = ?", RUN + "a");
		try {
			Map out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"e_datagrid\",\"page\":1,\"rows\":10," + VIEW
					+ "\"condition\":{\"action\":{\"value\":\"" + RUN + "\",\"operator\":\"^\"},\"isVoid\":{\"value\":0,\"xtype\":\"bCheckBox\"}},"
					+ "\"sort\":\"action\",\"order\":\"asc\"}}");
			assertEquals(Arrays.asList(RUN + "-a", RUN + "-b", RUN + "-c"), actions(out.get("rows")));
		} finally {
			// Restored so later tests see row a as not void.
			sql("update SCDP_ACTION_HISTORY set is_void = 0 where uuid = ?", RUN + "a");
		}
	}

	@Test
	public void comboConditionsBindTheirLikePatterns() throws Exception {
		// a combo without multiSelect, "starts with"
		List params = new ArrayList();
		// A combo without multiSelect and "starts with" ACT matches a, c and d. count uses its own
		// SQL without a void filter, so d counts and the result is 3.
		String cond = CommonQueryHelper.getQueryCondition("JCombo", (Map) JsonUtil.deserialize("{\"actionType\":\"ACT\",\"actionType$Optr\":\"^\"}"),
				params, "actionType", null, null, false, true, "action_type", false, true, false);
		assertEquals(3, count(cond, params));
		// the quick query of a combo
		params.clear();
		// getQuickQueryCondition answers no leading " and ", hence the prefix. ENU is found inside
		// MENU, matching only row b.
		assertEquals(1, count(" and " + CommonQueryHelper.getQuickQueryCondition("JCombo", "ENU", params, true, "action_type"), params));
		// a text "ends with" whose value ends in a backslash
		params.clear();
		// The Java literal becomes the JSON al\\ and then the value al\. No caller ends in a
		// backslash, so the count is 0, meaning the backslash is matched as a plain character.
		assertEquals(0, count(CommonQueryHelper.getQueryCondition("JText", (Map) JsonUtil.deserialize("{\"caller\":\"al\\\\\",\"caller$Optr\":\"$\"}"),
				params, "caller", null, null, false, true, "caller", false, false, false), params));
	}

	@Test
	public void equalsIgnoringCaseOnOracleBindsTheLowerCaseValue() throws Exception {
		List params = new ArrayList();
		// The current session factory is saved because SessionFactoryHelper changes it for this
		// thread; sessionFactory_oracle makes the helper build its condition for Oracle.
		String shipped = SessionFactoryThreadLocal.getInstance().get();
		SessionFactoryHelper.setCurrentSessionFactory("sessionFactory_oracle");
		try {
			CommonQueryHelper.getQueryCondition("JText", (Map) JsonUtil.deserialize("{\"caller\":\"Alice\",\"caller$Optr\":\"=\"}"),
					params, "caller", null, null, false, true, "caller", false, false, false);
		} finally {
			SessionFactoryHelper.setCurrentSessionFactory(shipped);
		}
		// With ignoreCase true and "=", the bound parameter is the lower-cased value.
		assertEquals(Arrays.asList("alice"), params);
	}

	@Test
	public void extraParamsOfTheQueryAreBound() throws Exception {
		// queryExtraParams fill ${caller}, the conditions fill ${conditions} and ${voidfilter}
		// takes the void filter. The prefix and start time from the 11th keep b, c and d; caller
		// alice leaves c, so the count is 1.
		Map in = (Map) JsonUtil.deserialize(QUERY + "\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"^\","
				+ "\"startTimefieldFrom\":\"2026-01-11\"},\"queryExtraParams\":{\"caller\":\"alice\"}}");
		DAOMeta dao = CommonQueryHelper.getQueryDAO(in, false,
				"select uuid from SCDP_ACTION_HISTORY where caller = ${caller} and ${voidfilter} and ${conditions}");
		assertEquals(1, count(dao));
	}

	private static int count(String conditions, List params) throws Exception {
		// Limits the count to this run's rows with plain SQL, so row d is counted too.
		return count(new DAOMeta("select uuid from SCDP_ACTION_HISTORY where uuid like '" + RUN + "%'" + conditions, params, false));
	}

	private static int count(DAOMeta dao) throws Exception {
		// The count runs inside a transaction of TransHelper; the DAO answers it as an Integer.
		return (Integer) TransHelper.doInTrans(() -> PersistenceFactory.getInstance().findCountByNativeSQL(dao));
	}

	@Test
	public void rowFiltersOfLoadQueryFilterRestrictBothQueries() throws Exception {
		TableFilter filter = new TableFilter();
		// FILTER_TABLE_ALIAS stands for the table's alias in the query, as the runFilter test
		// below shows with h.
		filter.addFilter(TableFilter.FILTER_TABLE_ALIAS + ".caller = 'bob'", "SCDP_ACTION_HISTORY");
		// These are the live sysconfig properties, so setting dao_meta_need_filter here turns row
		// filters on for the crud query. The bootstrap query asks for them with needfilter; both
		// answer only b, since d is void.
		Properties settings = sysProperties();
		String shipped = settings.getProperty("dao_meta_need_filter");
		TestQueryFilter.setFilter(filter);
		settings.setProperty("dao_meta_need_filter", "true");
		try {
			Map out = crudQuery("\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"^\"}}", "");
			assertEquals(Arrays.asList(RUN + "-b"), actions(out.get("root")));
			out = TestWebServer.postActionForMap("common-bootstrap-crud-query", "{\"viewdata\":{\"xtype\":\"e_datagrid\",\"page\":1,\"rows\":10,"
					+ VIEW + "\"needfilter\":\"true\",\"condition\":{\"action\":{\"value\":\"" + RUN + "\",\"operator\":\"^\"}}}}");
			assertEquals(Arrays.asList(RUN + "-b"), actions(out.get("rows")));
		} finally {
			settings.setProperty("dao_meta_need_filter", shipped);
			TestQueryFilter.setFilter(null);
		}
	}

	@Test
	public void rowFilterBindsToTheWholeConditionOfEveryTable() throws Exception {
		// Tables come back in the order they appear in the SQL.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(SQLFilterHelper.pickUpTablesFromQuerySQL("select * from a join b on a.id = b.id")));
		TableFilter filter = new TableFilter();
		filter.addFilter(TableFilter.FILTER_TABLE_ALIAS + ".caller = 'bob'", "SCDP_ACTION_HISTORY");
		TestQueryFilter.setFilter(filter);
		try {
			// The filter goes before the existing where condition, which is wrapped in parentheses
			// so its "or" cannot widen the filter; order by stays after.
			assertEquals("select * from SCDP_ACTION_HISTORY h where h.caller = 'bob' and( h.caller = 'alice' or h.duration > 5) order by h.action",
					SQLFilterHelper.runFilter("select * from SCDP_ACTION_HISTORY h where h.caller = 'alice' or h.duration > 5 order by h.action"));
			// With no where clause, the filter goes into the on clause of the filtered table's
			// join, wrapped the same way.
			assertEquals("select * from SCDP_MENU m join SCDP_ACTION_HISTORY h on h.caller = 'bob' and( h.menu_code = m.menu_code or h.duration > 5)",
					SQLFilterHelper.runFilter("select * from SCDP_MENU m join SCDP_ACTION_HISTORY h on h.menu_code = m.menu_code or h.duration > 5"));
			// With neither where nor a matching on clause, a WHERE with the filter is appended;
			// SCDP_MENU gets no filter because TestQueryFilter only answers for queries naming
			// SCDP_ACTION_HISTORY.
			assertEquals("select * from SCDP_ACTION_HISTORY h left join SCDP_MENU m on m.menu_code = upper( h.menu_code) WHERE h.caller = 'bob'",
					SQLFilterHelper.runFilter("select * from SCDP_ACTION_HISTORY h left join SCDP_MENU m on m.menu_code = upper(h.menu_code)"));
		} finally {
			TestQueryFilter.setFilter(null);
		}
	}

	@Test
	public void groupFilterOfTheMenuRestrictsTheQuery() throws Exception {
		// The menu is linked through SCDP_MODULE_GROUPTYPE to a UG_TYPE_FOR_DATA code whose
		// sys_code caller names the filtered column; the cache is rebuilt in a transaction
		// afterwards.
		sql("insert into SCDP_MENU (uuid, menu_code) values (?, ?)", RUN, "m" + RUN);
		sql("insert into SCDP_CODE (uuid, code_type, sys_code) values (?, 'UG_TYPE_FOR_DATA', 'caller')", RUN);
		sql("insert into SCDP_MODULE_GROUPTYPE (uuid, menu_uuid, grouptype_uuid) values (?, ?, ?)", RUN, RUN, RUN);
		TransHelper.doInTrans(() -> {
			GroupFilterHelper.initFilterCache();
			return null;
		});
		// the application's user belongs to the caller group "alice"
		Field uiField = UserHelper.class.getDeclaredField("ui");
		uiField.setAccessible(true);
		IUserInfo shipped = (IUserInfo) uiField.get(null);
		uiField.set(null, Proxy.newProxyInstance(IUserInfo.class.getClassLoader(), new Class[] { IUserInfo.class },
				(proxy, method, args) -> "getExtraInfoByKey".equals(method.getName()) && "USER_GROUP".equals(args[0])
						? Collections.singletonMap("caller", Arrays.asList("alice")) : method.invoke(shipped, args)));
		try {
			// The menu's group filter keeps alice's rows a and c, ordered by the default sort
			// start_time desc: c before a.
			Map out = crudQuery("\"menuCode\":\"m" + RUN + "\",\"queryConditions\":{\"action\":\"" + RUN + "\",\"action$Optr\":\"^\"}}", "");
			assertEquals(Arrays.asList(RUN + "-c", RUN + "-a"), actions(out.get("root")));
		} finally {
			uiField.set(null, shipped);
		}
	}

	@Test
	public void missingLayoutFileAnswersTheErrorJson() throws Exception {
		Map out = TestWebServer.postActionForMap("common-query-layout-load", "{" + MODULE + ",\"layoutFile\":\"missing.xml\"}");
		// A missing layout file answers the generic error with a non-empty message.
		assertEquals(Arrays.asList(false, "appexception"), Arrays.asList(out.get("success"), out.get("type")));
		assertFalse(String.valueOf(out.get("message")).isEmpty());
	}

	@Test
	public void layoutsOutsideTheModulesFolderAreNotRead() throws Exception {
		// Each loader with the parameter that names its file, checked with modulePath "spring",
		// outside the modules folder.
		String[][] loads = { { "common-infolayout-load", "layoutFile" }, { "common-infolayoutraw-load", "layoutFile" },
				{ "common-query-layout-load", "layoutFile" }, { "common-reportlayout-load", "queryLayoutFile" },
				{ "common-crudlayout-load", "editLayoutFile" } };
		for (String[] load : loads) {
			Map out = TestWebServer.postActionForMap(load[0], "{\"modulePath\":\"spring\",\"" + load[1] + "\":\"info.xml\"}");
			// Every loader answers DATA_NOT_EXISTS rather than reading the file.
			assertEquals(load[0], "DATA_NOT_EXISTS", out.get("exceptionKey"));
		}
	}

	private static Map crudQuery(String postDataRest, String params) throws Exception {
		// Adds ignoreCase true to the query's JSON, and appends paging and sort parameters raw to
		// the form body.
		return (Map) JsonUtil.deserialize(TestWebServer.post("/controller/json.action", "actionName=common-crud-query&postData="
				+ URLEncoder.encode(QUERY + "\"ignoreCase\":true," + postDataRest, "UTF-8") + params));
	}

	private static List<Object> actions(Object rows) {
		// The action column of each row, in answer order.
		return Arrays.asList(((List<Map>) rows).stream().map(r -> r.get("action")).toArray());
	}

	private static Properties sysProperties() throws Exception {
		// The private static sysProperties is read by reflection, so changes to it reach the
		// running application.
		Field f = SysconfigHelper.class.getDeclaredField("sysProperties");
		f.setAccessible(true);
		return (Properties) f.get(null);
	}
}
