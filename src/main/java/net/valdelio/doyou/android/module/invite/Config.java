/*
 * Holds one constant string, versionTime, for the invite module.
 */
package net.valdelio.doyou.android.module.invite;

public final class Config {
    public static final String versionTime = "20121214.2123";
}
