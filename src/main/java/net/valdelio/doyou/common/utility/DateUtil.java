/*
 * Converts a Long, Integer or Date to a Date, reading numbers as epoch milliseconds; null and any
 * other type give null.
 */
package net.valdelio.doyou.common.utility;

import java.util.Date;

public class DateUtil {

	public static Date makeDate(Object value) {
		Date date = null;

		if (value == null) {
		}
		else if (value instanceof Long) {
			date = new Date((Long) value);
		}
		else if (value instanceof Date) {
			date = (Date) value;
		}
		else if (value instanceof Integer) {
			date = new Date((Integer) value);
		}

		return date;
	}
}
