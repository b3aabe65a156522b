/*
 * Null-tolerant helpers for boxed numbers: makeNotNull and safeValue turn null into zero, the
 * parse methods return null instead of throwing, and the compare overloads build on makeNotNull so
 * that null sorts as zero.
 */
package net.valdelio.doyou.common.utility;

public class NumberUtil {
	private NumberUtil() {

	}

	public static boolean equals(Number a, Number b) {
		boolean equal;

		if (a == null) {
			equal = b == null;
		}
		else {
			// a.equals(b) depends on the type, so Integer 1 and Long 1 are not equal, and a
			// non-null a with a null b gives false.
			equal = a.equals(b);
		}

		return equal;
	}

	public static Integer makeNotNull(Integer value) {
		return (value == null) ? Integer.valueOf(0) : value;
	}

	public static int safeValue(Integer value) {
		// Unboxing happens only on the non-null branch, so null input never throws.
		return (value == null) ? 0 : (int) value;
	}

	public static Long makeNotNull(Long value) {
		return (value == null) ? Long.valueOf(0L) : value;
	}

	public static long safeValue(Long value) {
		return (value == null) ? 0 : (long) value;
	}

	public static Double makeNotNull(Double value) {
		return (value == null) ? Double.valueOf(0.0) : value;
	}

	public static double safeValue(Double value) {
		return (value == null) ? 0 : (double) value;
	}

	public static Byte makeNotNull(Byte value) {
		return (value == null) ? Byte.valueOf((byte) 0) : value;
	}

	public static byte safeValue(Byte value) {
		return (value == null) ? 0 : (byte) value;
	}

	public static Short makeNotNull(Short value) {
		return (value == null) ? Short.valueOf((short) 0) : value;
	}

	public static short safeValue(Short value) {
		return (value == null) ? 0 : (short) value;
	}

	public static Float makeNotNull(Float value) {
		return (value == null) ? Float.valueOf(0.0F) : value;
	}

	public static float safeValue(Float value) {
		return (value == null) ? 0 : (float) value;
	}

	public static Long makeLong(Number number) {
		// Narrowing follows longValue(), so a Double 2.9 becomes 2.
		return number == null ? null : number.longValue();
	}

	public static Integer makeInteger(Number number) {
		// intValue() may truncate, so a Long 4294967297 becomes 1.
		return number == null ? null : number.intValue();
	}

	public static Long parseLong(String text) {
		Long longValue = null;

		// Any failure, including null or "12a", yields null, so callers cannot tell bad text from
		// null text.
		try {
			longValue = Long.parseLong(text);
		}
		catch (Throwable ex) {
		}

		return longValue;
	}

	public static Double parseDouble(String text) {
		Double doubleValue = null;

		try {
			// Catching Throwable also covers the NullPointerException that Double.parseDouble
			// throws for null text.
			doubleValue = Double.parseDouble(text);
		}
		catch (Throwable ex) {
		}

		return doubleValue;
	}

	/**
	 * Compare wrapped primitive integers, treating null as zero.
	 */
	public static int compare(Byte a, Byte b) {
		// Byte.compareTo returns the difference, so the result can be any int and not just -1, 0
		// or 1: compare(5, null) gives 5.
		return makeNotNull(a).compareTo(makeNotNull(b));
	}

	/**
	 * Compare wrapped primitive integers, treating null as zero.
	 */
	public static int compare(Short a, Short b) {
		return makeNotNull(a).compareTo(makeNotNull(b));
	}

	/**
	 * Compare wrapped primitive integers, treating null as zero.
	 */
	public static int compare(Integer a, Integer b) {
		return makeNotNull(a).compareTo(makeNotNull(b));
	}

	/**
	 * Compare wrapped primitive integers, treating null as zero.
	 */
	public static int compare(Long a, Long b) {
		return makeNotNull(a).compareTo(makeNotNull(b));
	}

	/**
	 * Compare wrapped primitive floating-point numbers, treating null as zero.
	 */
	public static int compare(Double a, Double b) {
		// Double.compareTo puts NaN above every value and -0.0 below 0.0, so compare(-0.0, null)
		// is negative.
		return makeNotNull(a).compareTo(makeNotNull(b));
	}

	/**
	 * Compare wrapped primitive floating-point numbers, treating null as zero.
	 */
	public static int compare(Float a, Float b) {
		return makeNotNull(a).compareTo(makeNotNull(b));
	}
}
