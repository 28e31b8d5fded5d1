/*
 * Routes cache work through a bean looked up by name: each static method fetches the ICacheable
 * bean, asks it to turn the caller's key into a string key and to supply its ICache, then acts on
 * that cache. Reads depend on SysconfigHelper.isProductMode: outside product mode the getValue
 * methods go straight to getFreshValue, and the getAnyValue methods return null unless forced. No
 * state is shared besides the logger, and every call repeats the bean lookup.
 */
package com.zaldefen.scdp.framework.helper;

import com.zaldefen.scdp.framework.bo.CacheResult;
import com.zaldefen.scdp.framework.core.cache.intf.ICache;
import com.zaldefen.scdp.framework.core.cache.intf.ICacheable;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.util.MapUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 缓存帮助类.
 */
public class CacheHelper {

    /** 跟踪器日志. */
    private static ILogTracer tracer = LogTracerFactory.getInstance(CacheHelper.class);

    /**
     * 给缓存添加键值.
     *
     * @param cacheName  String bean的名称,bean 对应实现了ICacheable接口
     * @param cacheKey   Object 参数的键
     * @param cacheValue Object 添加缓存对象数据
     */
    public static void setValue(String cacheName, Object cacheKey, Object cacheValue) {
        // The cast throws ClassCastException if the named bean does not implement ICacheable.
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        // Keys always pass through the bean's getCacheKey, so the same logical key maps to the
        // same string entry in set, get and remove.
        String strCacheKey = cacheable.getCacheKey(cacheKey);
        ICache cache = cacheable.getCacheImpl();
        cache.put(strCacheKey, cacheValue);
        // The log shows the caller's original key, not the converted string key.
        tracer.debug("<Key:" + cacheKey + " Value:" + cacheValue + "> add in cache： " + cacheName);
    }
    
    /**
     * 给缓存添加一组键值.
     *
     * @param cacheName  String bean的名称,bean 对应实现了ICacheable接口
     * @param cacheValue Map 添加缓存对象数据
     */
    @SuppressWarnings({"rawtypes" })
	public static void setValues(String cacheName, Map cacheValue) {
		// An empty map writes nothing; each entry goes through setValue, so the bean lookup and
		// key conversion repeat per entry.
		if (MapUtil.isNotEmpty(cacheValue)) {
			Set keySet = cacheValue.keySet();
			for (Object cacheKey : keySet) {
				setValue(cacheName, cacheKey, cacheValue.get(cacheKey));
			}
		}
    }


