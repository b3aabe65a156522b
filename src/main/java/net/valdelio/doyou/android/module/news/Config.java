package net.valdelio.doyou.android.module.news;

/**
 * Several configuration constants for news module.
 * 
 */
public final class Config {

	/**
	 * The version created time.
	 */
	public static final String versionTime = "20121222.2027";

}
