/*
 * Declares the cache a source uses, how keys map to cache keys, and a per-key value loader.
 */
package com.zaldefen.scdp.framework.core.cache.intf;

public interface ICacheable {
    ICache getCacheImpl() ;
    String getCacheKey(Object key) ;
    Object getFreshValue(Object key) ;
}
