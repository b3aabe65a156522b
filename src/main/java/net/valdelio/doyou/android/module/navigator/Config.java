package net.valdelio.doyou.android.module.navigator;

/**
 * Several configuration constants for navigation module.
 * 
 */
public final class Config {

	/**
	 * The version created time.
	 */
	public static final String versionTime = "20121211.2256";

}
