/*
 * Holds one friend's data on top of UserSummary: name, uid, avatar, signature and phone, pinyin
 * initials, list selection and invitation flags, and related clusters.
 */
package net.valdelio.doyou.android.data;

import android.graphics.drawable.Drawable;

import net.valdelio.doyou.android.data.auto.Cluster;
import net.valdelio.doyou.android.data.auto.UserSummary;

/**
 * 好友的数据类
 * 
 */

public class Contact extends UserSummary {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String uid;
	public Drawable avatar;
	public String signature;
	public boolean selected = false; //是否被选中
	public boolean invited = false;  //是否已被邀请
	public String phoneNumber;
	public String pinyin; //拼音首字母
	public Cluster[] clusters; //同进所同级的人
}
