/*
 * Checks the action history of the started application end to end. It seeds a config row and posts
 * requests through TestWebServer, then polls SCDP_ACTION_HISTORY until the scheduled write job has
 * stored the rows. It also fires the purge job and checks that only rows older than the threshold
 * go. Every query and update is native SQL run in its own doInTrans call. Rows are tagged with
 * random UUIDs and deleted in finally blocks.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.util.UUIDUtil;

/**
 * Action history of the started application: dispatched requests become rows of
 * SCDP_ACTION_HISTORY through the queue and the scheduled write job; the purge job deletes rows
 * older than the configured days.
 */
public class ActionLogHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void requestsAndListedMenuLoadsAreWrittenOnSchedule() throws Exception {
		String mark = "log-" + UUIDUtil.getUUID();
		String menu = "log-menu-" + UUIDUtil.getUUID();
		// A menu is recorded only when SCDP_ACTION_HISTORY_CONFIG lists it.
		String cfgUuid = UUIDUtil.getUUID();
		update("INSERT INTO SCDP_ACTION_HISTORY_CONFIG (UUID, ACTION, IS_VOID) VALUES (?, ?, 0)", cfgUuid, menu);
		try {
			// Reloads ActionLogHelper's action list so that the inserted config row is in effect
			// for the requests below.
			reloadConfig();
			// The shipped setting "*|0" records every action.
			Map<String, Object> out = TestWebServer.postActionForMap("common-null",
					"{\"userLocaleId\":\"en_US\",\"mark\":\"" + mark + "\"}");
			assertEquals(Boolean.TRUE, out.get("success"));
			// The response is not checked; only the MENU row this request leaves behind matters.
			TestWebServer.post("/controller/loadpage.action", "actionName=log-no-page&postData="
					+ "{\"userLocaleId\":\"en_US\",\"menuCode\":\"" + menu + "\"}");
		} finally {
			update("DELETE FROM SCDP_ACTION_HISTORY_CONFIG WHERE UUID = ?", cfgUuid);
			// Reloads again after the delete, so later requests no longer record the test menu.
			reloadConfig();
		}
		// Written by the write job on its cron (every 5 seconds), with no call from here.
		List<Map<String, Object>> action = waitForRows("ACTION_PARAM LIKE ?", "%" + mark + "%");
		// Each wait polls on its own, up to about ten seconds.
		List<Map<String, Object>> menuLoad = waitForRows("ACTION = ?", menu);
		try {
			// Exactly one row exists per mark and per menu, so each request was written only once.
			assertEquals(1, action.size());
			assertEquals("common-null", action.get(0).get("action"));
			// An ordinary action has no actionType, while a listed menu load is typed MENU.
			assertNull(action.get(0).get("actionType"));
			assertEquals(1, menuLoad.size());
			assertEquals("MENU", menuLoad.get(0).get("actionType"));
		} finally {
			update("DELETE FROM SCDP_ACTION_HISTORY WHERE ACTION_PARAM LIKE ? OR ACTION = ?", "%" + mark + "%", menu);
		}
	}

	@Test
	public void purgeJobDeletesOnlyRowsOlderThanThreshold() throws Exception {
		String action = "log-purge-" + UUIDUtil.getUUID();
		String old = UUIDUtil.getUUID();
		String recent = UUIDUtil.getUUID();
		String insert = "INSERT INTO SCDP_ACTION_HISTORY (UUID, ACTION, CREATE_TIME) VALUES (?, ?, NOW() - INTERVAL ? DAY)";
		// One day past the threshold, so the purge must delete this row; the other row is created
		// at the current time.
		update(insert, old, action, SysconfigHelper.getActionHistoryThreshold() + 1);
		update(insert, recent, action, 0);
		try {
			// Fires the purge job's trigger at once instead of waiting for its schedule.
			JobHelper.startTrigger("actionHistoryPurgeJob");
			// Checks up to 100 times at 100 ms intervals, about ten seconds, and stops as soon as
			// the old row is gone.
			for (int i = 0; i < 100 && rows("UUID = ?", old).size() > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, rows("UUID = ?", old).size());
			assertEquals(1, rows("UUID = ?", recent).size());
		} finally {
			update("DELETE FROM SCDP_ACTION_HISTORY WHERE ACTION = ?", action);
		}
	}

	private static void reloadConfig() {
		TransHelper.doInTrans(() -> {
			ActionLogHelper.initActionList();
			return null;
		});
	}

	private static List<Map<String, Object>> waitForRows(String where, Object param) throws InterruptedException {
		List<Map<String, Object>> found = rows(where, param);
		// After about ten seconds of misses, this returns the empty list, which then fails the
		// size assertions.
		for (int i = 0; i < 100 && found.isEmpty(); i++) {
			Thread.sleep(100);
			found = rows(where, param);
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(String where, Object param) {
		// where is appended to the SELECT as text, and the single param is bound to its
		// placeholder.
		return (List<Map<String, Object>>) TransHelper.doInTrans(() -> PersistenceFactory.getInstance()
				.findByNativeSQL(new DAOMeta("SELECT * FROM SCDP_ACTION_HISTORY WHERE " + where, Arrays.asList(param))));
	}

	private static void update(String sql, Object... params) {
		// Each statement runs in its own doInTrans call, and the params bind in order to the
		// placeholders.
		TransHelper.doInTrans(() -> PersistenceFactory.getInstance().updateByNativeSQL(new DAOMeta(sql, Arrays.asList(params))));
	}
}
