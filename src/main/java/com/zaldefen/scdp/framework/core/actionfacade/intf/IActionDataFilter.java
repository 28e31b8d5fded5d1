/*
 * Declares a per-action data filter whose default methods only log an info line naming the action;
 * the default filterFields then hands the map back unchanged.
 */
package com.zaldefen.scdp.framework.core.actionfacade.intf;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;

import java.util.Map;

/**
 * Action数据过滤器接口
 */
public interface IActionDataFilter {

    /**
     * 加载数据过滤器
     *
     * @param actionName Action名称
     */
    default void loadRecordFilters(String actionName) {
        LogTracerFactory.getInstance(IActionDataFilter.class).info(String.format("Default record filter for Action [%s]", actionName));
    }

    /**
     * 过滤数据
     *
     * @param actionName Action名称
     * @param dataMap    待过滤的数据
     * @return 过滤完毕的数据
     */
    default Map filterFields(String actionName, Map dataMap) {
        LogTracerFactory.getInstance(IActionDataFilter.class).info(String.format("Default fields filter for Action [%s]", actionName));
        // The same instance is returned, so a null map stays null.
        return dataMap;
    }
}
