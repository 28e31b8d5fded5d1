/*
 * Implements the framework's CRUD persistence manager on Hibernate sessions looked up by session
 * factory name. Insert, update and void methods stamp bookkeeping properties (uuid, tblVersion,
 * creator, updater, times, timezone, isVoid, company and department) by reflection before saving,
 * merging or deleting, then flush the session. Reads use HQL built from QueryCondition lists, or
 * native SQL whose rows come back as maps with reshaped keys. Stored procedures and functions run
 * on the raw JDBC connection through doWork. For Oracle, getSession pushes the current action's
 * audit context into the database and write methods clear it afterwards; while IS_INITING is set,
 * each method closes the session it opened.
 */
package com.zaldefen.scdp.framework.core.persistence.impl;

import bitronix.tm.resource.jdbc.PoolingDataSource;

import com.zaldefen.scdp.framework.bo.ActionContext;
import com.zaldefen.scdp.framework.bo.QueryCondition;
import com.zaldefen.scdp.framework.core.actionfacade.ActionThreadLocal;
import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.dao.SQLFilterHelper;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.intf.PersistenceCrudManager;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.helper.DBHelper;
import com.zaldefen.scdp.framework.helper.SessionFactoryHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;
import com.zaldefen.scdp.framework.helper.UserHelper;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.BeanUtil;
import com.zaldefen.scdp.framework.util.DateUtil;
import com.zaldefen.scdp.framework.util.ListUtil;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.MathUtil;
import com.zaldefen.scdp.framework.util.SqlUtil;
import com.zaldefen.scdp.framework.util.StringUtil;
import com.zaldefen.scdp.framework.util.UUIDUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.type.Type;
import org.springframework.context.annotation.Scope;
import org.springframework.orm.hibernate4.SessionFactoryUtils;
import org.springframework.stereotype.Component;

/**
 * The class has no instance fields; its only state is static configuration read once at class
 * load, while sessions and the action context are looked up again on every call.
 */
@Scope("singleton")
@Component("persistenceCrudManager")
public class HibernateCrudManagerImpl implements PersistenceCrudManager {
	/**
	 * Number of saves, merges or deletes between intermediate flush/clear steps in the batch
	 * methods; it must be positive, since zero makes the modulo throw ArithmeticException.
	 * Example: with 50 and 120 items, flushes run after items 50 and 100, and once more after the
	 * loop for the last 20.
	 */
	private static final int BATCH_COUNT = SysconfigHelper.getDaoBathSize();
	private static ILogTracer tracer = LogTracerFactory.getInstance(HibernateCrudManagerImpl.class);
	/**
	 * When true, every stamped time is converted from the JVM default zone to UTC, and locTimezone
	 * is written as "UTC" instead of the local zone id.
	 */
	private static final boolean usingUtc = SysconfigHelper.usingUTC();
	private static final String localTZStr;
	static {
		// Zone id of the JVM default timezone, captured once, so later changes to the default zone
		// are not seen here.
		String tzStr = TimeZone.getDefault().toZoneId().toString();
		// Keeps at most the first 32 characters; a 40-character id keeps characters 0 to 31, and a
		// shorter id is kept whole.
		localTZStr = tzStr.length() <= 32 ? tzStr : tzStr.substring(0, 32);
	}

	/**
	 * 设置存储过程参数
	 * @param callableSt
	 * @param paramIndex
	 * @param value
	 * @throws SQLException
	 */
	private static void setCallObject(CallableStatement callableSt, int paramIndex, Object value) throws SQLException {
		// java.util.Date values go through setDate, so they are bound as SQL DATE rather than as a
		// timestamp. Integer is unboxed through setInt. Every other value, null included, goes
		// through setObject.
		if (value instanceof Date) {
			callableSt.setDate(paramIndex, new java.sql.Date(((Date) value).getTime()));
		} else if (value instanceof Integer) {
			callableSt.setInt(paramIndex, (int) value);
		} else {
			callableSt.setObject(paramIndex, value);
		}
	}

	/**
	 * 根据存储过程返回类型获取对应数据库类型
	 * @param outType 存储过程返回类型
	 * @param dbType 数据库类型
	 * @return 对应数据库类型
	 */
	private static int getReturnType(RETURN_DATA_TYPE outType, String dbType) {
		// Maps the framework's return-type enum to a java.sql.Types code for registerOutParameter.
		// Types.NULL means no out parameter is registered, and the caller then binds arguments
		// from index 1.
		switch (outType) {
			case CHAR:
				return Types.CHAR;
			case VARCHAR:
				return Types.VARCHAR;
			case DECIMAL:
				return Types.DECIMAL;
			case INTEGER:
				return Types.INTEGER;
			case NUMBER:
				return Types.NUMERIC;
			case FLOAT:
				return Types.FLOAT;
			case REAL:
				return Types.REAL;
			case DOUBLE:
				return Types.DOUBLE;
			case DATE:
				return Types.DATE;
			case TIME:
				return Types.TIME;
			case TIMESTAMP:
				return Types.TIMESTAMP;
			case CLOB:
				return Types.CLOB;
			// Only an Oracle session gets the fixed cursor type code. Other databases get
			// Types.NULL, which makes the caller read the cursor with executeQuery instead of
			// through an out parameter.
			case CURSOR:
				// Oracle游标类型
				if("oracle".equals(dbType))return -10;
				else return Types.NULL;
			case NONE:
				return Types.NULL;
			default:
				// The error message lists every enum constant name, comma-separated, after the
				// unsupported value.
				tracer.error(String.format("Return type [%s] not in [" + Arrays.stream(RETURN_DATA_TYPE.values()).map(Enum::toString).collect(Collectors.joining(", ")) + "].", outType.toString()));
				throw new BizException("HIBERNATE_UNSUPPORT_RETURN_DATA_TYPE");
		}
	}

