/*
 * Pairs a value taken from a cache with a flag that records whether it counts as fresh.
 */
package com.zaldefen.scdp.framework.bo;

public class CacheResult {

    private Object cacheResult;
    /**
     * The no-argument constructor leaves this flag false and the value null.
     */
    private boolean isFresh;

    public CacheResult(Object cacheResult, boolean isFresh) {
        this.cacheResult = cacheResult;
        this.isFresh = isFresh;
    }

    public CacheResult() {
    }

    public Object getCacheResult() {
        return cacheResult;
    }

    public void setCacheResult(Object cacheResult) {
        this.cacheResult = cacheResult;
    }

    public boolean isFresh() {
        return isFresh;
    }

    public void setFresh(boolean fresh) {
        isFresh = fresh;
    }
}
