/*
 * Null-tolerant helpers for boxed Long and Integer values, plus a random integer within a range.
 */
package net.valdelio.doyou.android.utility;

public class NumberUtils {
	/**
	 * Null never counts as equal, even to null: isEqual(null, null) is false, so notEqual(null,
	 * null) is true.
	 */
	public static boolean isEqual(Long value1, Long value2) {
		return value1 != null && value2 != null && value1.equals(value2);
	}

	public static boolean notEqual(Long value1, Long value2) {
		return !isEqual(value1, value2);
	}

	public static boolean isEqual(Integer value1, Integer value2) {
		return value1 != null && value2 != null && value1.equals(value2);
	}

	public static boolean notEqual(Integer value1, Integer value2) {
		return !isEqual(value1, value2);
	}

	/**
	 * Both bounds are inclusive. For min 1 and max 6, Math.random() * 6 lies in [0, 6), truncates
	 * to 0..5, and adding 1 gives 1..6.
	 */
	public static int random(int min, int max) {
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * A null value reads as 0, as in the Long overload.
	 */
	public static int valueOf(Integer i) {
		return i != null ? i.intValue() : 0;
	}

	public static long valueOf(Long l) {
		return l != null ? l.longValue() : 0;
	}
}
