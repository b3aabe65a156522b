/*
 * Holds one public constant, the versionTime string, and nothing else.
 */
package net.valdelio.doyou.android.module.about;

public final class Config {
    public final static String versionTime = "20121214.2123";
}
