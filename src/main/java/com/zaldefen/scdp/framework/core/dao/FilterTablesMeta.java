/*
 * Serializable holder describing several tables at once: arrays of table names, scheme types and
 * field names alongside one bean name, one filter parameter and an isRegex value.
 */
package com.zaldefen.scdp.framework.core.dao;

import java.io.Serializable;

public class FilterTablesMeta implements Serializable{

	private String[] tableNameArray;
	private String[] schemeTypeArray;
	private String[] fieldNameArray;
	private String beanName;
	/**
	 * Java serialization of this object also requires whatever object is stored here to be
	 * serializable.
	 */
	private Object filterParam;
	/**
	 * A boxed Integer, so it is null until set.
	 */
	private Integer isRegex;
	
	public String[] getTableNameArray() {
		return tableNameArray;
	}
	public void setTableNameArray(String[] tableNameArray) {
		this.tableNameArray = tableNameArray;
	}
	public String[] getSchemeTypeArray() {
		return schemeTypeArray;
	}
	public void setSchemeTypeArray(String[] schemeTypeArray) {
		this.schemeTypeArray = schemeTypeArray;
	}
	public String[] getFieldNameArray() {
		return fieldNameArray;
	}
	public void setFieldNameArray(String[] fieldNameArray) {
		this.fieldNameArray = fieldNameArray;
	}
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public Object getFilterParam() {
		return filterParam;
	}
	public void setFilterParam(Object filterParam) {
		this.filterParam = filterParam;
	}
	public Integer getIsRegex() {
		return isRegex;
	}
	public void setIsRegex(Integer isRegex) {
		this.isRegex = isRegex;
	}
}
