package net.valdelio.doyou.android.component;

public final class Config {
	/**
	 * Version time stamp kept as a string, date before the dot.
	 */
	public static final String versionTime = "20121216.1322";
}
