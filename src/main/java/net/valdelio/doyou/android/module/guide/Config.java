/*
 * Holds one public constant string and no other members or behavior.
 */
package net.valdelio.doyou.android.module.guide;

public final class Config {

	/**
	 * 版本打包时间
	 */
	public final static String versionTime = "20121214.2123";
}
