/*
 * Maps upper-cased table names to lists of SQL conditions, so lookups ignore the case of the table
 * token. getFilterSql joins a table's conditions with "and" and replaces the alias placeholder:
 * "^FILTER_TABLE_ALIAS^.org = 1" for emp with alias e gives "e.org = 1".
 */
package com.zaldefen.scdp.framework.core.dao;

import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表的过滤条件
 * 
 */
@SuppressWarnings("serial")
public class TableFilter extends HashMap {
    public static final String FILTER_TABLE_ALIAS = "^FILTER_TABLE_ALIAS^";

    public void addFilter(String filter, String... tables) {
        // Empty conditions are dropped; the same condition added twice is kept twice, and one
        // condition may be registered for several tables.
        if (StringUtil.isEmpty(filter))
            return;
        for (int i = 0; i < tables.length; i++) {
            String table = tables[i].toUpperCase();
            List filters;
            if (containsKey(table)) {
                filters = (List) get(table);
                filters.add(filter);
            } else {
                List newFilters = new ArrayList(1);
                newFilters.add(filter);
                put(table, newFilters);
            }
        }
    }

    public boolean isFilterTable(String table) {
        return containsKey(table.toUpperCase());
    }

    public String getFilterSql(String table, String alias) {
        List l = (List) get(table.toUpperCase());
        // An unknown table or one without conditions yields an empty string.
        if (l == null || l.isEmpty())
            return "";
        String sql = StringUtil.joinList(l, " and  ");
        return StringUtil.replaceAll(sql, FILTER_TABLE_ALIAS, alias);
    }
}
