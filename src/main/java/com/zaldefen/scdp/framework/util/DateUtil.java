package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers.
 */
public class DateUtil {
	private static ILogTracer tracer = LogTracerFactory.getInstance(DateUtil.class);

	private DateUtil() {
	}

	/**
	 * Parse a date text. A "T" between date and time is read as a space, and a date-only text
	 * is accepted when the pattern also has a time part. Null or empty text, or text that does
	 * not parse, gives null (the latter with a warning).
	 *
	 * @param s       date text
	 * @param pattern SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
	 * @return the date, or null
	 */
	public static Date parseDate(String s, String pattern) {
		if (StringUtil.isEmpty(s)) {
			return null;
		}
		String text = StringUtil.replaceAll(s.trim(), "T", " ");
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			int timeStart = pattern.indexOf(' ');
			if (timeStart > 0) {
				try {
					return new SimpleDateFormat(pattern.substring(0, timeStart)).parse(text);
				} catch (ParseException e2) {
					// reported below
				}
			}
			tracer.warn("Can not parse date [{}] with pattern [{}].", s, pattern);
			return null;
		}
	}

	/**
	 * Format a date; "" for null.
	 */
	public static String formatDate(Date d, String pattern) {
		return d == null ? "" : new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * Move the wall-clock time of a date from one time zone to another: on a UTC+8 host,
	 * 10:00 from the default zone to UTC gives 02:00.
	 *
	 * @return the shifted date, or null for null
	 */
	public static Date transDateByTz(Date d, TimeZone from, TimeZone to) {
		if (d == null) {
			return null;
		}
		long t = d.getTime();
		return new Date(t - from.getOffset(t) + to.getOffset(t));
	}

	/**
	 * The wall-clock time of a local date in UTC.
	 */
	public static Date getUTCDate(Date d) {
		return transDateByTz(d, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}
}
