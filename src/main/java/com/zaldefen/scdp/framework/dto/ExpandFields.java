/*
 * Runtime annotation with a required TYPE, e.g. SCDP_EXPAND_COLUMN on ScdpExpandColumnDto's map.
 */
package com.zaldefen.scdp.framework.dto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExpandFields {

	public String TYPE();
	
}
