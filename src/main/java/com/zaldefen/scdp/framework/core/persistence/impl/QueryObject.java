/*
 * Holds a filter condition string together with its list of parameter values as a mutable pair,
 * visible only inside its package, with no checks on either field.
 */
package com.zaldefen.scdp.framework.core.persistence.impl;

import java.util.List;

/**
 * @Title: QueryObject.java
 * @Description: 记录条件查询类
 * 
 */
class QueryObject {

	/**
	 * @Fields queryStr：过滤条件字符串
	 */
	private String queryStr;

	/**
	 * @Fields queryList: 参数列表
	 */
	private List queryList;

	/**
	 * @Description 构造方法
	 */
	public QueryObject( String queryStr, List queryList ) {

		this.queryStr = queryStr;
		this.queryList = queryList;
	}

	public String getQueryStr() {

		return queryStr;
	}

	public void setQueryStr( String queryStr ) {

		this.queryStr = queryStr;
	}

	public List getQueryList() {

		return queryList;
	}

	public void setQueryList( List queryList ) {

		this.queryList = queryList;
	}
}
