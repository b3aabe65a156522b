package net.valdelio.doyou.android.module.register;

/**
 * This is the CONFIGURATION class for REGISTER module
 */
public final class Config {
	public final static String versionTime = "20121211.2256";
}
