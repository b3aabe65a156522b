package net.valdelio.doyou.android.module.recommendation;

/**
 * Several configuration constants for recommendation module.
 * 
 */
public final class Config {

	/**
	 * The version created time.
	 */
	public static final String versionTime = "20121211.2256";

}
