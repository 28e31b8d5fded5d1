/*
 * Holds an SQL string, its parameter list and a needFilter flag whose default comes from system
 * configuration.
 */
package com.zaldefen.scdp.framework.core.dao;

import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.util.List;

public class DAOMeta {
    private static boolean defaultNeedFilter = true;

    static {
        // Runs once when the class loads, so the initializer value true is always replaced and
        // every instance created afterwards starts from the configured value.
        defaultNeedFilter = SysconfigHelper.getDaoMetaNeedFilter();
    }

    private String strSql;
    private List lstParams;
    /**
     * Copied into each instance at construction; only the four-argument constructor or
     * setNeedFilter changes it afterwards.
     */
    private boolean needFilter = defaultNeedFilter; //默认启用过滤

    public DAOMeta() {

    }

    public DAOMeta(String strSql) {
        this.strSql = strSql;
    }

    public DAOMeta(String strSql, List lstParams) {
        this.strSql = strSql;
        this.lstParams = lstParams;
    }

    public DAOMeta(String strSql, List lstParams, boolean needFilter) {
        this.strSql = strSql;
        this.lstParams = lstParams;
        this.needFilter = needFilter;
    }

    public String getStrSql() {
        return strSql;
    }

    public void setStrSql(String strSql) {
        this.strSql = strSql;
    }

    public List getLstParams() {
        return lstParams;
    }

    public void setLstParams(List lstParams) {
        this.lstParams = lstParams;
    }

    public boolean isNeedFilter() {
        return needFilter;
    }

    public void setNeedFilter(boolean needFilter) {
        this.needFilter = needFilter;
    }
}
