/*
 * Holds a single public string constant, versionTime, and nothing else.
 */
package net.valdelio.doyou.android.framework;

public final class Config {
	public static final String versionTime = "20121214.2123";
}