    /**
     * 根据参数从缓存取对象数据.
     *
     * @param cacheName String 获得bean 对应实现了ICacheable接口
     * @param cacheKey  Object 参数的键
     * @return Object 根据键获得的业务对象
     */
    public static Object getValue(String cacheName, Object cacheKey) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        String strCacheKey = cacheable.getCacheKey(cacheKey);
        ICache cache = cacheable.getCacheImpl();
        Object retObj = null;
        // Outside product mode the cache is neither read nor filled.
        if (!SysconfigHelper.isProductMode()) {
            //如果非产品模式 不走缓存 直接返回源数据
            retObj = cacheable.getFreshValue(cacheKey);
        } else {
            retObj = cache.get(strCacheKey);
            // The hit test uses StringUtil.isNotEmpty, so a cached value that test treats as empty
            // counts as a miss and is reloaded from the source.
            if (StringUtil.isNotEmpty(retObj)) {
                //缓存中存在
                tracer.debug("<Key:" + cacheKey + " Value:" + retObj + "> get from cache： " + cacheName);
            } else {
                //缓存中不存在
                retObj = cacheable.getFreshValue(cacheKey);
                // A null fresh value is not stored, so every later call for that key reloads it
                // again.
                if (retObj != null) {
                    cache.put(strCacheKey, retObj);
                }
            }

        }
        return retObj;
    }


    /**
     * 取得缓存中所有的对象数据.
     *
     * @param cacheName  String 获得bean 对应实现了ICacheable接口
     * @param keysParams Collection 只传一个时按这些键取数据
     */
    @SuppressWarnings({"unchecked"})
    public static Map getAll(String cacheName, Collection<?>... keysParams) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // Exactly one collection selects converted keys, e.g. getAll(name, List.of(1, 2)) reads
        // two entries; no collection, or two or more, returns the whole cache. No product-mode
        // check applies here.
        Map retObj = keysParams.length == 1 ? cache.getAll(keysParams[0].stream().map(cacheable::getCacheKey).collect(Collectors.toList())) : cache.getAll();
        if (retObj != null && retObj.size() > 0) {
            //缓存中存在
            tracer.debug(retObj.size() + " entries get from cache： " + cacheName);
        }
        return retObj;
    }

    /**
     * 获得缓存中任意一条数据
     *
     * @param cacheName  String 获得bean 对应实现了ICacheable接口
     * @param forceCache boolean 是否强制走缓存
     */
    public static Object getAnyValue(String cacheName, boolean... forceCache) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // Forcing counts only when exactly one flag is passed and it is true; getAnyValue(name,
        // true, true) does not force.
        boolean forceCa = (forceCache.length == 1 && forceCache[0] == true);
        Object retObj = null;
        if (SysconfigHelper.isProductMode() || forceCa) {
            // There is no fresh-load fallback: a miss returns whatever the cache gives back.
            retObj = cache.getAnyValue();
            if (StringUtil.isNotEmpty(retObj)) {
                //缓存中存在
                tracer.debug("<Any Value:" + retObj + "> get from cache： " + cacheName);
            }
        }
        return retObj;
    }

    /**
     * 根据查找器,从缓存中查找数据.
     *
     * @param cacheName  String 获得bean 对应实现了ICacheable接口
     * @param finder     Predicate 缓存查找器
     * @param forceCache boolean 是否强制走缓存
     * @return Object 返回找到的对象
     */
    public static Object getAnyValueBy(String cacheName, Predicate finder, boolean... forceCache) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        boolean forceCa = (forceCache.length == 1 && forceCache[0] == true);
        Object retObj = null;
        if (SysconfigHelper.isProductMode() || forceCa) {
            // The predicate is handed to the cache unchanged and is applied to the cached values
            // there.
            retObj = cache.getAnyValueBy(finder);
            if (StringUtil.isNotEmpty(retObj)) {
                //缓存中存在
                tracer.debug("<Any Value:" + retObj + "> get from cache： " + cacheName);
            }
        }
        return retObj;
    }

    /**
     * 根据缓存名和缓存Key,获得缓存结果.
     *
     * @param cacheName  String 获得bean 对应实现了ICacheable接口
     * @param cacheKey   Object 参数的键
     * @param forceCache boolean 是否强制走缓存
     * @return CacheResult 缓存数据对象
     */
    public static CacheResult getValue(String cacheName, Object cacheKey, boolean... forceCache) {
        // A call with only a name and key binds to the Object-returning getValue, since Java
        // prefers the non-varargs overload; this one runs only when at least one flag is passed.
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        String strCacheKey = cacheable.getCacheKey(cacheKey);
        ICache cache = cacheable.getCacheImpl();
        Object retObj = null;
        boolean isFresh = false;

        boolean forceCa = (forceCache.length == 1 && forceCache[0] == true);
        if (SysconfigHelper.isProductMode() || forceCa) {
            retObj = cache.get(strCacheKey);
            if (StringUtil.isNotEmpty(retObj)) {
                //缓存中存在
                tracer.debug("<Key:" + cacheKey + " Value:" + retObj + "> get from cache： " + cacheName);
            } else {
                //缓存中不存在
                retObj = cacheable.getFreshValue(cacheKey);
                // Here the fresh value is stored without a null check, unlike the other getValue.
                cache.put(strCacheKey, retObj);
                isFresh = true;
            }
        } else {
            retObj = cacheable.getFreshValue(cacheKey);
            // isFresh ends up true whenever the value came from getFreshValue rather than from the
            // cache.
            isFresh = true;
        }
        return new CacheResult(retObj, isFresh);
    }

    /**
     * 根据参数缓存Name 和缓存Key 删除指定缓存对象.
     *
     * @param cacheName String 缓存Bean 的名称
     * @param cacheKey  Object 参数的键
     */
    public static void remove(String cacheName, Object cacheKey) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // The key is converted the same way as in setValue so the right entry is removed.
        cache.remove(cacheable.getCacheKey(cacheKey));
    }

    /**
     * 根据参数缓存Name 和缓存Key集合 删除指定缓存对象.
     *
     * @param cacheName  String 缓存Bean 的名称
     * @param cacheKeys Collection参数的键
     */
    public static void removeAll(String cacheName, Collection<?> cacheKeys) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // Each key is converted before the batch removal; an empty collection yields an empty key
        // list.
        cache.removeAll(cacheKeys.stream().map(cacheable::getCacheKey).collect(Collectors.toList()));
    }

    /**
     * 清除缓存中的所有对象.
     *
     * @param cacheName String 缓存Bean 的名称
     */
    public static void clear(String cacheName) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // Empties the bean's whole cache regardless of product mode.
        cache.clear();
    }

    /**
     * 取缓存中的Size.
     *
     * @param cacheName String 缓存Bean 的名称
     */
    public static int getSize(String cacheName) {
        ICacheable cacheable = (ICacheable) BeanFactory.getBean(cacheName);
        ICache cache = cacheable.getCacheImpl();
        // Reports the cache's own count, also outside product mode, where reads bypass the cache.
        return cache.size();
    }
}
