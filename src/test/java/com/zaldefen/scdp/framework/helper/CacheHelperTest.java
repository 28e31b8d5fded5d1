package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.bo.CacheResult;
import com.zaldefen.scdp.framework.util.UUIDUtil;

import eu.bitwalker.useragentutils.BrowserType;
import eu.bitwalker.useragentutils.UserAgent;

/**
 * CacheHelper over the started application's cache beans (product_mode=true): the Ehcache-backed
 * user-agent and report-query caches and the local-map table-name cache (bean cacheImpl).
 */
public class CacheHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void userAgentIsParsedOnMissThenServedFromCacheUntilRemoved() {
		String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0 Safari/537.36 ua-" + UUIDUtil.getUUID();
		UserAgent first = (UserAgent) CacheHelper.getValue("CACHE_USER_AGENT", ua);
		assertEquals(BrowserType.WEB_BROWSER, first.getBrowser().getBrowserType());
		assertEquals("WINDOWS", first.getOperatingSystem().getGroup().name());
		assertSame(first, CacheHelper.getValue("CACHE_USER_AGENT", ua));
		CacheHelper.remove("CACHE_USER_AGENT", ua);
		CacheResult fresh = CacheHelper.getValue("CACHE_USER_AGENT", ua, true);
		assertTrue(fresh.isFresh());
		assertNotSame(first, fresh.getCacheResult());
		assertFalse(CacheHelper.getValue("CACHE_USER_AGENT", ua, true).isFresh());
		CacheHelper.clear("CACHE_USER_AGENT");
		assertEquals(0, CacheHelper.getSize("CACHE_USER_AGENT"));
	}

	@Test
	public void putValuesAreReadAndRemovedUnderTheirKeyStrings() {
		// one key of each cache is not a String: every call reaches it through getCacheKey
		String k1 = "key-" + UUIDUtil.getUUID();
		Integer k2 = new Random().nextInt(Integer.MAX_VALUE);
		Map<Object, Object> values = new HashMap<>();
		values.put(k1, "v1");
		values.put(k2, "v2");
		CacheHelper.setValues("CACHE_REPORT_QUERY", values);
		Map all = CacheHelper.getAll("CACHE_REPORT_QUERY", Arrays.asList(k1, k2));
		assertEquals("v1", all.get(k1));
		assertEquals("v2", all.get(k2.toString()));
		// A key that is not in the cache leaves the others in the answer.
		assertEquals(2, CacheHelper.getAll("CACHE_REPORT_QUERY", Arrays.asList(k1, k2, k1 + "-absent")).size());
		assertEquals("v2", CacheHelper.getValue("CACHE_REPORT_QUERY", k2));
		CacheHelper.removeAll("CACHE_REPORT_QUERY", Arrays.asList(k1, k2));
		// The report-query cache has no source: a removed key is a fresh null.
		CacheResult gone = CacheHelper.getValue("CACHE_REPORT_QUERY", k2, true);
		assertTrue(gone.isFresh());
		assertNull(gone.getCacheResult());

		// The table-name cache uses the default bean cacheImpl (the local map).
		Integer k3 = new Random().nextInt(Integer.MAX_VALUE);
		CacheHelper.setValue("CACHE_TABLE_NAME", k3, Arrays.asList("SOME_TABLE"));
		assertEquals(Arrays.asList("SOME_TABLE"), CacheHelper.getAnyValueBy("CACHE_TABLE_NAME",
				v -> v.equals(Arrays.asList("SOME_TABLE"))));
		CacheHelper.remove("CACHE_TABLE_NAME", k3);
		assertNull(CacheHelper.getAnyValueBy("CACHE_TABLE_NAME", v -> v.equals(Arrays.asList("SOME_TABLE"))));
		// Filled at start-up from the database's tables.
		assertTrue(((java.util.List) CacheHelper.getValue("CACHE_TABLE_NAME", "TABLENAME")).contains("SCDP_CODE"));
	}
}
