/*
 * Spring singleton cache bean named CACHE_USER_AGENT, backed by cacheEhCacheImpl. It parses raw
 * User-Agent header strings into UserAgent objects, so the same string is not parsed again for
 * each request.
 */
package com.zaldefen.scdp.framework.cache;

import com.zaldefen.scdp.framework.core.cache.BaseCache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.dto.CacheType;

import eu.bitwalker.useragentutils.UserAgent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("singleton")
@Component("CACHE_USER_AGENT")
@CacheType("cacheEhCacheImpl")
public class UserAgentCache extends BaseCache {
    private static ILogTracer tracer = LogTracerFactory.getInstance(UserAgentCache.class);


    @Override
    public Object getFreshValue(Object cacheKey) {
        // The cast sits outside the try block. A key that is not a String throws
        // ClassCastException to the caller instead of being logged.
        String uaStr = (String)cacheKey;
        try{
            return (UserAgent.parseUserAgentString(uaStr));
        }catch(Exception e){
            // Parse failures are logged as warnings with the offending string, and the method then
            // returns null.
            tracer.warn(String.format("Error parse User-agent [%s]", uaStr), e);
        }
        return null;
    }
}
