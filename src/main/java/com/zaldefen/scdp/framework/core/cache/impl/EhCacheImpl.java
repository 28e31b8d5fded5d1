/*
 * Adapts a named Ehcache cache to the ICache operations. On every call it looks the cache up by
 * cacheTypeName in a shared CacheManager and wraps it in a new BlockingCache decorator. initCache
 * must run first to set the name and to create the cache if it is absent; until then cacheTypeName
 * is null. Most methods catch any exception, log it and return null, zero or an empty map, so
 * callers cannot tell a failure from a miss.
 */
package com.zaldefen.scdp.framework.core.cache.impl;

import com.zaldefen.scdp.framework.core.cache.intf.ICache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.constructs.blocking.BlockingCache;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each requester its own instance, so each one holds its own cacheTypeName
 * while sharing the static CacheManager.
 */
@Scope("prototype")
@Component("cacheEhCacheImpl")
public class EhCacheImpl implements ICache {
    /**
     * tracer日志输出器
     */
    private static ILogTracer tracer = LogTracerFactory.getInstance(EhCacheImpl.class);

    /**
     * EhCache管理器
     */
    private final static CacheManager cacheManager = (CacheManager) BeanFactory.getBean("ehCacheManager");

    /**
     * 当前缓存名称
     */
    private String cacheTypeName;

    /**
     * 初始化缓存,缓存不存在时创建相应的缓存
     *
     * @param cacheTypeName 制定缓存名称，将用此参数创建一个所需要的缓存对象，如果已构建，跳过
     */

    @Override
    public void initCache(String cacheTypeName) {
        try {
            // An empty or null name is ignored, and any earlier name stays in place.
            if (StringUtil.isNotEmpty(cacheTypeName)) {
                this.cacheTypeName = cacheTypeName;
                // Because of the existence check, repeated initCache calls with the same name add
                // the cache only once.
                if (!cacheManager.cacheExists(cacheTypeName)) {
                    cacheManager.addCache(cacheTypeName);
                    tracer.debug(String.format("Add ehCache [%s].",cacheTypeName));
                }
            }
        } catch (Exception e) {
            tracer.error(e);
        }
    }

    /**
     * 读取单值
     *
     * @param key 入参
     * @return 出参
     */

    @Override
    public Object get(Object key) {
        Object objValue = null;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            Element element = cache.get(key);
            if (element != null) {
                objValue = element.getObjectValue();
            } else {
                // On a miss, BlockingCache leaves the key locked for this thread until a put.
                // Putting a null-valued element releases it; BlockingCache then removes the key
                // instead of storing the element, so later gets miss again.
                cache.put(new Element(key, null));
            }
        } catch (Exception e) {
            // Any failure during the read leaves objValue null, so it looks like a miss.
            tracer.error(e);
        }
        return objValue;
    }

    /**
     * 读取缓存列表中的任意一个值
     *
     * @return 出参
     */

    @Override
    public Object getAnyValue() {
        Object objValue = null;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // The size check avoids calling next on an empty key iterator, which would throw
            // NoSuchElementException.
            if (cache.getSize() > 0) {
                Element element = cache.get(cache.getKeys().iterator().next());
                // An element can be gone by the time it is read, for example after expiry, and
                // then null is returned.
                if (element != null) {
                    objValue = element.getObjectValue();
                }
            }
        } catch (Exception e) {
            tracer.error(e);
        }
        return objValue;
    }

    /**
     * 查找返回满足条件的value
     *
     * @param finder value断言
     * @return value
     */

    @Override
    public Object getAnyValueBy(Predicate finder) {
        Object objValue = null;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // Null-valued elements reach the predicate as null values. A key removed after getKeys
            // comes back without an element and is skipped.
            objValue = cache.getAll(cache.getKeys()).values().stream().filter(Objects::nonNull).map(Element::getObjectValue).filter(finder).findFirst().orElse(null);
        } catch (Exception e) {
            tracer.error(e);
        }
        return objValue;
    }

    /**
     * 读取缓存列表
     *
     * @return 出参
     */

    @Override
    public Map getAll() {
        // Unlike the other methods, this call is outside a try block, so an exception while
        // looking up the cache or its keys reaches the caller.
        return getAll(cacheManager.getEhcache(cacheTypeName).getKeys());
    }

    /**
     * 读取缓存列表
     *
     * @return 出参
     */

    @Override
    public Map getAll(Collection<?> keys) {
        Map retMap = new HashMap();
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // Keys without an element (not cached, expired or removed) are left out of the map.
            retMap = cache.getAll(keys).entrySet().stream().filter(entry -> entry.getValue() != null).collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getObjectValue()));
        } catch (Exception e) {
            tracer.error(e);
        }
        return retMap;
    }

    /**
     * @param key   入参
     * @param value 传入值
     * @return 出参
     */

    @Override
    public Object put(Object key, Object value) {
        Object objValue = null;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            Element element = new Element(key, value);
            cache.put(element);
            // The returned value is the one just stored, not the previous value, and it is null if
            // the put failed.
            objValue = value;
        } catch (Exception e) {
            tracer.error(e);
        }
        return objValue;
    }

    /**
     * 删除缓存项
     *
     * @param key 入参
     * @return 出参
     */

    @Override
    public Object remove(Object key) {
        Object objValue = null;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // The element is read before removal only so the removed value can be returned; a
            // missing key returns null.
            Element element = cache.get(key);
            if (element != null) {
                objValue = element.getObjectValue();
            }
            cache.remove(key);
        } catch (Exception e) {
            tracer.error(e);
        }
        return objValue;
    }

    /**
     * 批量删除
     *
     * @param keys 主键List
     */

    @Override
    public void removeAll(Collection<?> keys) {
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            cache.removeAll(keys);
        } catch (Exception e) {
            tracer.error(e);
        }
    }

    /**
     * 清空缓存
     */

    @Override
    public void clear() {
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // Empties only this named cache, and the cache itself stays registered with the
            // manager.
            cache.removeAll();
        } catch (Exception e) {
            tracer.error(e);
        }
    }

    /**
     * @return 出参
     */

    @Override
    public int size() {
        int size = 0;
        try {
            BlockingCache cache = new BlockingCache(cacheManager.getEhcache(cacheTypeName));
            // A failure gives zero, the same as an empty cache.
            size = cache.getSize();
        } catch (Exception e) {
            tracer.error(e);
        }
        return size;
    }

}
