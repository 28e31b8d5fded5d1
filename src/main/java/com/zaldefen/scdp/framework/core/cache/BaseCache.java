/*
 * Lets a subclass expose a named cache backed by a pluggable ICache bean, which is resolved lazily
 * on the first getCacheImpl call. The subclass supplies getFreshValue and may rewrite getCacheKey.
 * init takes the backing bean from the CacheType annotation and falls back to the bean named
 * cacheImpl. It names the cache from the Component value unless CacheType.cacheName overrides it.
 */
package com.zaldefen.scdp.framework.core.cache;

import com.zaldefen.scdp.framework.core.cache.intf.ICache;
import com.zaldefen.scdp.framework.core.cache.intf.ICacheable;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.core.spring.BeanFactory;
import com.zaldefen.scdp.framework.dto.CacheType;
import com.zaldefen.scdp.framework.util.StringUtil;

import org.springframework.stereotype.Component;

/**
 * 缓存抽象类，缓存任何数据之前，首先继承此抽象类，然后重载 object getFreshValue(Object key) 方法，根据给定的key取出该缓存的数据
 */
public abstract class BaseCache implements ICacheable {
    private static final ILogTracer tracer = LogTracerFactory.getInstance(BaseCache.class);

    /**
     * 缓存的Bean,BaseCache通过将所有Bean委托给cacheImpl达到兼容不同缓存实现的目的,cacheImpl可配置,为实现ICache接口的bean名称
     *
     * @see com.zaldefen.scdp.framework.core.cache.intf.ICache
     * @see com.zaldefen.scdp.framework.core.cache.impl.LocalCacheImpl
     * @see com.zaldefen.scdp.framework.core.cache.impl.EhCacheImpl
     * @see com.zaldefen.scdp.framework.dto.CacheType
     * @see #getCacheImpl()
     * @see #setCacheImpl(ICache)
     */
    private ICache cacheImpl;

    /**
     * 内部同步锁
     */
    private final Object syncObj = new Object();

    /**
     * 获取缓存实现，用于操作具体的缓存实现
     *
     * @return ICache Bean
     */
    @Override
    public ICache getCacheImpl() {
        // The lock keeps two threads from both running init and creating two backing beans for one
        // cache.
        synchronized (syncObj) {
            if (cacheImpl == null) {
                init();
            }
        }
        return cacheImpl;
    }

    /**
     * 设置缓存实现，用于不同的ICache实现进行具体的缓存操作
     *
     * @param cacheImpl ICache实现bean
     */
    public void setCacheImpl(ICache cacheImpl) {
        // If a bean is set here before the first getCacheImpl call, init is skipped, so this class
        // never calls its initCache.
        this.cacheImpl = cacheImpl;
    }

    /**
     * 取得待缓存的Key值,缺省直接转换为字符串(cacheKey.toString()),也可重新组装
     *
     * @param cacheKey 原始缓存key
     * @return 待缓存的key
     */
    @Override
    public String getCacheKey(Object cacheKey) {
        // A null key fails here with a NullPointerException.
        return cacheKey.toString();
    }

    /**
     * 获取指定键值对应的最新数据
     *
     * @param key 缓存键值
     * @return key对应的数据
     */
    @Override
    abstract public Object getFreshValue(Object key);

    /**
     * 初始化缓存
     * 默认为缓存名字为Component的value值,CacheType注解中指定cacheName时使用该名称.
     */
    private void init() {
        // The subclass must carry @Component; otherwise getAnnotation returns null and this line
        // throws.
        String cacheName = this.getClass().getAnnotation(Component.class).value();
        CacheType cacheType = this.getClass().getAnnotation(CacheType.class);
        if (cacheType != null) {
            if (StringUtil.isNotEmpty(cacheType.cacheName())) {
                cacheName = cacheType.cacheName();
            }
            try {
                // A failed lookup is only logged, which leaves cacheImpl null so the default bean
                // below is used.
                cacheImpl = (ICache) BeanFactory.getBean(cacheType.value());
            } catch (Exception e) {
                tracer.warn(String.format("Error Init Cache for [%s], CacheImpl annotation [%s]", this.getClass().getName(), cacheType.value()), e);
            }
        }
        if (cacheImpl == null) {
            cacheImpl = (ICache) BeanFactory.getBean("cacheImpl");
        }
        // For example, @Component("userCache") with no CacheType cacheName creates a backing cache
        // named userCache.
        cacheImpl.initCache(cacheName);
    }
}
