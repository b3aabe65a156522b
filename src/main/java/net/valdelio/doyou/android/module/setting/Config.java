/*
 * Exposes one constant version-time string for this module.
 */
package net.valdelio.doyou.android.module.setting;

/**
 * description: 设置模块的配置项 -- 差痕的文件最后更新时间。
 */
public final class Config {

	public static final String versionTime = "20121211.2256";

}
