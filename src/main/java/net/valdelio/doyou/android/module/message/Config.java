package net.valdelio.doyou.android.module.message;

/**
 * Holds the module's build stamp. versionTime follows the format described below.
 */
public final class Config {
    // Format: YYYYMMDD.HHMM
    // YYYY-year; MM-month; DD-day; HH-hour; MM-minute
    public static final String versionTime = "20121211.2256"; 
}
