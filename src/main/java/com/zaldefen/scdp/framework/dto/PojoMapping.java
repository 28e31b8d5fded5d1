/*
 * Runtime annotation naming a DTO's entity class by full name and its key property, default uuid.
 */
package com.zaldefen.scdp.framework.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PojoMapping {
	public String PK() default "uuid";
	String PojoClass() default "";

}
