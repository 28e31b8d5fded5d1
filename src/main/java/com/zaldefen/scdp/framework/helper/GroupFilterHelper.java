/*
 * Restricts query results to the current user's groups on menus that have data group types
 * configured. initFilterCache loads menu code to group-type code lists into the shared cache held
 * by InitServletContextListener. processGroupFilter reads that cache and the user's USER_GROUP
 * extra info to wrap the SQL in IN conditions. Until the cache is filled, getFilter returns an
 * empty list and the SQL passes through unchanged.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.core.dao.DAOMeta;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.persistence.PersistenceFactory;
import com.zaldefen.scdp.framework.listener.InitServletContextListener;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupFilterHelper {
	private static ILogTracer tracer = LogTracerFactory.getInstance(GroupFilterHelper.class);
	private static final String UG_TYPE_FOR_DATA = "UG_TYPE_FOR_DATA";

	public static void initFilterCache() {
		// Built locally and then merged with putAll, so existing cache entries are added to or
		// replaced but never cleared.
		Map<String, List> filterMap = new ConcurrentHashMap<String, List>();
		String strSql = "SELECT sm.Menu_Code, sc.sys_code FROM SCDP_MENU sm " + "INNER JOIN SCDP_MODULE_GROUPTYPE smg ON smg.menu_uuid = sm.uuid "
				+ "INNER JOIN SCDP_CODE sc ON smg.grouptype_uuid = sc.uuid AND sc.code_type = 'UG_TYPE_FOR_DATA'";
		DAOMeta dao = new DAOMeta(strSql);
		List<Map<String, Object>> retList = PersistenceFactory.getInstance().findByNativeSQL(dao);
		retList.stream().forEach(x -> {
			String key = x.get("menuCode").toString();
			String value = x.get("sysCode").toString();
			// Groups rows by menu code, e.g. rows (M1, A) and (M1, B) give M1 → [A, B].
			if (!filterMap.containsKey(key))
				filterMap.put(key, new ArrayList<>());
			filterMap.get(key).add(value);
		});

		InitServletContextListener.MODULE_GROUP_FILTER_CACHE.putAll(filterMap);
	}

	public static List getFilter(String menuCode) {
		// Unknown menu codes get a new empty list.
		return InitServletContextListener.MODULE_GROUP_FILTER_CACHE.containsKey(menuCode) ? (List) InitServletContextListener.MODULE_GROUP_FILTER_CACHE.get(menuCode)
				: new ArrayList();
	}

	public static String processGroupFilter(String querySql,String menuCode) {
		if(StringUtil.isEmpty(menuCode))
			return querySql;
		
		List<String> menuFilerList = getFilter(menuCode);
		Map<String, List> userGroupMap = (Map<String, List>) UserHelper.getExtraInfoByKey("USER_GROUP");
		// No filtering applies when the user has no groups or the menu has no configured group
		// type.
		if (userGroupMap == null || userGroupMap.size() <= 0 || menuFilerList.size() <= 0)
			return querySql;

		// Wrapping the query as a subquery applies the conditions to its output columns, so each
		// group key must name a column of querySql; "1 = 1" lets every condition begin with AND.
		StringBuilder sb = new StringBuilder("SELECT * FROM ( " + querySql + " ) t_group WHERE 1 = 1 ");
		userGroupMap.entrySet().stream().filter(x -> menuFilerList.contains(x.getKey())).forEach(x -> {
			sb.append(String.format(" AND %s in (", x.getKey()));
			x.getValue().stream().forEach(y -> sb.append(String.format("'%s', ", y.toString().replace("'", "''"))));
			// Removes the comma left after the last value, e.g. "in ('a', 'b', " becomes "in ('a',
			// 'b' " before the closing parenthesis.
			sb.deleteCharAt(sb.length() - 2);
			sb.append(")");
		});		
		return sb.toString();
	}

}
