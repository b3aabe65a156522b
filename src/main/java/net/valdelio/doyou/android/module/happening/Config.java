/*
 * Holds the versionTime string constant for the happening module package.
 */
package net.valdelio.doyou.android.module.happening;

public final class Config {

    public static final String versionTime = "20121214.2123";
}
