/*
 * Exposes one constant version-time string for this module.
 */
package net.valdelio.doyou.android.module.resource.music;

public final class Config {

	public static final String versionTime = "20121211.2256";

}
