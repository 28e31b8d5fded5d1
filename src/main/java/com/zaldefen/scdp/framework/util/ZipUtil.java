package com.zaldefen.scdp.framework.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Encoding helpers.
 */
public class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Decode Base64 text; both the standard and the URL-safe alphabet are accepted, with or
	 * without padding.
	 */
	public static byte[] decodeBASE64(String s) {
		return Base64.decodeBase64(s);
	}
}
