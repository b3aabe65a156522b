/*
 * Collects constants used across the app: broadcast action names, avatar and icon sizes,
 * avatar-picking request flags, reflection class names and time spans in milliseconds. Every time
 * span is built from the one before it, so changing MILLIS_OF_SECOND scales all of them, including
 * SNS_CACHE_TIME.
 */
package net.valdelio.doyou.android.data;

/**
 * 存放全局常量的类
 */
public class GlobalConsts {
	
	/**
	 * 断网信号
	 */
	public final static String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * flowMeter
	 */
	public final static String RECEIVED_FLOWMETER = "android.net.conn.RECEIVED_FLOWMETER";
	/**
	 * pcb
	 */
	public final static String RECEIVED_PCB = "android.net.conn.RECEIVED_PCB";
	
	/**
	 * 参考常量
	 */
	public final static long MILLIS_OF_SECOND = 1000;
	/**
	 * One minute is 60,000 ms.
	 */
	public final static long MILLIS_OF_MINUTE = MILLIS_OF_SECOND * 60;
	/**
	 * One hour is 3,600,000 ms.
	 */
	public final static long MILLIS_OF_HOUR = MILLIS_OF_MINUTE * 60;
	/**
	 * One day is 86,400,000 ms, which is also the SNS cache time.
	 */
	public final static long MILLIS_OF_DAY = MILLIS_OF_HOUR * 24;
	/**
	 * Eight hours is 28,800,000 ms.
	 */
	public final static long MILLIS_OF_EIGHT_HOUR = MILLIS_OF_HOUR * 8;
	/**
	 * One week is 604,800,000 ms.
	 */
	public final static long MILLIS_OF_WEEK = MILLIS_OF_DAY * 7;
	/**
	 * A month is fixed at 30 days, 2,592,000,000 ms, which is above the int maximum of
	 * 2,147,483,647, so these constants must stay long.
	 */
	public final static long MILLIS_OF_MONTH = MILLIS_OF_DAY * 30;
	/**
	 * A year is fixed at 365 days, 31,536,000,000 ms, with no leap days.
	 */
	public final static long MILLIS_OF_YEAR = MILLIS_OF_DAY * 365;
	
	// SNS缓存时间
	public final static long SNS_CACHE_TIME = MILLIS_OF_DAY;
	
	/**
	 * 文件缓存区大小
	 */
	public final static int DEFAULT_BUFFER_SIZE = 0x2000;
	
	/**
	 * 通用图片设置
	 */
	public final static int USER_AVATAR_WIDTH_PIXELS_SMALL = 48;
	/**
	 * The middle sizes are 1.5 times the small ones, 72 against 48.
	 */
	public final static int USER_AVATAR_WIDTH_PIXELS_MIDDLE = 72;
	public final static int RESOURCE_ICON_WIDTH_PIXELS_SMALL = 48;
	public final static int RESOURCE_ICON_WIDTH_PIXELS_MIDDLE = 72;
	/**
	 * Corner radius shared by resource icons of both sizes.
	 */
	public final static int RESOURCE_ICON_CORNER_RADIUS = 8;
	
	
	//--常用广播--
	//更新好友列表广播
	public static final String BROADCAST_UPDATE_FRIEND_LIST = "update_friend_list";
	
	//好友关系变化广播
	public static final String BROADCAST_FRIEND_RELATION_CHANGED = "friend_relation_changed";
	
	//收藏资源变化广播
	public static final String BROADCAST_FAVORITE_RESOURCE_CHANGED = "favorite_resource_changed";
	
	/**
	 * 新消息通知广播
	 */
	public final static String BROADCAST_MESSAGE_NEW = "message_new";
	
	/**
	 * 更新本地消息数据库广播
	 */
	public final static String BROADCAST_MESSAGE_UPDATE = "message_update";
	
	/**
	 * 消息已阅读
	 */
	public final static String BROADCAST_MESSAGE_READ = "message_read";
	
	/**
	 * 消息闹铃重启广播
	 */
	public final static String BROADCAST_MESSAGE_ALARM_START_UP = "message_alarm_star_up";
	
	/**
	 * 用户登录广播
	 */
	public final static String BROADCAST_USER_LOGIN = "user_login";
	
	/**
	 * 用户注销广播
	 */
	public final static String BROADCAST_USER_LOGOUT = "user_logout";
	
	/**
	 * 修改头像广播
	 */
	public final static String BROADCAST_MODIFY_AVATAR = "modify_avatar";
	/**
	 * 使用相册选择头像
	 */
	public final static int FLAG_AVATAR_ALBUM = 1;
	/**
	 * 使用照相机选择头像
	 */
	public final static int FLAG_AVATAR_CAMERA = 2;
	/**
	 * 将要处理拍照后的裁剪
	 */
	public final static int FLAG_AVATAR_CROP = 3;

	/**
	 * 激活APP的Action
	 */
	public final static String START_UP_ACTION = "net.valdelio.doyou.action.START_UP";
	/**
	 * AssetManager的类名，用于通过反射获得该类
	 */
	public final static String ASSET_MANAGER_CLASS_NAME = "android.content.res.AssetManager";
	
	/**
	 * 激活信息传递类名
	 */
	public final static String ACTIVITY_TRANSPONDER_CLASS_NAME = "net.valdelio.doyou.android.framework.ActivityTransponderImpl";
}
