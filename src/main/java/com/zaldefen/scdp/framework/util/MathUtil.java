package com.zaldefen.scdp.framework.util;

import java.math.BigDecimal;

/**
 * Number conversion helpers.
 */
public class MathUtil {

	private MathUtil() {
	}

	/**
	 * Convert a number or a numeric text to the given number class (Integer, Long, Double,
	 * Float, BigDecimal; int, long, double and float give their wrappers). Null gives null; a text
	 * that is not a number throws NumberFormatException.
	 */
	public static Object asNumber(Object value, Class targetClass) {
		if (value == null) {
			return null;
		}
		if (targetClass.isInstance(value)) {
			return value;
		}
		BigDecimal num = new BigDecimal(value.toString().trim());
		if (Integer.class.equals(targetClass) || int.class.equals(targetClass)) {
			return num.intValue();
		}
		if (Long.class.equals(targetClass) || long.class.equals(targetClass)) {
			return num.longValue();
		}
		if (Double.class.equals(targetClass) || double.class.equals(targetClass)) {
			return num.doubleValue();
		}
		if (Float.class.equals(targetClass) || float.class.equals(targetClass)) {
			return num.floatValue();
		}
		if (BigDecimal.class.equals(targetClass)) {
			return num;
		}
		throw new IllegalArgumentException("Unsupported number class: " + targetClass);
	}

	/**
	 * Convert a number (Integer, Long, BigInteger, BigDecimal ...) or a numeric text to Integer;
	 * null gives null.
	 */
	public static Integer asInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return new BigDecimal(value.toString().trim()).intValue();
	}
}
