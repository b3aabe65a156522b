package net.valdelio.doyou.android.dictionary;

/**
 * The hex comments give each constant's ordinal; adding or moving a constant shifts the ordinal of
 * every later one.
 */
public enum ActivityType {
	Happening, // 0x00
	Guide, // 0x01
	News, // 0x02
	MyFriend, // 0x03
	MyApp, // 0x04
	Favorite, // 0x05
	Setting, // 0x06
	/**
	 * Ordinal 0x07, between Setting and MyBusiness.
	 */
	Flowmeter, // 流量计
	MyBusiness, // 0x08
	Invite, // 0x09
	About, // 0x0a
	Help, // 0x0b
	SnsAuth, // <sns>用户认证
	SettingAppDownloadManage, // <setting> 活动设置-下载管理
	SettingAppManage, // <setting> 活动设置-APP管理
	SettingAuthority, // <setting> 活动设置-权限设置
	SettingPrivacy, // <setting> 基本设置-隐私设置
	SettingPassword, // <setting> 基本设置-用户密码
	SettingUserInfo,
	SettingMessage,
	UploadAvatar,
	FriendInvite, // <首页菜单 1> 邀请好友
	DaemonService,
	AppDetail, // <my/favorite> 应用详情
	MusicDetail, // <my/favorite> 音乐详情
	BookDetail, // <my/favorite> 图书详情
	DataPlanDetail, // <my/favorite> 数据方案
	HomePage, // <首页>
	NowDownload, // <我的有道>正在下载
	FinishedDownloaded, // 已下载
	BindPhone, // 手机绑定

	ForgetPassword,
	Login, // 登陆
	Register, // 注册
	AppIntro, // 应用简介
	AppUser, // 同时使用这个应用
	AppTopic, // 相关话题
	DataPlanIntro, // 方案简介
	DataPlanUser, // 使用这个方案
	DataPlanTopic, // 相关话题
	DynamicDetail, // 动态详情
	ResetPassword, // 重置密码
	FriendApp, // 好友应用
	FriendView, // 好友页
	Search, // 搜索
	PhonebookImport, // 通讯录导入
	FriendSearch, // <首页菜单1>好友查找
	FriendFavorite, // <首页菜单1>常用好友
	Share, // 分享
	Webview,

	FriendUsing,// 好友使用
	
	//加载menu需要的队列
	LoadingMenu,
	Loading,// 正在加载...
    
	AddFriend, // 首页添加好友列表
	
	Message,// 首页消息列表
	ResourceSearch,// 资源搜索
	
	//推介资源list
	RecommendedResource,
}