	/**
	 * 从游标ResultSet读取返回信息，存入List
	 * @param rs 游标ResultSet
	 * @return List
	 * @throws SQLException
	 */
	private static List getResultFromRS(ResultSet rs) throws SQLException {
		// Copies each remaining row into a map keyed by the metadata column name. If two columns
		// share a name, the later column's value overwrites the earlier one. An empty result set
		// yields an empty list. The result set is consumed here but not closed; the caller closes
		// it.
		List retList = new ArrayList();
		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		while (rs.next()) {
			Map oneRecordMap = new HashMap(numberOfColumns);
			for (int r = 1; r <= numberOfColumns; r++)
				oneRecordMap.put(rsmd.getColumnName(r), rs.getObject(r));

			retList.add(oneRecordMap);
		}
		return retList;
	}

	@Override
	public Session getSession(String... sessionFactorys) {
		// Public entry point always uses skipAudit false, so the Oracle audit context is set
		// whenever a caller obtains a session this way.
		return getSession(false, sessionFactorys);
	}

	/**
	 * 获取Hibernate Session
	 * @param skipAudit 是否跳过审计，解决存储过程审计循环调用问题
	 * @param sessionFactorys 要获取的sessionFactory名
	 * @return Hibernate Session
	 */
	private Session getSession(boolean skipAudit, String... sessionFactorys) {
		// Resolves the effective factory name from the optional varargs, then fetches that bean
		// from Spring; every other method reaches the database through this lookup.
		String sessionFactoryName = SessionFactoryHelper.getSessionFactoryName(sessionFactorys);
		SessionFactory sessionFactory = (SessionFactory) BeanFactory.getBean(sessionFactoryName);

		// 独立Java应用（非容器环境存取）或者内部初始化过程（Listener初始化SysConfig等）
		// 通过SessionFactory创建出的Session必须使用完显式关闭
		Session session = ((SysconfigHelper.isContainer()) && (!InitServletContextListener.IS_INITING)) ? sessionFactory.getCurrentSession() : sessionFactory.openSession();

		DataSource dataSource = SessionFactoryUtils.getDataSource(sessionFactory);
		// Pool statistics are logged only when the data source is a Bitronix PoolingDataSource;
		// other data sources skip the debug line.
		if (dataSource instanceof PoolingDataSource) {
			PoolingDataSource ds = (PoolingDataSource) dataSource;
			tracer.debug("Connection Pool Available/Total Size: {}/{}", ds.getInPoolSize(), ds.getTotalPoolSize());
		}

		// skipAudit lets the audit procedure call obtain a session without re-entering
		// setAuditCtx. Without it, setAuditCtx would call callCtxProc, which calls
		// getDataFromProcOrFunc, which calls getSession again, with no end.
		if (!skipAudit) {
			setAuditCtx(sessionFactorys);
		}
		return session;
	}

