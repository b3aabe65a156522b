/*
 * Holds one page of SNS friends with cursors to the neighbouring pages; isValid accepts a page
 * only when it holds at least one friend.
 */
package net.valdelio.doyou.android.data;

import java.util.List;

/**
 * 原始SNS 的 User列表结果集
 * 
 */
public class SnsUserList {
	public int totalNumber;      //有效总数量
	public int previousCursor;   //上一页
	public int nextCursor;       //下一页
	public List<Contact> friendList;  //好友列表

	public Object[] sections;
	
	public static boolean isValid(SnsUserList friendsList) {
		return friendsList != null &&  friendsList.friendList != null && !friendsList.friendList.isEmpty();
	}
}
