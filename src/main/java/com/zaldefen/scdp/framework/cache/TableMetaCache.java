/*
 * Spring singleton cache bean named CACHE_TABLE_META, backed by cacheEhCacheImpl. It loads table
 * metadata from the database through DBHelper, using the key's string form as the table name.
 */
package com.zaldefen.scdp.framework.cache;

import com.zaldefen.scdp.framework.core.cache.BaseCache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.dto.CacheType;
import com.zaldefen.scdp.framework.helper.DBHelper;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("singleton")
@Component("CACHE_TABLE_META")
@CacheType("cacheEhCacheImpl")
public class TableMetaCache extends BaseCache {
    private static ILogTracer tracer = LogTracerFactory.getInstance(TableMetaCache.class);


    @Override
    public Object getFreshValue(Object cacheKey) {
        try {
            // The key is turned into a string before the lookup. A null key makes toString throw,
            // and that error is caught below like any other.
            return DBHelper.getTableMetaFromDB(cacheKey.toString());
        } catch (Exception e) {
            // Any failure, including a database error, is logged, and null is returned in place of
            // metadata.
            tracer.error(e);
        }
        return null;
    }
}
