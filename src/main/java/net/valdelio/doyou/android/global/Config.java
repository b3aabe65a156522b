package net.valdelio.doyou.android.global;

/**
 * 配置文件。<br />
 * {@link #versionTime}为配置版本。<br />
 * 格式为：<br />
 * yyyyMMdd.HHmm
 */
public final class Config {

    /**
     * Fixed width, so string order matches time order.
     */
    public static final String versionTime = "20121215.1759";

}
