/*
 * Logging front end whose methods all return at once. D gates e, w and i, DEBUG gates d and v,
 * both are false, and no method has code after its check. Calls such as L.d in FileUtils therefore
 * have no effect.
 */
package net.valdelio.doyou.android.utility;

public class L {
	public static final boolean D = false;

	public static void e(String tag) {
		if (!D)
			return;
	}

	public static void e(String tag, Object message) {
		if (!D)
			return;
	}

	public static void e(String tag, Throwable ex) {
		if (!D)
			return;
	}

	public static void w(String tag) {
		if (!D)
			return;
	}

	public static void w(String tag, Object message) {
		if (!D)
			return;
	}

	public static void w(String tag, Throwable ex) {
		if (!D)
			return;
	}

	public static void i(String tag) {
		if (!D)
			return;
	}

	public static void i(String tag, Object message) {
		if (!D)
			return;
	}

	public static void i(String tag, Throwable ex) {
		if (!D) {
			return;
		}
	}

	public static final boolean DEBUG = false;

	public static void d(String tag) {
		if (!DEBUG)
			return;
	}

	public static void d(String tag, Object message) {
		if (!DEBUG)
			return;
	}

	public static void d(String tag, Throwable ex) {
		if (!DEBUG)
			return;
	}

	public static void v(String tag) {
		if (!DEBUG)
			return;
	}

	public static void v(String tag, Object message) {
		if (!DEBUG)
			return;
	}

	public static void v(String tag, Throwable ex) {
		if (!DEBUG)
			return;
	}

	/**
	 * Shared strings that LogContext returns as placeholders. They are not final, so assigning
	 * them anywhere changes what every reader sees.
	 */
	public static String EMPTY = "";
	public static String NULL = "null";
}
