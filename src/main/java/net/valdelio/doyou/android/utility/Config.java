/*
 * Holds one public string constant, versionTime, for the utility package.
 */
package net.valdelio.doyou.android.utility;

public final class Config {
    public static final String versionTime = "20121215.1303";
}
