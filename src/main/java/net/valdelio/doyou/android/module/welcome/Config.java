/*
 * Declares the welcome module's build stamp as one constant string.
 */
package net.valdelio.doyou.android.module.welcome;

public final class Config {

	public static final String versionTime = "20130202:1830";
}
