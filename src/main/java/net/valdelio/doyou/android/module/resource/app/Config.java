package net.valdelio.doyou.android.module.resource.app;

/**
 * 应用级配置
 */
public final class Config {
	/** 版本号 */
	public final static String versionTime = "20121213.1827";
}
