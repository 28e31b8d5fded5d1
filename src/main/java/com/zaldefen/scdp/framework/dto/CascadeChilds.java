/*
 * Annotation kept at run time for reflection; ScdpExpandColumnDto puts it on its localization
 * list.
 */
package com.zaldefen.scdp.framework.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 关联子表<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CascadeChilds {
	/**
	 * Two names split by |; ScdpExpandColumnDto restates this default.
	 */
	public String FK() default "puuid|uuid";
	
	/**
	 * 子对象中是否包含subXXXDto对象，若是，需要recursive递归处理之
	 * @return
	 */
	public boolean hasSub() default false;
	
	/**
	 * 级联删除
	 * @return
	 */
	public boolean cascadeDelete() default true;
}
