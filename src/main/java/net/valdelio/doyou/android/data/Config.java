package net.valdelio.doyou.android.data;

/**
 * 程序配置类，一般数据都不要保存在这里，因为程序编译后该类集成在代码中，无法更新，如果有更改需要更新整个APP！
 */

public final class Config {
    // ----自动生成代码标签-----------------

    public static final String versionTime = "20121215.1524";

    // ----结束标志----------------------------------------------
}
