package net.valdelio.doyou.android.dictionary;

/**
 * 存放程序的一些配置,软件版本号时间等
 */
public final class Config
{
	// 格式: 年份(4位).月份(月).日期(日).小时(24时).分钟(0-59)
	public static final String versionTime = "20121211.2256";

}
