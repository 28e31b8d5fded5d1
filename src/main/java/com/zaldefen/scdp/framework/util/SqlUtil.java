package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;

/**
 * @name :SqlUtil
 * @package :com.zaldefen.scdp.framework.util
 * @description :SQL工具类
 */
public class SqlUtil {
	private static ILogTracer tracer = LogTracerFactory.getInstance(SqlUtil.class);

	/**
	 * @Description : 移除sql的order by 子句
	 * @method : removeOrderBy
	 * @param : sql
	 * @return : java.lang.String
	 **/
	public static String removeOrderBy(String sql) {
		Statement stmt = null;
		try {
			// Any failure, including a non-SELECT statement failing the cast, falls through to
			// return the input unchanged.
			stmt = CCJSqlParserUtil.parse(StringUtil.replacefullWidthSpace(sql));
			Select select = (Select) stmt;
			// 只处理 selectBody 是 PlainSelect类型的情况
			SelectBody selectBody = select.getSelectBody();
			// Only a plain SELECT loses its ORDER BY. Unions and other bodies keep it.
			if (selectBody instanceof PlainSelect) {
				if (((PlainSelect) selectBody).getOrderByElements() != null) {
					((PlainSelect) selectBody).setOrderByElements(null);
				}
			}
			// Returns the parser's re-rendered SQL, so the text can differ from the input even
			// when there was no ORDER BY.
			return select.toString();
		} catch (Throwable ex) {
			tracer.debug("Error during process sqlstr:", ex);
		}
		return sql;
	}

	/**
	 * @param : isUtc
	 * @Description : 获取当前时间 sql
	 * @method : getCurrentDateSql
	 * @return : java.lang.String
	 **/
	public static String getCurrentDateSql(boolean isUtc) {
		return getCurrentDateSql(isUtc, "oracle");
	}

	public static String getCurrentDateSql(String dbType) {
		return getCurrentDateSql(true, dbType);
	}

	/**
	 * @Description : 获取当前时间 sql
	 * @method : getCurrentDateSql
	 * @param : isUtc
	 * @param : dbType
	 * @return : java.lang.String
	 **/
	public static String getCurrentDateSql(boolean isUtc, String dbType) {
		// Matching ignores case, a null dbType throws, and an unsupported type yields an empty
		// string.
		switch (dbType.toLowerCase()) {
		case "oracle":
			return isUtc ? "sys_extract_utc(systimestamp)" : "systimestamp";
		case "sqlserver":
			return isUtc ? "SYSUTCDATETIME()" : "SYSDATETIME()";
		case "mysql":
			return isUtc ? "UTC_TIMESTAMP()" : "CURRENT_TIMESTAMP()";
		}
		return "";
	}
}
