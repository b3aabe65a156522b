/*
 * Holds a single version-time string constant for the social module.
 */
package net.valdelio.doyou.android.module.social;

public final class Config {

	/**
	 * The version time.
	 */
	public static final String versionTime = "20121211.2256";
}
