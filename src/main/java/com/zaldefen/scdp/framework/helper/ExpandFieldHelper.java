/*
 * Stores and reads per-record extension field values as rows of SCDP_EXPAND_ROW, each tied to a
 * record uuid and to a column defined in SCDP_EXPAND_COLUMN. Reads join the non-secret columns of
 * one expand type for the current user's company (or '*') and return the values under camelCase
 * keys. Writes delete the given codes for the record, then batch-insert the non-blank values. The
 * column uuid each inserted row needs comes from a static per-type cache that is filled on the
 * first miss, guarded by a read-write lock.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.entity.ScdpExpandColumn;
import com.zaldefen.scdp.framework.entity.ScdpExpandRow;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.UUIDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

public class ExpandFieldHelper {
	private final static ILogTracer tracer = LogTracerFactory.getInstance(ExpandFieldHelper.class);
	/**
	 * Cache from upper-cased expand type to a map of upper-cased expand code to column uuid; a
	 * type key that is present means its columns were loaded, even if that inner map is empty.
	 */
	private static final Map<String, Map<String, String>> extendFieldMap = new HashMap<String, Map<String, String>>();
	private static ReadWriteLock rwlocker = new ReentrantReadWriteLock();

	/**
	 * Nests the field map under cid, so the result has exactly one entry, e.g. {cid: {fieldName:
	 * value}}.
	 */
	public static Map getExpandFields(String expandType, String dataUuid, String cid) {
		Map dataMap = getExpandFields(expandType, dataUuid);
		Map retMap = new HashMap();
		retMap.put(cid, dataMap);
		return retMap;
	}

	public static Map getExpandFields(String expandType, String dataUuid) {

		List paramList = new ArrayList();
		Map dataMap = new HashMap();
		// The left join keeps every matching column even when the record has no row for it, so
		// such fields still appear in the result with a null value.
		String strSql = "select t.expand_code, r.expand_value " + "  from SCDP_EXPAND_COLUMN t "
				+ "  left join SCDP_EXPAND_ROW r " + "    on t.uuid = r.expand_id " + "   and r.data_uuid = ? "
				+ " where t.expand_type = ? " + "   and t.is_secret = 0 " + "   and (t.company_uuid = ? or t.company_uuid = '*')";

		// Parameter order must follow the placeholders: data uuid in the join, then the type, then
		// the company.
		paramList.add(dataUuid);
		paramList.add(expandType);
		paramList.add(UserHelper.getCompanyUuid());
		DAOMeta dao = new DAOMeta(strSql);
		dao.setLstParams(paramList);

		List<Map<String, Object>> retList = PersistenceFactory.getInstance().findByNativeSQL(dao);

		for (Map ret : retList) {
			// Rows are read by camelCase keys, so the persistence layer returns the native columns
			// under those names; each code is turned into a camelCase field name for the caller.
			dataMap.put(StringUtil.camelAndRemoveUnderline(ret.get("expandCode").toString()), ret.get("expandValue"));
		}

		return dataMap;
	}

	public static void setExpandFields(String expandType, String dataUuid, Map<String, Object> fieldsData) {
		// A null or empty map skips both the delete and the insert.
		if (fieldsData == null || fieldsData.size() == 0)
			return;

		// One placeholder per key, e.g. three keys give "in (?,?,?)"; the same key set fills the
		// parameters below, so the order lines up.
		String strSql = String.format("delete from SCDP_EXPAND_ROW where data_uuid = ? and expand_code in (%s)",
				fieldsData.keySet().stream().map(x -> "?").collect(Collectors.joining(",")));
		List lstParam = new ArrayList();
		lstParam.add(dataUuid);
		// Keys go back to underscore form and upper case, the form in which the insert below
		// stores codes.
		fieldsData.keySet().forEach(x -> lstParam.add(StringUtil.underlineAndRemoveCamel(x).toUpperCase()));
		DAOMeta dao = new DAOMeta(strSql);
		dao.setLstParams(lstParam);
		PersistenceFactory.getInstance().updateByNativeSQL(dao);
		List<ScdpExpandRow> rows = new ArrayList<ScdpExpandRow>();
		// Null or blank values are deleted above but not re-inserted, so passing "" for a field
		// clears it.
		fieldsData.entrySet().stream().filter(x -> x.getValue() != null && StringUtil.isNotEmpty(x.getValue().toString().trim())).forEach(x -> {
			ScdpExpandRow row = new ScdpExpandRow();
			String expandCode = StringUtil.underlineAndRemoveCamel(x.getKey());
			row.setUuid(UUIDUtil.getUUID());
			// Codes unknown to the type get "" here, because the lookup returns that once the type
			// is cached.
			row.setExpandId(getExpandFiledUuidByCode(expandCode, expandType));
			row.setExpandCode(expandCode.toUpperCase());
			row.setDataUuid(dataUuid);
			row.setExpandValue(x.getValue().toString());
			row.setCompanyUuid(UserHelper.getCompanyUuid());
			rows.add(row);
		});
		PersistenceFactory.getInstance().batchInsert(rows);
	}

	/**
	 * Removes every extension value of the given records; each id is bound as a String parameter.
	 */
	public static void delExpandFields(List uuids) {
		String strSql = String.format("delete from SCDP_EXPAND_ROW where data_uuid in (%s)",
				uuids.stream().map(x -> "?").collect(Collectors.joining(",")));
		List lstParam = new ArrayList();
		uuids.forEach(x -> lstParam.add(String.valueOf(x)));
		DAOMeta dao = new DAOMeta(strSql);
		dao.setLstParams(lstParam);
		PersistenceFactory.getInstance().updateByNativeSQL(dao);
	}

	/**
	 * The read yields null when the type is not cached yet, the uuid when the code is known, and
	 * "" when the type is cached but lacks the code. Null triggers a load and one recursive retry,
	 * which then finds the type key and returns a uuid or "".
	 */
	private static String getExpandFiledUuidByCode(String code, String type) {

		String retValue = null;
		String codeUpper = code.toUpperCase();
		String typeUpper = type.toUpperCase();
		try {
			rwlocker.readLock().lock();
			if (!extendFieldMap.containsKey(typeUpper)) {
				retValue = null;
			} else if (extendFieldMap.get(typeUpper).containsKey(codeUpper)) {
				retValue = extendFieldMap.get(typeUpper).get(codeUpper);
			} else {
				retValue = "";
			}
		} catch (Exception e) {
			tracer.warn(e);
		} finally {
			rwlocker.readLock().unlock();
		}
		// Loading happens only after the read lock is released, because a ReentrantReadWriteLock
		// read lock cannot be upgraded; asking for the write lock while still holding it would
		// block.
		if (retValue == null) {
			// 加载信息
			LoadExpandColumn(typeUpper);
			return getExpandFiledUuidByCode(code, type);
		}
		return retValue;

	}

	private static void LoadExpandColumn(String typeUpper) {
		try {
			rwlocker.writeLock().lock();
			
			Map conMap = new HashMap<>();
			conMap.put("expandType", typeUpper);
			List<ScdpExpandColumn> retList = PersistenceFactory.getInstance().findByAnyFields(ScdpExpandColumn.class, conMap, null);
			// A fresh map replaces any earlier one for the type, so the cache reflects the current
			// columns, and an empty result still marks the type as loaded.
			extendFieldMap.put(typeUpper, new HashMap<String, String>());
			retList.stream().forEach(x -> extendFieldMap.get(typeUpper).put(x.getExpandCode().toUpperCase(), x.getUuid()));

		} catch (Exception e) {
			tracer.warn(e);
			// Failures reach the caller as SysException; the finally block still releases the
			// write lock.
			throw new SysException(e);
		} finally {
			rwlocker.writeLock().unlock();
		}
	}

}