	@Override
	public Object insert(Object obj, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String opUser = UserHelper.getUserId();
		Date opDate = new Date();
		// Computed once, so createTime and updateTime of this row hold exactly the same instant.
		Date opUTCDate = usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate;

		// 如已存在UUID属性则不覆盖
		if (StringUtil.isEmpty(BeanUtil.getProperty(obj, "uuid"))) {
			// An existing non-empty uuid is kept, so callers can fix the key in advance. Otherwise
			// a new one is generated here.
			BeanUtil.setProperty(obj, "uuid", UUIDUtil.getUUID());
		}

		// 插入数据时默认TblVersion
		BeanUtil.setProperty(obj, "tblVersion", UUIDUtil.getUUID());

		// 创建信息
		BeanUtil.setProperty(obj, "createBy", opUser);
		// createTime holds the UTC-shifted value when usingUtc is on; locTimezone below records
		// which zone applies.
		BeanUtil.setProperty(obj, "createTime", opUTCDate);

		// 记录时区信息
		BeanUtil.setProperty(obj, "locTimezone", usingUtc ? "UTC" : localTZStr);

		// 更新信息 默认与创建信息相同, 可在SysConfig中禁用
		if (SysconfigHelper.needSetUpdateInfoWhenInsert()) {
			BeanUtil.setProperty(obj, "updateBy", opUser);
			BeanUtil.setProperty(obj, "updateTime", opUTCDate);
		}
		// New rows always start as not void, whatever value the caller set.
		BeanUtil.setProperty(obj, "isVoid", 0);

		//是否需要做公司和单位维护
		if (BeanUtil.isPropertyWriteable(obj, "companyCode") && StringUtil.isEmpty(BeanUtil.getProperty(obj, "companyCode"))) {
			// Company and department are filled from the current user only when the entity has a
			// writable property for them and it is still empty; an explicit value is preserved.
			BeanUtil.setProperty(obj, "companyCode", UserHelper.getCompanyCode());
		}
		if (BeanUtil.isPropertyWriteable(obj, "departmentCode") && StringUtil.isEmpty(BeanUtil.getProperty(obj, "departmentCode"))) {
			BeanUtil.setProperty(obj, "departmentCode", UserHelper.getOrgCode());
		}
		// save returns the identifier Hibernate assigned. flush sends the INSERT now, so
		// constraint errors surface inside this call. clear then detaches obj, so later changes to
		// obj are not written automatically.
		Object objRet = session.save(obj);
		session.flush();
		session.clear();
		// 如果是程序在初始化过程中调用此方法，则关闭session连接
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		// Write methods clear the Oracle audit context after their SQL has run, pairing the
		// setAuditCtx done in getSession.
		clearAuditCtx(sessionFactorys);
		return objRet;
	}

	@Override
	public List batchInsert(List objs, String... sessionFactorys) {
		// Returns the saved identifiers in list order. An empty list skips all work and yields an
		// empty list, though the session is still obtained and the audit context is still set and
		// cleared.
		Session session = getSession(sessionFactorys);
		List lstPks = new ArrayList();
		if (ListUtil.isNotEmpty(objs)) {
			String opUser = UserHelper.getUserId();
			Date opDate = new Date();
			// 循环参数数组
			for (int i = 0; i < objs.size(); i++) {
				Object obj = objs.get(i);
				if (StringUtil.isEmpty(BeanUtil.getProperty(obj, "uuid"))) {
					BeanUtil.setProperty(obj, "uuid", UUIDUtil.getUUID());
				}
				// opDate is taken once before the loop, so every row in the batch receives the
				// same create and update instant.
				Date opUTCDate = usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate;
				BeanUtil.setProperty(obj, "createBy", opUser);
				BeanUtil.setProperty(obj, "createTime", opUTCDate);
				// 记录时区信息
				BeanUtil.setProperty(obj, "locTimezone", usingUtc ? "UTC" : localTZStr);
				if (SysconfigHelper.needSetUpdateInfoWhenInsert()) {
					BeanUtil.setProperty(obj, "updateBy", opUser);
					BeanUtil.setProperty(obj, "updateTime", opUTCDate);
				}
				// 插入数据时默认TblVersion
				BeanUtil.setProperty(obj, "tblVersion", UUIDUtil.getUUID());
				BeanUtil.setProperty(obj, "isVoid", 0);

				//是否需要做公司和单位维护
				if (BeanUtil.isPropertyWriteable(obj, "companyCode") && StringUtil.isEmpty(BeanUtil.getProperty(obj, "companyCode"))) {
					BeanUtil.setProperty(obj, "companyCode", UserHelper.getCompanyCode());
				}
				if (BeanUtil.isPropertyWriteable(obj, "departmentCode") && StringUtil.isEmpty(BeanUtil.getProperty(obj, "departmentCode"))) {
					BeanUtil.setProperty(obj, "departmentCode", UserHelper.getOrgCode());
				}
				lstPks.add(session.save(obj));
				// Flushing and clearing every BATCH_COUNT saves keeps the session's first-level
				// cache from growing with the whole list. The flush after the loop writes the
				// remainder.
				if ((i + 1) % BATCH_COUNT == 0) {
					session.flush();
					session.clear();
				}
			}
			session.flush();
			session.clear();
		}

		// 如果是程序在初始化过程中调用此方法，则关闭session连接
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
		return lstPks;
	}

