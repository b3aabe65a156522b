package net.valdelio.doyou.android.module.resource.music;

/**
 * description:显示音乐详情的界面
 */
public class MusicDetailActivity {
}
