/*
 * Holds one public string constant, versionTime, for the book package.
 */
package net.valdelio.doyou.android.module.resource.book;

public final class Config {
	public final static String versionTime = "20121211.2256";
}
