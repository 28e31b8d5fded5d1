/*
 * Single-method callback; doWork returns an untyped Object that callers cast.
 */
package com.zaldefen.scdp.framework.core.transaction;

public interface SessionCallback
{
    Object doWork();
}
