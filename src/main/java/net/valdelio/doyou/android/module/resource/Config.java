package net.valdelio.doyou.android.module.resource;

/**
 * This is the CONFIGURATION class for RESOURCE module
 */
public final class Config {
	public final static String versionTime = "20121211.2256";
}
