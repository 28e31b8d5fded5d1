package com.zaldefen.scdp.framework.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 缓存数据加载工具注解<br>
 * Entity 增加此注解，表示需要加载到缓存中<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheType {
	/**
	 * 服务对应的名称
	 * @return
	 */
	public String value() default "cacheImpl";
	/**
	 * 实体缓存名称
	 * @return
	 */
	public String cacheName() default "";
}
