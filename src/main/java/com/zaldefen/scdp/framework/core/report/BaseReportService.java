/*
 * Builds report data for a cache key. It reads the query-condition Map cached under that key and
 * binds the user ID found in it to the current thread. The subclass then turns the Map into row
 * Maps through preperData, and ReportHelper turns those into the final array. BaseReportDto
 * reaches this bean by name and passes the report's queryKey parameter as the key.
 */
package com.zaldefen.scdp.framework.core.report;

import com.zaldefen.scdp.framework.core.actionfacade.UserThreadLocal;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.CacheHelper;
import com.zaldefen.scdp.framework.helper.ReportHelper;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 报表后台数据处理的基类。
 */

@Scope("singleton")
@Service("report-basereportservice")
@Transactional
public abstract class BaseReportService {

    private static ILogTracer tracer = LogTracerFactory.getInstance(BaseReportService.class);

    /**
     * 获取报表的数据。
     *
     * @param key 报表取数条件保留在缓存中的键,该键关联于一个Map
     * @return 报表最终需要展现的二维数据，第一行为列标题。
     */
    public Object[][] getReportData(String key) {
        //从缓存中获取查询条件Map
        tracer.debug("Get query Data from Cache, key: " + key);
        Map queryMap = (Map) CacheHelper.getValue("CACHE_REPORT_QUERY", key, true).getCacheResult();

        // A missing cache entry becomes an empty Map instead of failing here, but that Map holds
        // no user ID, so the check below still throws REPORT_NO_USER.
        if (queryMap == null) {
            tracer.warn(String.format("Can not get query data [key: %s] from cache.", key));
            queryMap = new HashMap();
        }

        //取得提交条件所应用的用户ID
        String userId = (String) queryMap.get(SysconfigHelper.getReportUserParam());
        if (userId == null) {
            tracer.error("Can not get User ID from Query Map. Query key: " + key);
            throw new SysException("REPORT_NO_USER");
        } else {
            // The user ID is set on the thread before preperData runs, so the data the subclass
            // fetches is read as that user.
            UserThreadLocal uc = UserThreadLocal.getInstance();
            uc.set(userId);  //设置成该用户的UserID
        }

        //对取数条件进行最后的配置，如果没有复杂的预处理过程，则该方法可以简化为直接返回
        List<Map<String, Object>> rmap = preperData(queryMap);

        //从报表中获取真实数据

        return ReportHelper.getReportData(rmap);
    }

    /**
     * 对取数条件进行预处理，返回报表计算需要的数据。
     *
     * @param queryMap 通过getReportData()方法传递的查询条件
     * @return 前置处理后的数据列表
     */
    public abstract List<Map<String, Object>> preperData(Map queryMap);
}
