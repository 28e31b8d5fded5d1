/*
 * Single-method callback; doIntrans returns an untyped Object that callers cast.
 */
package com.zaldefen.scdp.framework.core.transaction;

public interface TransCallback
{
    Object doIntrans();
}
