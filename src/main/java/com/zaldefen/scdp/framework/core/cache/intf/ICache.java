/*
 * Declares a named key-value cache: lookup by key or key set, a full map snapshot, picking any
 * value or one matching a predicate, put, remove, clear and size.
 */
package com.zaldefen.scdp.framework.core.cache.intf;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;

public interface ICache {
    void initCache(String name) ;
    Object get(Object key) ;
    Map  getAll(Collection<?> keys) ;
    Map  getAll() ;
    Object getAnyValue() ;
    Object  getAnyValueBy(Predicate predicate) ;
    Object put(Object key, Object value) ;
    Object remove(Object key) ;
    void removeAll(Collection<?> keys)  ;
    void clear() ;
    int  size() ;
}