	@Override
	public void update(Object obj, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String opUser = UserHelper.getUserId();
		Date opDate = new Date();
		BeanUtil.setProperty(obj, "updateBy", opUser);
		BeanUtil.setProperty(obj, "updateTime", usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate);

		// merge copies obj's state onto a persistent instance, while obj itself stays detached. No
		// clear follows, so the merged copy stays in the session cache.
		session.merge(obj);
		session.flush();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void batchUpdate(List objs, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		if (ListUtil.isNotEmpty(objs)) {
			String opUser = UserHelper.getUserId();
			Date opDate = new Date();
			// 循环参数数组
			for (int i = 0; i < objs.size(); i++) {
				Object obj = objs.get(i);
				BeanUtil.setProperty(obj, "updateBy", opUser);
				BeanUtil.setProperty(obj, "updateTime", usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate);
				// 修改数据时变更TblVersion
				BeanUtil.setProperty(obj, "tblVersion", UUIDUtil.getUUID());
				session.merge(obj);
				if ((i + 1) % BATCH_COUNT == 0) {
					session.flush();
					session.clear();
				}
			}
			session.flush();
			session.clear();
		}

		// 如果是程序在初始化过程中调用此方法，则关闭session连接
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void invalid(Object obj, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String opUser = UserHelper.getUserId();
		Date opDate = new Date();
		BeanUtil.setProperty(obj, "isVoid", 1);
		BeanUtil.setProperty(obj, "updateBy", opUser);
		BeanUtil.setProperty(obj, "updateTime", usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate);
		// 修改数据时变更TblVersion
		BeanUtil.setProperty(obj, "tblVersion", UUIDUtil.getUUID());
		// saveOrUpdate reattaches a detached obj, or inserts it if Hibernate considers it
		// transient.
		session.saveOrUpdate(obj);
		session.flush();
		session.clear();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void batchInvalid(List objs, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		if (ListUtil.isNotEmpty(objs)) {
			String opUser = UserHelper.getUserId();
			Date opDate = new Date();
			// 循环参数数组
			for (int i = 0; i < objs.size(); i++) {
				Object obj = objs.get(i);
				BeanUtil.setProperty(obj, "isVoid", 1);
				BeanUtil.setProperty(obj, "updateBy", opUser);
				BeanUtil.setProperty(obj, "updateTime", usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate);
				session.saveOrUpdate(obj);
				if ((i + 1) % BATCH_COUNT == 0) {
					session.flush();
					session.clear();
				}
			}
			session.flush();
			session.clear();
		}

		// 如果是程序在初始化过程中调用此方法，则关闭session连接
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void delete(Object obj, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		session.delete(obj);
		session.flush();
		session.clear();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void batchDelete(List objs, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		if (ListUtil.isNotEmpty(objs)) {
			// 循环参数数组
			for (int i = 0; i < objs.size(); i++) {
				Object obj = objs.get(i);
				session.delete(obj);
				if ((i + 1) % BATCH_COUNT == 0) {
					session.flush();
					session.clear();
				}
			}
			session.flush();
			session.clear();
		}

		// 如果是程序在初始化过程中调用此方法，则关闭session连接
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
	}

	@Override
	public void batchDeleteByNativeSQL(Class pojoClass, String strPk, List uuids, boolean isVoid, String... sessionFactorys) {
		// Table name comes from the POJO class mapping and is lower-cased before it goes into the
		// SQL.
		String tableName = BeanUtil.getTableNameByPojoClass(pojoClass).toLowerCase();

		String strSQL;
		List paramList = new ArrayList();
		Date opDate = new Date();
		if(isVoid){
			strSQL = "update " + tableName + " set is_void = 1, update_by = ?, update_time = ? where " + strPk + " in "
									+ "(" + StringUtil.joinForSqlIn(uuids, ",") + ")";
			paramList.add(UserHelper.getUserId());
			paramList.add(usingUtc ? DateUtil.transDateByTz(opDate, TimeZone.getDefault(), TimeZone.getTimeZone("UTC")) : opDate);
		}else{
			strSQL = "delete from " + tableName + " where " + strPk + " in " + "(" + StringUtil.joinForSqlIn(uuids, ",") + ")";
		}

		DAOMeta dao = new DAOMeta(strSQL, paramList, false);
		updateByNativeSQL(dao, sessionFactorys);
	}

	@Override
	public <T> T findByPK(Class<T> clazz, Serializable pk, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		// session.get returns null when no row has this key. This read path does not clear the
		// audit context.
		T retObj = (T) session.get(clazz, pk);
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		return retObj;
	}

	@Override
	public <T> List<T> findByAnyFields(Class<T> clazz, Map<String, Object> conditions, String orderByFields, Integer... splitPage) {
		// Overloads without a factory name use the current session factory from
		// SessionFactoryHelper.
		return findByAnyFields(clazz, conditions, orderByFields, SessionFactoryHelper.getCurrentSessionFactoryName(), splitPage);
	}

	@Override
	public <T> List<T> findByAnyFields(Class<T> clazz, Map<String, Object> conditions, String orderByFields, String sessionFactory, Integer... splitPage) {
		// Map conditions are turned into a QueryCondition list and then share the HQL-building
		// path with the list overload.
		return findByAnyFields(clazz, getQuery(clazz, conditions, orderByFields), sessionFactory, splitPage);
	}

	@Override
	public <T> List<T> findByAnyFields(Class<T> clazz, List<QueryCondition> conditions, String orderByFields, Integer... splitPage) {
		return findByAnyFields(clazz, conditions, orderByFields, SessionFactoryHelper.getCurrentSessionFactoryName(), splitPage);
	}

	@Override
	public <T> List<T> findByAnyFields(Class<T> clazz, List<QueryCondition> conditions, String orderByFields, String sessionFactory, Integer... splitPage) {
		return findByAnyFields(clazz, getQuery(clazz, conditions, orderByFields), sessionFactory, splitPage);
	}

	@Override
	public List<Map<String, Object>> findByNativeSQL(DAOMeta meta, Map<String, Type> scalarMap, Integer... splitPage) {
		return findByNativeSQL(meta, scalarMap, SessionFactoryHelper.getCurrentSessionFactoryName(), splitPage);
	}

	@Override
	public List<Map<String, Object>> findByNativeSQL(DAOMeta meta, Integer... splitPage) {
		return findByNativeSQL(meta, null, SessionFactoryHelper.getCurrentSessionFactoryName(), splitPage);
	}

	@Override
	public List<Map<String, Object>> findByNativeSQL(DAOMeta meta, String sessionFactory, Integer... splitPage) {
		return findByNativeSQL(meta, null, sessionFactory, splitPage);
	}

	@Override
	public List<Map<String, Object>> findByNativeSQL(DAOMeta meta, Map<String, Type> scalarMap, String sessionFactory, Integer... splitPage) {
		Session session = getSession(sessionFactory);
		String strSql = null;
		// 检查查询语句是否合法
		if (meta.isNeedFilter()) {
			// The optional filter output is written back into meta through setStrSql, so the
			// caller's DAOMeta carries the filtered SQL after this call.
			strSql = SQLFilterHelper.runFilter(meta.getStrSql());
		} else {
			strSql = meta.getStrSql();
		}
		meta.setStrSql(strSql);
		List lstParams = meta.getLstParams();
		SQLQuery query = session.createSQLQuery(strSql);
		if (MapUtil.isNotEmpty(scalarMap)) {
			for (String key : scalarMap.keySet()) {
				// Once any scalar is declared, Hibernate returns only the declared columns, typed
				// as given.
				query.addScalar(key, scalarMap.get(key));
			}
		}
		// 绑定查询参数
		if (ListUtil.isNotEmpty(lstParams)) {
			for (int i = 0; i < lstParams.size(); i++) {
				// Parameters are positional and zero-based here, in lstParams order, one per "?"
				// in the SQL.
				query.setParameter(i, lstParams.get(i));
			}
		}
		// 查询有分页情况，开启分页 0-start 1-limit
		if (splitPage != null && splitPage.length == 2) {
			Integer start = splitPage[0];
			Integer limit = splitPage[1];
			if (start != null && limit != null) {
				query.setFirstResult(start);
				query.setMaxResults(limit);
			}
		}
		// 设置返回类型，返回MAP
		List lstRet = query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP).list();

		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		return ListUtil.refactorCamelKey(lstRet);
	}

	@Override
	public Integer findCountByNativeSQL(DAOMeta meta, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String strSql = null;
		// 检查查询语句是否合法
		if (meta.isNeedFilter()) {
			strSql = SQLFilterHelper.runFilter(meta.getStrSql());
		} else {
			strSql = meta.getStrSql();
		}
		meta.setStrSql(strSql);
		List lstParams = meta.getLstParams();
		String dbType = getSessionDBType(sessionFactorys);
		if("sqlserver".equals(dbType)){
			// SQL Server rejects ORDER BY inside a derived table unless TOP or a similar clause is
			// present, so the ordering is stripped first; ordering does not change the count.
			strSql = SqlUtil.removeOrderBy(strSql);
		}
		// 构造分页查询结果总数查询语句
		strSql = "select count(*) as count from ( " + strSql + " ) total";
		Query query = session.createSQLQuery(strSql);
		// 绑定查询参数
		if (ListUtil.isNotEmpty(lstParams)) {
			for (int i = 0; i < lstParams.size(); i++) {
				query.setParameter(i, lstParams.get(i));
			}
		}

		// 设置返回类型，返回MAP
		List lstRet = query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP).list();
		if (!SysconfigHelper.isContainer()) {
			session.flush();
		}
		// A count over a derived table always yields exactly one row, so index 0 is present.
		Map mapItem = (Map) lstRet.get(0);
		mapItem = MapUtil.refactorCamelKey(mapItem);
		// The key is looked up after reshaping, and asInteger converts whatever numeric type the
		// driver returned for count(*).
		Integer count = MathUtil.asInteger(mapItem.get("count"));
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		return count;
	}

	@Override
	public Integer updateByNativeSQL(DAOMeta dao, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String strSql = dao.getStrSql();
		List lstParams = dao.getLstParams();
		Query query = session.createSQLQuery(strSql);

		// 绑定更新参数
		if (ListUtil.isNotEmpty(lstParams)) {
			for (int i = 0; i < lstParams.size(); i++) {
				query.setParameter(i, lstParams.get(i));
			}
		}

		Integer intRet = query.executeUpdate();
		session.flush();
		session.clear();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
		return intRet;
	}

	@Override
	public Integer batchUpdateByNativeSQL(DAOMeta dao, String... sessionFactorys) {
		final Session session = getSession(sessionFactorys);
		final List batchLstParams = dao.getLstParams();
		session.doWork(connection -> {
			if (ListUtil.isNotEmpty(batchLstParams)) {
				try (PreparedStatement stmt = connection.prepareStatement(dao.getStrSql())) {
					for (Object paramObj : batchLstParams) {
						List lstParam = (List) paramObj;
						// JDBC indexes are 1-based, hence j + 1. Dates are bound as SQL DATE, just
						// as in setCallObject.
						for (int j = 0; j < lstParam.size(); j++) {
							Object objItem = lstParam.get(j);
							//如是Date型数据需要转型
							if (objItem instanceof Date) {
								stmt.setDate(j + 1, new java.sql.Date(((Date) objItem).getTime()));
							} else {
								stmt.setObject(j + 1, objItem);
							}
						}
						stmt.addBatch();
					}
					stmt.executeBatch();
				}
			}
		});

		session.flush();
		session.clear();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		clearAuditCtx(sessionFactorys);
		// Returns the number of parameter rows submitted, not the driver's update counts. An empty
		// list prepares no statement and returns 0.
		return batchLstParams.size();
	}

	@Override
	public List<Map<String, Object>> callProc(DAOMeta dao, boolean isNeedRet, String... sessionFactorys) {
		Session session = getSession(sessionFactorys);
		String strSql = dao.getStrSql();
		List lstParams = dao.getLstParams();
		// Nothing separates "Call" from strSql, so strSql must begin with a space, e.g. " p_x(?)"
		// giving "{Call p_x(?)}".
		Query query = session.createSQLQuery("{Call" + strSql + "}");

		// 参数
		if (ListUtil.isNotEmpty(lstParams)) {
			for (int i = 0; i < lstParams.size(); i++) {
				query.setParameter(i, lstParams.get(i));
			}
		}
		List lstRet = new ArrayList();
		// With isNeedRet the rows are listed and their keys reshaped. Otherwise the call is
		// executed and an empty list is returned.
		if (isNeedRet) {
			lstRet = query.list();
		} else {
			query.executeUpdate();
		}
		session.flush();
		session.clear();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		return isNeedRet ? ListUtil.refactorCamelKey(lstRet) : lstRet;
	}

	@Override
	public Object getDataFromProcOrFunc(String callSql, List argsList, RETURN_DATA_TYPE outType, String... sessionFactorys) {
		// Public form keeps skipAudit false, so the audit context is set when the session is
		// obtained and cleared afterwards.
		return getDataFromProcOrFunc(callSql, argsList, outType, false, sessionFactorys);
	}

	@Override
	public void execDDL(String callSql, String... sessionFactorys) {
		// A null argument list takes the executeUpdate branch with no out parameter. skipAudit
		// true means no audit context is set or cleared around the DDL.
		getDataFromProcOrFunc(callSql, null, RETURN_DATA_TYPE.NONE, true, sessionFactorys);
	}

	/**
	 * 执行数据库存储过程和函数
	 * @param callSql 调用语句
	 * @param argsList 参数列表
	 * @param outType 输出类型
	 * @param skipAudit 是否跳过审计，解决存储过程审计循环调用问题
	 * @param sessionFactorys 要获取的SessionFactory名
	 * @return 返回对象
	 */
	private Object getDataFromProcOrFunc(String callSql, List argsList, RETURN_DATA_TYPE outType, boolean skipAudit, String... sessionFactorys) {
		String dbType = SessionFactoryHelper.getDBTypeBySessionFactoryName(SessionFactoryHelper.getSessionFactoryName(sessionFactorys));
		final Object[] resultObj = new Object[1];
		final List<Map> retList = new ArrayList<>();

		Session session = getSession(skipAudit, sessionFactorys);
		session.doWork(connection -> {
			ResultSet rs = null;
			int start = 1;
			try (CallableStatement callableStatement = connection.prepareCall(callSql)) {
				Integer returnType = getReturnType(outType, dbType);
				if (returnType != Types.NULL) {
					// When an out parameter exists it occupies index 1, and arguments shift to
					// start at 2. Example: "{? = call f(?, ?)}" with VARCHAR and args [x, y] binds
					// the out parameter at 1, x at 2 and y at 3.
					callableStatement.registerOutParameter(start++, returnType);
				}
				if (argsList == null) {
					// With no argument list nothing is read back, so the method returns null, or
					// an empty list for CURSOR.
					callableStatement.executeUpdate();
				} else {
					// 参数
					for (int parameterIndex = 0; parameterIndex < argsList.size(); parameterIndex++) {

						Object value = argsList.get(parameterIndex);

						//Objec非基础类型需要转型
						setCallObject(callableStatement, parameterIndex + start, value);
					}
					if (!RETURN_DATA_TYPE.CURSOR.equals(outType)) {
						callableStatement.execute();
						// For NONE the result is null; otherwise the scalar is read from out
						// parameter 1.
						resultObj[0] = RETURN_DATA_TYPE.NONE.equals(outType) ? null : callableStatement.getObject(1);
					} else {
						// Oracle returns the cursor as out parameter 1. Other databases registered
						// no out parameter, so the result set is read directly from executeQuery.
						if ("oracle".equals(dbType)) {
							callableStatement.execute();
							rs = (ResultSet) callableStatement.getObject(1);
						} else {
							rs = callableStatement.executeQuery();
						}

						retList.addAll(getResultFromRS(rs));
					}
				}
			} catch (Exception e) {
				tracer.error(String.format("Error during get date from Oracle Proc or Func [%s].", callSql), e);
				throw new SysException(e);
			} finally {
				if (rs != null) rs.close();
			}
		});
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		if (!skipAudit) {
			clearAuditCtx(sessionFactorys);
		}
		// CURSOR calls return the row maps with reshaped keys; all other types return the single
		// scalar or null.
		return RETURN_DATA_TYPE.CURSOR.equals(outType) ? ListUtil.refactorCamelKey(retList) : resultObj[0];
	}

	/**
	 * 根据查询语句返回映射对象
	 * @param clazz 返回对象类别
	 * @param qObj 查询对象
	 * @param sessionFactory 要获取的SessionFactory名称
	 * @param splitPage 分页设置
	 * @param <T> 返回对象类别
	 * @return 返回List
	 */
	private <T> List<T> findByAnyFields(Class<T> clazz, QueryObject qObj, String sessionFactory, Integer... splitPage) {
		// Runs the HQL built by getQuery with zero-based positional parameters and the same
		// two-value paging rule as findByNativeSQL, returning mapped entities.
		Session session = getSession(sessionFactory);
		Query query = session.createQuery(qObj.getQueryStr());
		List lstParas = qObj.getQueryList();
		if (ListUtil.isNotEmpty(lstParas)) {
			for (int i = 0; i < lstParas.size(); i++) {
				query.setParameter(i, lstParas.get(i));
			}
		}
		//查询有分页情况，开启分页 0-start 1-limit
		if (splitPage != null && splitPage.length == 2) {
			Integer start = splitPage[0];
			Integer limit = splitPage[1];
			if (start != null && limit != null) {
				query.setFirstResult(start);
				query.setMaxResults(limit);
			}
		}
		List lstRet = query.list();
		if (InitServletContextListener.IS_INITING) {
			session.close();
		}
		return lstRet;
	}

	/**
	 * 根据查询条件获取查询对象
	 * @param clazz
	 * @param conditions
	 * @param orderByFields
	 * @return
	 */
	private QueryObject getQuery(Class clazz, List<QueryCondition> conditions, String orderByFields) {
		// Builds HQL from the entity's simple class name. Example: entity Foo declaring isVoid,
		// one condition name = x and order "name" give "from Foo where (isVoid is null or isVoid =
		// 0) and name = ?  order by name" with parameters [x].
		String strSql = "from " + clazz.getSimpleName();
		boolean hasVoid = false;
		try {
			// getDeclaredField sees only fields declared on clazz itself, not inherited ones. When
			// the field is absent, NoSuchFieldException is logged as a warning and no void filter
			// is added.
			Field isvoid = clazz.getDeclaredField("isVoid");
			if (isvoid != null) {
				hasVoid = true;
			}
		} catch (Exception e) {
			tracer.warn(e); //无此字段不做处理
		}
		if (hasVoid) {
			strSql += " where (isVoid is null or isVoid = 0)";
		} else {
			// "1 = 1" lets every appended condition start with " and" whether or not the void
			// filter is present.
			strSql += " where 1 = 1 ";
		}
		QueryObject qObj = getQueryConditions(conditions);
		List lstParas = qObj.getQueryList();
		strSql += qObj.getQueryStr();
		if (StringUtil.isNotEmpty(orderByFields)) {
			// orderByFields is appended verbatim as HQL.
			strSql += " order by " + orderByFields;
		}
		return new QueryObject(strSql, lstParas);

	}

	/**
	 * 根据查询条件获取查询对象
	 * @param clazz
	 * @param conditions
	 * @param orderByFields
	 * @return
	 */
	private QueryObject getQuery(Class clazz, Map<String, Object> conditions, String orderByFields) {
		// Converts the map into QueryConditions via QueryCondition.getConditionsFromMap, then
		// reuses the list overload.
		return getQuery(clazz, QueryCondition.getConditionsFromMap(conditions), orderByFields);

	}

	/**
	 * 将查询条件转换为查询语句
	 * @param conditions
	 * @return
	 */
	private QueryObject getQueryConditions(List<QueryCondition> conditions) {
		// Turns valid conditions into " and ..." fragments plus a parameter list in placeholder
		// order; invalid ones are dropped.
		StringBuilder sb = new StringBuilder();
		List lstParas = new ArrayList();
		conditions.stream().filter(QueryCondition::isValid).forEach(x -> {
			if (x.isNullValue()) {
				// A null-value condition binds no parameter and compares the field with both ''
				// and null using the same operator.
				sb.append(" and (").append(x.getField()).append(" ").append(x.getOperator()).append(" '' or ").append(x.getField()).append(" ").append(x.getOperator()).append(" null)");
			} else if (x.isSingleValue() && !x.getOperator().toLowerCase().contains("in")) {
				sb.append(" and ").append(x.getField()).append(" ").append(x.getOperator()).append(" ? ");
				lstParas.add(x.getValueList().get(0));
			} else {
				sb.append(" and ").append(x.getField()).append(" ").append(x.getOperator());
				sb.append(" (");
				for (Object t : x.getValueList()) {
					sb.append("?,");
					lstParas.add(t);
				}
				// Removes the trailing comma after the last placeholder.
				sb.deleteCharAt(sb.length() - 1);
				sb.append(") ");
			}
		});
		return new QueryObject(sb.toString(), lstParas);
	}

	//----------------------------------------------------  Oracle特定方法 ----------------------------

	/**
	 * 设置Oracle Audit Context信息
	 * 注：该方法仅做内部使用，调用时机为获取Session时
	 */
	private void setAuditCtx(String... sessionFactorys) {
		// When auditing applies, sends five values: user id, menu code, action code, action id and
		// action time in seconds (milliseconds divided by 1000). A null context, or one marked
		// skipAudit, only logs at debug level.
		if (!checkAuditEnv()) return;
		ActionContext ctx = ActionThreadLocal.getInstance().get();
		if ((ctx != null) && !ctx.isSkipAudit()) {
			List paramList = new ArrayList();
			paramList.add(UserHelper.getUserId());
			paramList.add(ctx.getMenuCode());
			paramList.add(ctx.getActionCode());
			paramList.add(ctx.getActionID());
			paramList.add(ctx.getActionTime() / 1000);
			callCtxProc(paramList, sessionFactorys);
		} else {
			tracer.debug("Skip audit for Action: " + ctx);
		}
	}

	/**
	 * 清除Audit Context信息
	 * 注：该方法仅做内部使用，调用时机为执行增、删、改类SQL和存储过程语句后
	 */
	private void clearAuditCtx(String... sessionFactorys) {
		// Makes the same five-slot call as setAuditCtx, with four empty strings and a zero time in
		// place of the action's values.
		if (!checkAuditEnv()) return;
		List paramList = new ArrayList();
		for (int i = 0; i < 4; i++) {
			paramList.add("");
		}
		paramList.add(0);
		callCtxProc(paramList, sessionFactorys);
	}

	/**
	 * 获取SessionFactory对应的数据库类型
	 * @param sessionFactorys SessionFactory名称
	 * @return 数据库类型
	 */
	private String getSessionDBType(String... sessionFactorys) {
		// Resolves the effective factory name the same way getSession does, then maps it to its
		// database type string.
		String sessionFactoryName = SessionFactoryHelper.getSessionFactoryName(sessionFactorys);
		return SessionFactoryHelper.getDBTypeBySessionFactoryName(sessionFactoryName);
	}

	/**
	 * 检查Audit信息设置条件是否满足
	 * @param sessionFactorys SessionFactory名称
	 * @return 是否满足审计设置
	 */
	private boolean checkAuditEnv(String... sessionFactorys) {
		// Only Oracle can return true: auditing must be enabled, a user id must be present, and
		// the database version must be at least 11. Example: "12.2" passes, while "10.2" fails
		// because ComparableVersion orders it below "11".
		String dbType = getSessionDBType(sessionFactorys);
		boolean checkAudit = false;
		switch (dbType) {
			case "oracle":
				checkAudit = SysconfigHelper.isAuditEnabled() && StringUtil.isNotEmpty(UserHelper.getUserId())
								&& new ComparableVersion("11").compareTo(DBHelper.getDbVersion()) <= 0;
				break;
			case "sqlserver":
				break;
			case "mysql":
				break;
			default:
				break;
		}
		return checkAudit;
	}

	/**
	 * 调用设置Audit信息对应的存储过程
	 * @param paramList 参数列表
	 * @param sessionFactorys SessionFactory名称
	 */
	private void callCtxProc(List paramList, String... sessionFactorys) {
		// Only Oracle has a context procedure; for other types strSql stays empty and nothing is
		// called.
		String dbType = getSessionDBType(sessionFactorys);
		String strSql = "";
		switch (dbType) {
			case "oracle":
				strSql = "{call SCDP_AUDIT_PKG.setCtx(?, ?, ?, ?, ?)}";
				break;
			case "sqlserver":

				break;
			case "mysql":

				break;
			default:
				break;
		}
		if (StringUtil.isNotEmpty(strSql)) {
			// Uses NONE, so no out parameter is registered and the five values bind to
			// placeholders 1 to 5. skipAudit true keeps this call from setting or clearing the
			// context again.
			getDataFromProcOrFunc(strSql, paramList, RETURN_DATA_TYPE.NONE, true, sessionFactorys);
		}
	}

}
