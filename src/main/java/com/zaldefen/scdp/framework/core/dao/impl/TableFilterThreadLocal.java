package com.zaldefen.scdp.framework.core.dao.impl;

import com.zaldefen.scdp.framework.core.dao.TableFilter;

import java.util.List;

/**
 * TableFilterThreadLocal provides a singleton thread local variable for holding
 * the record filters of the current thread. The initial value is null.
 */
public class TableFilterThreadLocal extends ThreadLocal<List<TableFilter>> {

	/**
	 * Initialized instance.
	 */
	private static TableFilterThreadLocal instance = new TableFilterThreadLocal();

	/**
	 * Get the Singleton instance of TableFilterThreadLocal.
	 *
	 * @return singleton instance of TableFilterThreadLocal.
	 */
	public static TableFilterThreadLocal getInstance() {
		return TableFilterThreadLocal.instance;
	}

	/**
	 * Set initial value.
	 *
	 * @return null.
	 */
	@Override
	protected List<TableFilter> initialValue() {
		return null;
	}
}
