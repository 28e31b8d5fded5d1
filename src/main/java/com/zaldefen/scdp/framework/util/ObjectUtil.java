package com.zaldefen.scdp.framework.util;

/**
 * Object helpers.
 */
public class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * True when the object is a String.
	 */
	public static boolean isString(Object o) {
		return o instanceof String;
	}
}
