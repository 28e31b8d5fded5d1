package com.zaldefen.scdp.framework;

import com.zaldefen.scdp.framework.core.dao.TableFilter;
import com.zaldefen.scdp.framework.core.dao.intf.LoadQueryFilterManager;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The application's row filter bean as an application supplies it. It returns no filters unless
 * a test sets one, and then only for the queries of that filter's table.
 */
@Component("loadQueryFilter")
public class TestQueryFilter implements LoadQueryFilterManager {

	private static volatile TableFilter filter;

	/** Sets the filter the following queries get (null: none again). */
	public static void setFilter(TableFilter tableFilter) {
		filter = tableFilter;
	}

	@Override
	public List<TableFilter> getTableFilters(String sql, String sessionFactoryName) {
		TableFilter current = filter;
		for (Object table : current == null ? Collections.emptySet() : current.keySet()) {
			if (sql.toUpperCase().contains(table.toString())) {
				return Collections.singletonList(current);
			}
		}
		return Collections.emptyList();
	}
}
