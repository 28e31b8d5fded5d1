/*
 * Spring singleton cache bean named CACHE_TABLE_NAME that extends BaseCache. It relies on the base
 * class for storage and computes no values itself.
 */
package com.zaldefen.scdp.framework.cache;

import com.zaldefen.scdp.framework.core.cache.BaseCache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("singleton")
@Component("CACHE_TABLE_NAME")
public class TableNameCache extends BaseCache {
    private static ILogTracer tracer = LogTracerFactory.getInstance(TableNameCache.class);


    /**
     * Returns null for every key, so this class produces nothing on a miss.
     */
    @Override
    public Object getFreshValue(Object cacheKey) {
        return null;
    }
}
