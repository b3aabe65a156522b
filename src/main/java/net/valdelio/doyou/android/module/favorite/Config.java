package net.valdelio.doyou.android.module.favorite;

/**
 * Holds constants only; final, so it cannot be subclassed.
 */
public final class Config {
	
	/**
	 * Version time, format is yyyyMMdd.HHmm.
	 */
	public static final String versionTime = "20121214.2123";
}
