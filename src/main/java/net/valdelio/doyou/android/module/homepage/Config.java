/*
 * Holds the versionTime string constant for the homepage module package.
 */
package net.valdelio.doyou.android.module.homepage;

public final class Config {

    public static final String versionTime = "20121214.2123";
}
