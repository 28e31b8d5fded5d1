package com.zaldefen.scdp.framework.core.dao.intf;

import com.zaldefen.scdp.framework.core.dao.TableFilter;

import java.util.List;

/**
 * Supplies the row filters added to native queries (Spring bean "loadQueryFilter").
 */
public interface LoadQueryFilterManager {

	/**
	 * Get the table filters to apply to the SQL for the current user.
	 *
	 * @param sql                the query
	 * @param sessionFactoryName the session factory the query runs on
	 * @return the filters; each holds conditions per table with the placeholder
	 *         TableFilter.FILTER_TABLE_ALIAS for the table alias
	 */
	List<TableFilter> getTableFilters(String sql, String sessionFactoryName);
}
