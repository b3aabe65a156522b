/*
 * Maps each ActivityType value to the class that implements it, and starts screens from typed
 * parameter objects, so callers navigate by type and data rather than by class. Every start method
 * checks its input, copies the needed ids and objects into a parameter object, and passes it with
 * a target ActivityType to the inherited startActivity. Resource details are split by the
 * summary's numeric type: 1 goes to the app detail screen and 4 to the data plan detail screen,
 * with a sub-type name carried in the parameter. createResourceDetailView turns those sub-types
 * into views, and getActivityClass hands any type it has no case for to the base class.
 */
package net.valdelio.doyou.android.framework;

import android.app.Activity;
import android.content.Context;

import net.valdelio.doyou.android.component.view.BaseResourceDetailView;
import net.valdelio.doyou.android.data.auto.ActivityParameter;
import net.valdelio.doyou.android.data.auto.AppDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.DataPlanDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.FriendInviteActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.ShareActivityParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.framework.base.ActivityTransponderImplBase;
import net.valdelio.doyou.android.module.about.AboutActivity;
import net.valdelio.doyou.android.module.about.WebviewActivity;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.dynamic.DynamicDetailActivity;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.favorite.FriendFavoriteActivity;
import net.valdelio.doyou.android.module.flowmeter.FlowmeterActivity;
import net.valdelio.doyou.android.module.flowmeter.MyBusinessActivity;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.friend.FriendInviteActivity;
import net.valdelio.doyou.android.module.friend.FriendSearchActivity;
import net.valdelio.doyou.android.module.friend.FriendUsingActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.friend.PhonebookImportActivity;
import net.valdelio.doyou.android.module.guide.GuideActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.help.HelpActivity;
import net.valdelio.doyou.android.module.homepage.FriendAppActivity;
import net.valdelio.doyou.android.module.homepage.FriendViewActivity;
import net.valdelio.doyou.android.module.homepage.HomePageActivity;
import net.valdelio.doyou.android.module.invite.InviteActivity;
import net.valdelio.doyou.android.module.login.BindPhoneActivity;
import net.valdelio.doyou.android.module.login.ForgetPasswordActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.login.ResetPasswordActivity;
import net.valdelio.doyou.android.module.message.MessageActivity;
import net.valdelio.doyou.android.module.news.NewsActivity;
import net.valdelio.doyou.android.module.recommendation.RecommendedResourceActivity;
import net.valdelio.doyou.android.module.register.RegisterActivity;
import net.valdelio.doyou.android.module.resource.ResourceSearchActivity;
import net.valdelio.doyou.android.module.resource.ResourceTopicView;
import net.valdelio.doyou.android.module.resource.ResourceUserView;
import net.valdelio.doyou.android.module.resource.app.AppDetailActivity;
import net.valdelio.doyou.android.module.resource.app.AppIntroView;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.module.resource.book.BookDetailActivity;
import net.valdelio.doyou.android.module.resource.dataplan.DataPlanDetailActivity;
import net.valdelio.doyou.android.module.resource.dataplan.DataPlanIntroView;
import net.valdelio.doyou.android.module.resource.music.MusicDetailActivity;
import net.valdelio.doyou.android.module.search.SearchActivity;
import net.valdelio.doyou.android.module.setting.FinishedDownloadedActivity;
import net.valdelio.doyou.android.module.setting.NowDownloadActivity;
import net.valdelio.doyou.android.module.setting.SettingAppDownloadManageActivity;
import net.valdelio.doyou.android.module.setting.SettingAppManageActivity;
import net.valdelio.doyou.android.module.setting.SettingAuthorityActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.setting.SettingMessageActivity;
import net.valdelio.doyou.android.module.setting.SettingPasswordActivity;
import net.valdelio.doyou.android.module.setting.SettingPrivacyActivity;
import net.valdelio.doyou.android.module.setting.SettingUserInfoActivity;
import net.valdelio.doyou.android.module.setting.UploadAvatarActivity;
import net.valdelio.doyou.android.module.social.ShareActivity;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.service.ActivityTransponder;

