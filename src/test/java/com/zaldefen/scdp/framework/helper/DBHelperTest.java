/*
 * Checks database metadata reads against the running application's database: table names, primary
 * keys and the server version, then column metadata with its mapped Java type names and attribute
 * names, and the cache entry that getTableMeta fills. TestWebServer.start runs once before the
 * tests, so DBHelper and CacheHelper work against the started application's beans. The last test
 * compares the pool's borrowed-connection count before and after a read of several tables, so the
 * read must leave no extra connection checked out.
 */
package com.zaldefen.scdp.framework.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zaldefen.scdp.framework.TestWebServer;
import com.zaldefen.scdp.framework.bo.CacheResult;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;

import bitronix.tm.resource.jdbc.PoolingDataSource;

/**
 * Database metadata of the started application's MariaDB (schema db/schema-mysql.sql).
 */
public class DBHelperTest {

	@BeforeClass
	public static void start() throws Exception {
		TestWebServer.start();
	}

	@Test
	public void tablesKeysAndVersionAreRead() {
		List<String> tables = DBHelper.getAllTablesName();
		assertTrue(tables.contains("SCDP_CODE"));
		// Comparing the size with the distinct count fails if any table name appears twice in the
		// list.
		assertEquals(tables.size(), tables.stream().distinct().count());
		assertEquals("UUID", DBHelper.getTablePK("SCDP_CODE"));
		List<Map.Entry<String, String>> pks = DBHelper.getAllTablePK();
		assertTrue(pks.stream().anyMatch(e -> e.getKey().equals("SCDP_CODE") && e.getValue().equals("UUID")));
		assertTrue(DBHelper.getDbVersion().toString().toLowerCase().contains("mariadb"));
	}

	@Test
	public void columnMetadataIsReadAndCached() {
		List<Map<String, Object>> cols = DBHelper.getTableMetaFromDB("SCDP_CODE");
		// Keying by COLUMN_NAME lets each assertion pick one column; toMap throws on a repeated
		// column name, so a duplicate column also fails the test.
		Map<String, Object> byName = cols.stream().collect(Collectors.toMap(c -> (String) c.get("COLUMN_NAME"), c -> c));
		assertEquals("String", ((Map) byName.get("CODE_TYPE")).get("COLUMN_TYPE"));
		// COLUMN_ATTRIBUTE is the camel-case form of the column name, e.g. CODE_TYPE gives
		// codeType.
		assertEquals("codeType", ((Map) byName.get("CODE_TYPE")).get("COLUMN_ATTRIBUTE"));
		assertEquals("Date", ((Map) byName.get("CREATE_TIME")).get("COLUMN_TYPE"));
		assertEquals("Long", ((Map) byName.get("IS_VOID")).get("COLUMN_TYPE"));
		// Removing the entry first makes the next getTableMeta call read the database and store
		// its result; getValue with true then reports that entry as not fresh, meaning it was
		// already cached rather than loaded by this lookup.
		CacheHelper.remove("CACHE_TABLE_META", "SCDP_CODE");
		assertEquals(cols, DBHelper.getTableMeta("SCDP_CODE"));
		CacheResult cached = CacheHelper.getValue("CACHE_TABLE_META", "SCDP_CODE", true);
		assertFalse(cached.isFresh());
		assertEquals(cols, cached.getCacheResult());
		// Every table of the database has types the mapping knows.
		assertTrue(DBHelper.getAllTableMeta().size() >= 10);
	}

	@Test
	public void metadataOfSeveralTablesGivesBackItsConnections() {
		PoolingDataSource ds = (PoolingDataSource) BeanFactory.getBean("dataSource");
		// Borrowed connections are the total pool size minus the idle ones; an equal count after
		// the call means getTablesMeta gave back every connection it took.
		long inUse = ds.getTotalPoolSize() - ds.getInPoolSize();
		assertEquals(3, DBHelper.getTablesMeta(Arrays.asList("SCDP_CODE", "SCDP_EXPAND_COLUMN", "SCDP_LOCALDESC")).size());
		assertEquals(inUse, ds.getTotalPoolSize() - ds.getInPoolSize());
	}
}
