/*
 * Mutable holder that pairs a table name with a bean name, a scheme type, a field name and an
 * untyped filter parameter.
 */
package com.zaldefen.scdp.framework.core.dao;

public class FilterTableMeta {
	private String tableName;
	private String beanName;
	private String schemeType;
	private String fieldName;
	private Object filterParam;
	
	
	public FilterTableMeta() {
		super();
	}
	public FilterTableMeta(String tableName, String beanName) {
		super();
		this.tableName = tableName;
		this.beanName = beanName ;
	}

	/**
	 * Each longer constructor delegates to the next shorter one and adds a single field, so fields
	 * it does not take stay null; filterParam is set only through its setter.
	 */
	public FilterTableMeta(String tableName, String beanName, String schemeType) {
		this(tableName, beanName);
		this.schemeType = schemeType;
	}
	
	public FilterTableMeta(String tableName, String beanName, String schemeType,
			String fieldName) {
		this(tableName, beanName, schemeType);
		this.fieldName = fieldName;
	}
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public String getSchemeType() {
		return schemeType;
	}
	public void setSchemeType(String schemeType) {
		this.schemeType = schemeType;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public Object getFilterParam() {
		return filterParam;
	}
	public void setFilterParam(Object filterParam) {
		this.filterParam = filterParam;
	}
}