/**
 * Extends the base implementation, so this class only adds the app's own screens and start
 * helpers; anything it does not override is answered by ActivityTransponderImplBase.
 */
public class ActivityTransponderImpl extends ActivityTransponderImplBase
		implements ActivityTransponder {

	/**
	 * 通过Activity类型获取Activity对应的实现类，未在此定义的类型交由父类处理。
	 */
	@Override
	public Class<?> getActivityClass(ActivityType intentActivityType) {
		// Every case below assigns this once and then breaks, so the value returned is the one set
		// by the matching case or by the base class.
		Class<?> resultActivityClass = null;
		switch (intentActivityType) {
		case Happening:
			resultActivityClass = HappeningActivity.class;
			break;
		case Guide:
			resultActivityClass = GuideActivity.class;
			break;
		case News:
			resultActivityClass = NewsActivity.class;
			break;
		case MyFriend:
			resultActivityClass = MyFriendActivity.class;
			break;
		case MyApp:
			resultActivityClass = MyAppActivity.class;
			break;
		case Favorite:
			resultActivityClass = FavoriteAppActivity.class;
			break;
		case Setting:
			resultActivityClass = SettingHomeActivity.class;
			break;
		case Flowmeter:
			resultActivityClass = FlowmeterActivity.class;
			break;
		case MyBusiness:
			resultActivityClass = MyBusinessActivity.class;
			break;
		case Invite:
			resultActivityClass = InviteActivity.class;
			break;
		case About:
			resultActivityClass = AboutActivity.class;
			break;
		case Help:
			resultActivityClass = HelpActivity.class;
			break;
		case SnsAuth:
			resultActivityClass = SnsAuthActivity.class;
			break;
		case SettingAppDownloadManage:
			resultActivityClass = SettingAppDownloadManageActivity.class;
			break;
		case SettingAppManage:
			resultActivityClass = SettingAppManageActivity.class;
			break;
		case SettingAuthority:
			resultActivityClass = SettingAuthorityActivity.class;
			break;
		case SettingPrivacy:
			resultActivityClass = SettingPrivacyActivity.class;
			break;
		case SettingPassword:
			resultActivityClass = SettingPasswordActivity.class;
			break;
		case SettingUserInfo:
			resultActivityClass = SettingUserInfoActivity.class;
			break;
		case SettingMessage:
			resultActivityClass = SettingMessageActivity.class;
			break;
		case UploadAvatar:
			resultActivityClass = UploadAvatarActivity.class;
			break;
		case FriendInvite:
			resultActivityClass = FriendInviteActivity.class;
			break;
		// The DaemonService type resolves to the DaemonService class from the daemon module
		// through the same lookup as the screens.
		case DaemonService:
			resultActivityClass = DaemonService.class;
			break;
		case AppDetail:
			resultActivityClass = AppDetailActivity.class;
			break;
		case MusicDetail:
			resultActivityClass = MusicDetailActivity.class;
			break;
		case BookDetail:
			resultActivityClass = BookDetailActivity.class;
			break;
		case DataPlanDetail:
			resultActivityClass = DataPlanDetailActivity.class;
			break;
		case HomePage:
			resultActivityClass = HomePageActivity.class;
			break;
		case NowDownload:
			resultActivityClass = NowDownloadActivity.class;
			break;
		case FinishedDownloaded:
			resultActivityClass = FinishedDownloadedActivity.class;
			break;
		case BindPhone:
			resultActivityClass = BindPhoneActivity.class;
			break;
		case ForgetPassword:
			resultActivityClass = ForgetPasswordActivity.class;
			break;
		case Login:
			resultActivityClass = LoginActivity.class;
			break;
		case Register:
			resultActivityClass = RegisterActivity.class;
			break;
		// The intro, user and topic sub-types of an app all resolve to AppDetailActivity; they
		// differ only in the activityTypeName carried in the parameter, which
		// createResourceDetailView maps to a view.
		case AppIntro:
			resultActivityClass = AppDetailActivity.class;
			break;
		case AppUser:
			resultActivityClass = AppDetailActivity.class;
			break;
		case AppTopic:
			resultActivityClass = AppDetailActivity.class;
			break;
		// The three data plan sub-types likewise all resolve to DataPlanDetailActivity.
		case DataPlanIntro:
			resultActivityClass = DataPlanDetailActivity.class;
			break;
		case DataPlanUser:
			resultActivityClass = DataPlanDetailActivity.class;
			break;
		case DataPlanTopic:
			resultActivityClass = DataPlanDetailActivity.class;
			break;
		case DynamicDetail:
			resultActivityClass = DynamicDetailActivity.class;
			break;
		case ResetPassword:
			resultActivityClass = ResetPasswordActivity.class;
			break;
		case FriendApp:
			resultActivityClass = FriendAppActivity.class;
			break;
		case FriendView:
			resultActivityClass = FriendViewActivity.class;
			break;
		case Search:
			resultActivityClass = SearchActivity.class;
			break;
		case PhonebookImport:
			resultActivityClass = PhonebookImportActivity.class;
			break;
		case FriendSearch:
			resultActivityClass = FriendSearchActivity.class;
			break;
		case FriendFavorite:
			resultActivityClass = FriendFavoriteActivity.class;
			break;
		case Share:
			resultActivityClass = ShareActivity.class;
			break;
		case Webview:
			resultActivityClass = WebviewActivity.class;
			break;
		case FriendUsing:
			resultActivityClass = FriendUsingActivity.class;
			break;
		case LoadingMenu:
			resultActivityClass = LoadingMenuActivity.class;
			break;
		case Loading:
			resultActivityClass = LoadingActivity.class;
			break;
		case AddFriend:
			resultActivityClass = AddFriendActivity.class;
			break;
		case Message:
			resultActivityClass = MessageActivity.class;
			break;
		case ResourceSearch:
			resultActivityClass = ResourceSearchActivity.class;
			break;
		case RecommendedResource:
			resultActivityClass = RecommendedResourceActivity.class;
			break;
		// Any type without a case here is resolved by the base class, so a new screen needs a case
		// either here or there.
		default:
			resultActivityClass = super
					.getActivityClass(intentActivityType);
			break;
		}
		return resultActivityClass;
	}
	
	
	/**
	 * 启动资源详情页,应用对应APP资源，数据计划对应数据计划资源，未指定类型时按应用处理
	 */
	@Override
	public void startResourceDetailActivity(Context context,
			ResourceSummary resourceSummary) {
		// A missing summary or id is rejected before any parameter object is built, because the id
		// becomes the resourceId the detail screen receives.
		if (resourceSummary == null || resourceSummary.id == null)
			throw new IllegalArgumentException(
					"parameter error : resourceSummary should not be null or resourceSummary id suould not be null.");
		// A null type is treated as an app, and this default is written back into the caller's
		// ResourceSummary, so that object reads type 1 after the call. For example, a summary with
		// id 7 and no type opens AppDetail with the AppIntro sub-type name.
		if (resourceSummary.type == null)
			resourceSummary.type = 1;
		// Only types 1 and 4 are routed; any other value, such as 2, throws
		// IllegalArgumentException.
		if (resourceSummary.type == 1) {
			startAppDetailActivity(context, resourceSummary, null);
		} else if (resourceSummary.type == 4) {
			startDataPlanDetailActivity(context, resourceSummary, null);
		} else {
			throw new IllegalArgumentException(
					"parameter error : resourceSummary should not be null or resourceSummary id suould not be null.");
		}
	}

	/**
	 * Builds the app detail parameter and always targets ActivityType.AppDetail. The sub-type only
	 * goes into activityTypeName, which falls back to AppIntro when activityType is null, so a
	 * sub-type name is always set.
	 */
	private void startAppDetailActivity(Context context,
			ResourceSummary resourceSummary, ActivityType activityType) {
		AppDetailActivityParameter appDetailActivityParameter = new AppDetailActivityParameter();
		appDetailActivityParameter.resourceId = resourceSummary.id;
		// The screen receives the id as a separate field as well as the whole summary it came
		// from.
		appDetailActivityParameter.resourceSummary = resourceSummary;
		if (activityType != null)
			appDetailActivityParameter.activityTypeName = activityType
					.toString();
		else
			appDetailActivityParameter.activityTypeName = ActivityType.AppIntro
					.toString();
		// The target is always AppDetail, which getActivityClass maps to AppDetailActivity,
		// whatever sub-type was named.
		startActivity(context, appDetailActivityParameter,
				ActivityType.AppDetail);
	}

	/**
	 * Mirrors startAppDetailActivity for data plans: it targets DataPlanDetail and sets the
	 * sub-type name to DataPlanIntro when activityType is null.
	 */
	private void startDataPlanDetailActivity(Context context,
			ResourceSummary resourceSummary, ActivityType activityType) {
		DataPlanDetailActivityParameter dataPlanDetailActivityParameter = new DataPlanDetailActivityParameter();
		dataPlanDetailActivityParameter.resourceId = resourceSummary.id;
		dataPlanDetailActivityParameter.resourceSummary = resourceSummary;
		if (activityType != null)
			dataPlanDetailActivityParameter.activityTypeName = activityType
					.toString();
		else
			dataPlanDetailActivityParameter.activityTypeName = ActivityType.DataPlanIntro
					.toString();
		startActivity(context, dataPlanDetailActivityParameter,
				ActivityType.DataPlanDetail);
	}
	
	
	/**
	 * 启动资源详情页,应用对应APP资源，数据计划对应数据计划资源
	 */
	@Override
	public void startResourceDetailActivity(Context context,
			ResourceSummary resourceSummary, ActivityType activityType) {
		// Unlike the two-argument overload, this one rejects a null type instead of defaulting it
		// to an app, and it leaves the summary unchanged.
		if (resourceSummary == null || resourceSummary.id == null || resourceSummary.type == null)
			throw new IllegalArgumentException(
					"parameter error : resourceSummary should not be null or resourceSummary id suould not be null.");
		if (resourceSummary.type == 1) {
			// activityType may still be null here; the helper then falls back to the intro
			// sub-type.
			startAppDetailActivity(context, resourceSummary, activityType);
		} else if (resourceSummary.type == 4) {
			startDataPlanDetailActivity(context, resourceSummary, activityType);
		} else {
			throw new IllegalArgumentException(
					"parameter error : resourceSummary should not be null or resourceSummary id suould not be null.");
		}
	}

	@Override
	public void startHomePageActivity(Context context, UserSummary userSummary) {
		// Both the summary and its id are required; the id is copied to userId and the summary is
		// passed along with it.
		if (userSummary == null || userSummary.id == null)
			throw new IllegalArgumentException(
					"parameter error : userSummary should not be null or userSummary id suould not be null.");
		HomePageActivityParameter homePageActivityParameter = new HomePageActivityParameter();
		homePageActivityParameter.userId = userSummary.id;
		homePageActivityParameter.userSummary = userSummary;
		startActivity(context, homePageActivityParameter, ActivityType.HomePage);
	}

	@Override
	public void startHomePageActivity(Context context, Long userId) {
		// Only the id is known here, so userSummary stays unset in the parameter and the home page
		// receives just userId.
		if (userId == null) {
			throw new IllegalArgumentException(
					"parameter error : userId should not be null.");
		}
		HomePageActivityParameter homePageActivityParameter = new HomePageActivityParameter();
		homePageActivityParameter.userId = userId;
		startActivity(context, homePageActivityParameter, ActivityType.HomePage);
	}

	@Override
	public void startDynamicDetailActivity(Activity activity, Dynamic dynamic) {
		// A full Dynamic is passed as it is, with showType 1; the topic path below uses showType 2
		// for the same screen.
		if (dynamic == null || dynamic.id == null)
			throw new IllegalArgumentException(
					"parameter error : dynamic should not be null or dynamic id should not be null.");
		DynamicDetailActivityParameter dynamicDetailActivityParameter = new DynamicDetailActivityParameter();
		dynamicDetailActivityParameter.dynamic = dynamic;
		dynamicDetailActivityParameter.showType = 1;
		startActivity(activity, dynamicDetailActivityParameter,
				ActivityType.DynamicDetail);
	}
	
	@Override
	public void startTopicDetailActivity(Context context, DynamicSummary topic) {
		// Topics reuse the dynamic detail screen and are told apart only by showType 2.
		startDynamicDetailActivityWithSummary(context, topic, 2);
	}
	
	/**
	 * Builds a Dynamic from a DynamicSummary so the detail screen gets the same parameter shape as
	 * startDynamicDetailActivity. Only commentCount, content, createTime, createUser and id are
	 * copied; every other Dynamic field keeps the value that new Dynamic() gives it.
	 */
	private void startDynamicDetailActivityWithSummary(Context context,
			DynamicSummary dynamicSummary, int showType) {
		// The id is required because it is the identifier carried into the built Dynamic.
		if (dynamicSummary == null || dynamicSummary.id == null)
			throw new IllegalArgumentException(
					"parameter error : dynamic should not be null or dynamic id should not be null.");
		DynamicDetailActivityParameter dynamicDetailActivityParameter = new DynamicDetailActivityParameter();
		Dynamic dynamic = new Dynamic();
		dynamic.commentCount = dynamicSummary.commentCount;
		dynamic.content = dynamicSummary.content;
		dynamic.createTime = dynamicSummary.createTime;
		dynamic.createUser = dynamicSummary.createUser;
		dynamic.id = dynamicSummary.id;
		dynamicDetailActivityParameter.dynamic = dynamic;
		dynamicDetailActivityParameter.showType = showType;
		startActivity(context, dynamicDetailActivityParameter,
				ActivityType.DynamicDetail);
	}

	@Override
	public void startFriendInviteActivity(Context context, Integer snsType) {
		// snsType is required, and it is copied into the parameter without any range check here.
		if (snsType == null) {
			throw new IllegalArgumentException(
					"parameter error : snsType should not be null.");
		}
		FriendInviteActivityParameter friendInviteActivityParameter = new FriendInviteActivityParameter();
		friendInviteActivityParameter.snsType = snsType;
		startActivity(context, friendInviteActivityParameter,
				ActivityType.FriendInvite);
	}

	@Override
	public BaseResourceDetailView createResourceDetailView(Activity activity,
			ActivityParameter activityParameter,
			ActivityTransponder activityTransponder, ActivityType activityType) {
		// User and topic views are shared by apps and data plans, while each kind has its own
		// intro view. Every view is built from the same three values: the activity, the parameter
		// and the transponder.
		BaseResourceDetailView view = null;
		// Any other type throws IllegalArgumentException, including null or a top-level type such
		// as AppDetail.
		if (activityType == ActivityType.AppUser
				|| activityType == ActivityType.DataPlanUser)
			view = new ResourceUserView(activity, activityParameter,
					activityTransponder);
		else if (activityType == ActivityType.AppTopic
				|| activityType == ActivityType.DataPlanTopic)
			view = new ResourceTopicView(activity, activityParameter,
					activityTransponder);
		else if (activityType == ActivityType.AppIntro)
			view = new AppIntroView(activity, activityParameter,
					activityTransponder);
		else if (activityType == ActivityType.DataPlanIntro)
			view = new DataPlanIntroView(activity, activityParameter,
					activityTransponder);
		else
			throw new IllegalArgumentException("parameter activityType error.");
		return view;
	}

	@Override
	public void startShareActivity(Context context, ResourceSummary resource, Integer snsType) {
		// Both the sns type and the resource are required; the resource is stored whole, and the
		// share screen is reached through ActivityType.Share.
		if (snsType == null || resource == null) {
			throw new IllegalArgumentException(
					"parameter error : snsType and resource should not be null.");
		}
		ShareActivityParameter shareActivityParameter = new ShareActivityParameter();
		shareActivityParameter.resource = resource;
		shareActivityParameter.snsType = snsType;
		startActivity(context, shareActivityParameter, ActivityType.Share);
	}



}
