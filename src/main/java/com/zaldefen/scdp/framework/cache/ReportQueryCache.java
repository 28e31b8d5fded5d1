/*
 * Spring singleton cache bean registered as CACHE_REPORT_QUERY and backed by the cacheEhCacheImpl
 * cache type under that same cache name. It inherits all its storage behaviour from BaseCache and
 * produces no values of its own.
 */
package com.zaldefen.scdp.framework.cache;

import com.zaldefen.scdp.framework.core.cache.BaseCache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.dto.CacheType;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("singleton")
@Component("CACHE_REPORT_QUERY")
@CacheType(value = "cacheEhCacheImpl", cacheName = "CACHE_REPORT_QUERY")
public class ReportQueryCache extends BaseCache {
    private static ILogTracer tracer = LogTracerFactory.getInstance(ReportQueryCache.class);


    /**
     * Returns null for every key. Entries in this cache can therefore only come from whatever puts
     * them in through BaseCache.
     */
    @Override
    public Object  getFreshValue(Object cacheKey) {
        return null;
    }
}
