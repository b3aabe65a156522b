/*
 * Holds one public constant string, versionTime, for this package.
 */
package net.valdelio.doyou.android.module.friend;

final public class Config {
	final public static String versionTime = "20121214.2123";
}
