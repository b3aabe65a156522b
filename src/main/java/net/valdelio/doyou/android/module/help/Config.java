/*
 * Holds the versionTime string constant for the help module package.
 */
package net.valdelio.doyou.android.module.help;

public final class Config {

    public static final String versionTime = "20121214.2123";
}
