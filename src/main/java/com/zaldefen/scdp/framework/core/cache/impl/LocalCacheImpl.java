/*
 * Keeps cache entries in an in-memory ConcurrentHashMap per instance. Reads are guarded by a read
 * lock and writes by a write lock, and all instances share that lock. The cache name is ignored.
 * Errors are logged and turned into null, zero or an empty map. put and remove return the previous
 * value.
 */
package com.zaldefen.scdp.framework.core.cache.impl;

import com.zaldefen.scdp.framework.core.cache.intf.ICache;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 基于本地Map的缓存实现
 */
@Scope("prototype")
@Component("cacheLocalImpl")
public class LocalCacheImpl implements ICache {
    /**
     * Because the lock is static, a write to any local cache blocks readers and writers of every
     * other local cache in the process.
     */
    private static ReadWriteLock rwLocker = new ReentrantReadWriteLock();

    /**
     * tracer日志输出器
     */
    private static ILogTracer tracer = LogTracerFactory.getInstance(LocalCacheImpl.class);

    /**
     * Local Map缓存
     */
    private Map map = new ConcurrentHashMap();

    /**
     * 初始化缓存,本地缓存无需初始化
     *
     * @param cacheTypeName 缓存名称
     */
    @Override
    public void initCache(String cacheTypeName) {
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
        rwLocker.readLock().lock();
        try {
            objValue = map.get(key);
        } catch (Exception e) {
           tracer.error(e);
        }finally {
            rwLocker.readLock().unlock();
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
        rwLocker.readLock().lock();
        try {
            // Which entry is returned depends on the map's internal order, not on insertion order.
            objValue = map.size() > 0 ? map.values().iterator().next():null;
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.readLock().unlock();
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
        rwLocker.readLock().lock();
        try {
            // Values are tested in the same internal order, and null is returned when none
            // matches.
            objValue = map.values().stream().filter(finder).findFirst().orElse(null);
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.readLock().unlock();
        }
        return objValue;
    }

    /**
     * 读取缓存列表
     *
     * @return 出参
     */
    @Override
    public Map getAll(Collection<?> keys) {
        Map retMap = new HashMap();
        rwLocker.readLock().lock();
        try {
            HashMap result = new HashMap<>();
            for (Object key : keys) {
                // The nested get takes the read lock again, which the reentrant lock allows. Keys
                // with no entry map to null, so the result has one entry per distinct key.
                result.put(key, get(key));
            }
            return result;
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.readLock().unlock();
        }
        // Reached only on an exception, giving an empty map.
        return retMap;
    }

    /**
     * 读取缓存列表
     *
     * @return 出参
     */
    @Override
    public Map getAll() {
        // The key set is a live view, but while the read lock is held no local cache can be
        // written as it is walked.
        return getAll(map.keySet());
    }

    /**
     * @param key   入参
     * @param value 传入值
     * @return 出参
     */
    @Override
    public Object put(Object key, Object value) {
        Object objValue = null;
        rwLocker.writeLock().lock();
        try {
            // Returns the value previously held under the key, for example null for a new key,
            // whereas EhCacheImpl returns the value just stored.
            objValue = map.put(key, value);
        } catch (Exception e) {
           tracer.error(e);
        }finally {
            rwLocker.writeLock().unlock();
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
        rwLocker.writeLock().lock();
        try {
            // Returns the removed value, or null when the key was absent.
            objValue = map.remove(key);
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.writeLock().unlock();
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
        rwLocker.writeLock().lock();
        try {
            for (Object key : keys) {
                // Holding the write lock makes the batch removal appear as one step to readers
                // that use this lock.
                map.remove(key);
            }
        } catch (Exception e) {
            tracer.error(e);
        }finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * 清空缓存
     */
    @Override
    public void clear() {
        rwLocker.writeLock().lock();
        try {
            map.clear();
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * @return 出参
     */
    @Override
    public int size() {
        int size = 0;
        rwLocker.readLock().lock();
        try {
            size = map.size();
        } catch (Exception e) {
            tracer.error(e);
        } finally {
            rwLocker.readLock().unlock();
        }

        return size;
    }
}
