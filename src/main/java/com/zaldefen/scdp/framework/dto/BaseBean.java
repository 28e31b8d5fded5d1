/*
 * Empty generic marker type that BasePojo implements in raw form.
 */
package com.zaldefen.scdp.framework.dto;

public interface BaseBean<T> {
}
