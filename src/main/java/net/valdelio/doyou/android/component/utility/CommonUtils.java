/*
 * Gathers static helpers shared by the app's screens. Images are loaded from a cache or file first
 * and only then from the network, using the MD5 of the image URL as the key. Privacy and relation
 * numbers are turned into one of three visibility codes. Follow, unfollow and favorite requests
 * carry the session token from SharedApplication and are handed to UserService or DeviceService.
 * Invite and share SMS text is composed, along with a few display helpers. The class keeps no
 * mutable state of its own; the logged-in user, the session token and the saved invite link are
 * read from SharedApplication and SocialPreferenceUtils on each call.
 */
package net.valdelio.doyou.android.component.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.AddDeviceFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.AddUserFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.CancelFollowParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.FollowUserParameter;
import net.valdelio.doyou.android.data.auto.InviteLink;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.ImageUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class CommonUtils {
	/**
	 * Values returned by getVisibilityCode and by the three public wrappers around it.
	 */
	public static final int VISIBILITY_CODE_VISIBLE = 1;
	public static final int VISIBILITY_CODE_INVISIBLE = 2;
	public static final int VISIBILITY_CODE_AFTER_FOLLOW = 3;

	/**
	 * Weighted width limit for getShortNickname: characters that StrUtils.isChinese accepts count
	 * as 2 and all others count as 1.
	 */
	private static final int SHORT_NICKNAME_LENGTH = 16;

	/**
	 * 加载用户的头像
	 * 
	 * @param context
	 *            上下文管理器
	 * @param userAuthType
	 *            用户认证的结果
	 * @param userId
	 *            用户Id
	 * @param lazyImageLoader
	 *            头像延迟加载器
	 * @param avatarImage
	 *            头像显示的组件
	 * @param avatarUrl
	 *            头像的网址
	 * @param containingView
	 *            容纳头像的容器组件
	 * @param defaultAvatar
	 *            默认头像的图片
	 * @param memoryCache
	 *            是否使用内存缓存
	 */
	public static void loadUserAvatar(final Context context, final Integer userAuthType,
			final Long userId, LazyImageLoader lazyImageLoader, final ImageView avatarImage,
			String avatarUrl, final View containingView, Drawable defaultAvatar,
			boolean memoryCache, boolean loadForRotation) {
		// With no URL, the view is reset to the default avatar and its tag is cleared, so no
		// network load is started.
		if (avatarUrl == null || avatarImage == null) {
			avatarImage.setTag(null);
			avatarImage.setImageDrawable(defaultAvatar);
			return;
		}
		// Try to get from local cache first
		String ava = StrUtils.getMd5(avatarUrl);
		Drawable avatarDrawable;
		final Bitmap authOverlayBitmap = getAuthOverlayBitmap(context, userAuthType);
		// memoryCache chooses between a lookup that may use the loader's memory cache, keyed
		// together with userId, and a file-only lookup that skips it; both return null on a miss.
		if (memoryCache) {
			avatarDrawable = lazyImageLoader.loadAvatarFromLocalWithMd5(avatarImage, userId, ava,
					authOverlayBitmap, loadForRotation);
		} else {
			avatarDrawable = lazyImageLoader.loadAvatarFromFileWithMd5NoCache(avatarImage, ava,
					authOverlayBitmap, loadForRotation);
		}
		if (avatarDrawable != null) {
			avatarImage.setImageDrawable(avatarDrawable);
		} else {
			// Set default profile photo first
			avatarImage.setImageDrawable(defaultAvatar);

			lazyImageLoader.loadAvatarFromNetWithMd5(avatarImage, avatarUrl, userId, ava,
					memoryCache, loadForRotation, authOverlayBitmap,
					new LazyImageLoader.ImageLoadListener() {
						@Override
						public void onSuccess(Drawable drawable, Long userId) {
							// With a containingView, the drawable goes only to a descendant whose
							// tag equals the returned userId, and it is dropped if no view in the
							// container carries that tag; without a container it goes straight to
							// avatarImage.
							if (containingView != null) {
								ImageView image = (ImageView) containingView.findViewWithTag(userId);
								if (image != null) {
									image.setImageDrawable(drawable);
								}
							} else {
								avatarImage.setImageDrawable(drawable);
							}
						}

						// On failure, the default avatar set above stays in place.
						@Override
						public void onFailed(String msg) {
						}
					});
		}
		return;
	}

	/**
	 * Returns null for every context and auth type, so the loaders receive no overlay bitmap.
	 */
	public static Bitmap getAuthOverlayBitmap(Context context, Integer userAuthType) {
		return null;
	}

	/**
	 * 加载缩略图的图片
	 * 
	 * @param defaultIcon
	 *            默认缩略图
	 */
	public static void loadResourceIcon(LazyImageLoader lazyImageLoader, Long resourceId,
			final ImageView resourceIcon, String iconUrl, final View containingView,
			Drawable defaultIcon, boolean memoryCache) {
		// Follows the same cache-then-network flow as loadUserAvatar, but icons are keyed by
		// resourceId and the lookups take no user or overlay arguments.
		if (iconUrl == null || resourceIcon == null) {
			resourceIcon.setTag(null);
			resourceIcon.setImageDrawable(defaultIcon);
			return;
		}
		// Try to get from local cache first
		Drawable iconDrawable;
		String icon = StrUtils.getMd5(iconUrl);

		if (memoryCache) {
			iconDrawable = lazyImageLoader.loadIconFromLocalWithMd5(resourceIcon, icon);
		} else {
			iconDrawable = lazyImageLoader.loadIconFromFileWithMd5NoCache(resourceIcon, icon);
		}

		if (iconDrawable != null) {
			resourceIcon.setImageDrawable(iconDrawable);
		} else {
			// Set default icon first
			resourceIcon.setImageDrawable(defaultIcon);
			lazyImageLoader.loadIconFromNetWithMd5(resourceIcon, resourceId, iconUrl, icon,
					memoryCache, new LazyImageLoader.ImageLoadListener() {
						@Override
						public void onSuccess(Drawable drawable, Long resourceId) {
							// As in loadUserAvatar, the resourceId tag selects the target view
							// inside the container, and the result is dropped when no view
							// matches.
							if (containingView != null) {
								ImageView image = (ImageView) containingView
										.findViewWithTag(resourceId);
								if (image != null) {
									image.setImageDrawable(drawable);
								}
							} else {
								resourceIcon.setImageDrawable(drawable);
							}
						}

						@Override
						public void onFailed(String msg) {
							// Ignore
						}
					});
		}
	}

	/**
	 * Same flow as loadResourceIcon, except that the local lookups use the loader's data-plan
	 * methods; the network fetch still goes through loadIconFromNetWithMd5, keyed by socialId.
	 */
	public static void loadDataPlanIcon(LazyImageLoader lazyImageLoader, Long socialId,
			final ImageView iconImage, String iconUrl, final View containingView,
			Drawable defaultIcon, boolean memoryCache) {
		if (iconUrl == null || iconImage == null) {
			iconImage.setTag(null);
			iconImage.setImageDrawable(defaultIcon);
			return;
		}
		if(iconUrl == null) {
			iconImage.setImageDrawable(defaultIcon);
			return;
		}
		// Try to get from local cache first
		Drawable iconDrawable;
		String icon = StrUtils.getMd5(iconUrl);

		if (memoryCache) {
			iconDrawable = lazyImageLoader.loadDataPlanIconFromLocalWithMd5(iconImage, icon);
		} else {
			iconDrawable = lazyImageLoader.loadDataPlanIconFromFileWithMd5NoCache(iconImage, icon);
		}

		if (iconDrawable != null) {
			iconImage.setImageDrawable(iconDrawable);
		} else {
			// Set default icon first
			iconImage.setImageDrawable(defaultIcon);

			lazyImageLoader.loadIconFromNetWithMd5(iconImage, socialId, iconUrl, icon, memoryCache,
					new LazyImageLoader.ImageLoadListener() {
						@Override
						public void onSuccess(Drawable drawable, Long socialId) {
							if (containingView != null) {
								ImageView image = (ImageView) containingView
										.findViewWithTag(socialId);
								if (image != null) {
									image.setImageDrawable(drawable);
								}
							} else {
								iconImage.setImageDrawable(drawable);
							}
						}

						@Override
						public void onFailed(String msg) {
							/**
							 * Ignore
							 */
						}
					});
		}
	}

	/**
	 * 检查用户是否登录,如果没有登录,则提示并打开登录页面
	 */
    public static boolean checkUserLogin(ActivityTransponder activityTransponder, Activity activity,
			int requestCode) {
		// A user counts as logged in only when the local user exists and has an id. Otherwise a
		// toast is shown, the Login screen is started for a result with requestCode, which comes
		// back to the caller's result handling, and false is returned.
		LocalUser user = SharedApplication.getInstance().getLocalUser();
		if (user == null || user.id == null) {
			SharedApplication.makeShortToast(R.string.user_not_login);
			activityTransponder.startActivityForResult(activity, requestCode, ActivityType.Login);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检查用户的可见性属性
	 */
	public static int getAppListVisibilityCode(Integer appListVisiblity, Integer socialRelation) {
		if (appListVisiblity == null) {
			L.e("appListPrivacy parameter is null");
			appListVisiblity = 2;
		}
		if (socialRelation == null) {
			L.e("relation parameter is null");
			socialRelation = 5;
		}
		return getVisibilityCode(appListVisiblity, socialRelation);
	}

	/**
	 * 检查用户的可见性属性
	 */
	public static int getFavoriteFolderListVisibilityCode(Integer favoriteFolderListVisiblity,
			Integer relation) {
		if (favoriteFolderListVisiblity == null) {
			L.e("favoriteFolderListPrivacy parameter is null");
			favoriteFolderListVisiblity = 2;
		}
		if (relation == null) {
			L.e("relation parameter is null");
			relation = 5;
		}
		return getVisibilityCode(favoriteFolderListVisiblity, relation);
	}

	/**
	 * 检查用户的可见性属性
	 */
	public static int getNewsListVisibilityCode(Integer newsListVisiblity, Integer relation) {
		if (newsListVisiblity == null) {
			L.e("newsListPrivacy parameter is null");
			newsListVisiblity = 2;
		}
		if (relation == null) {
			L.e("relation parameter is null");
			relation = 5;
		}
		return getVisibilityCode(newsListVisiblity, relation);
	}

	/**
	 * The relation picks the branch and the privacy value refines it. Relation 2 gives visible for
	 * privacy 1 or 4, otherwise after-follow. Relation 1 gives invisible only for privacy 1,
	 * otherwise visible. Relation 5 gives visible only for privacy 4, otherwise after-follow.
	 * Relations 3, 4 and any other value give visible. For example, privacy 1 with relation 1
	 * gives INVISIBLE, while privacy 1 with relation 2 gives VISIBLE. Both arguments must be
	 * non-null, and the public wrappers replace null first.
	 */
	private static int getVisibilityCode(Integer privacy, Integer relation) {
		int visibilityCode = VISIBILITY_CODE_AFTER_FOLLOW;
		if (relation.equals(2)) {
			if (privacy.equals(4)
					|| privacy.equals(1)) {
				visibilityCode = VISIBILITY_CODE_VISIBLE;
			} else {
				visibilityCode = VISIBILITY_CODE_AFTER_FOLLOW;
			}
		} else if (relation.equals(1)) {
			if (privacy.equals(1)) {
				visibilityCode = VISIBILITY_CODE_INVISIBLE;
			} else {
				visibilityCode = VISIBILITY_CODE_VISIBLE;
			}
		} else if (relation.equals(3)) {
			visibilityCode = VISIBILITY_CODE_VISIBLE;
		} else if (relation.equals(4)) {
			visibilityCode = VISIBILITY_CODE_VISIBLE;
		} else if (relation.equals(5)) {
			if (privacy.equals(4)) {
				visibilityCode = VISIBILITY_CODE_VISIBLE;
			} else {
				visibilityCode = VISIBILITY_CODE_AFTER_FOLLOW;
			}
		} else {
			visibilityCode = VISIBILITY_CODE_VISIBLE;
		}
		return visibilityCode;
	}

	/**
	 * 显示关注对话框
	 */
	public static void showFollowDialog(final Context context,
			final Integer followedUserSocialRelation, final Long followedUserId,
			final ServiceRequester followUserServiceRequester) {
		// One listener serves both buttons. Only the positive button sends the follow request,
		// passing no clicked view, and either button dismisses the dialog.
		DialogInterfaceSafeOnClickListener listener = new DialogInterfaceSafeOnClickListener() {
			@Override
			public void onClickUnsafe(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					followUser(context, null, followedUserSocialRelation, followedUserId,
							followUserServiceRequester);
					dialog.dismiss();
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}
			}
		};

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		CustomDialog dialog = customBuilder.setMessage(R.string.follow_visibility_notice).setTitle(
				R.string.notify_dialog_title).setNegativeButton(context.getString(R.string.cancel),
				listener).setPositiveButton(context.getString(R.string.confirm), listener).create();
		dialog.show();
	}

	/**
	 * 关注某一用户
	 * 
	 * @param context
	 *            环境对象
	 * @param clickedView
	 *            点击的View控件
	 * @param followedUserSocialRelation
	 *            这个用户和被关注用户的社会关系
	 * @param followUserServiceRequester
	 *            关注该用户的服务请求
	 */
	public static void followUser(final Context context, final View clickedView,
			final Integer followedUserSocialRelation, final Long followedUserId,
			final ServiceRequester followUserServiceRequester) {
		// Only relations 5 and 2 send a follow request. Any other value is reported to the
		// requester as an error, or ignored when the requester is null. The relation must be
		// non-null, because equals is called on it.
		if (followedUserSocialRelation.equals(5)
				|| followedUserSocialRelation.equals(2)) {
			SharedApplication application = SharedApplication.getInstance();
			FollowUserParameter parameter = new FollowUserParameter();
			parameter.sessionToken = application.getSessionToken();
			parameter.userId = followedUserId;
			UserService.followUser(context, clickedView, parameter, followUserServiceRequester);
		} else if (followUserServiceRequester != null) {
			followUserServiceRequester.onError("relation value error "
					+ followedUserSocialRelation);
		}
	}

	/**
	 * 取消关注某一用户
	 * 
	 * @param context
	 *            环境对象
	 * @param clickedView
	 *            点击的View控件
	 * @param followedUserSocialRelation
	 *            这个用户和被关注用户的社会关系
	 * @param followedUserId
	 *            被关注用户的Id
	 * @param cancelFollowServiceRequester
	 *            取消关注该用户的服务请求
	 */
	public static void cancelFollow(final Context context, final View clickedView,
			final Integer followedUserSocialRelation, final Long followedUserId,
			final ServiceRequester cancelFollowServiceRequester) {
		// Mirrors followUser: only relations 1 and 3 send the unfollow request, and other values
		// go to onError.
		if (followedUserSocialRelation.equals(1)
				|| followedUserSocialRelation.equals(3)) {
			CancelFollowParameter parameter = new CancelFollowParameter();
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			parameter.userId = followedUserId;
			UserService.cancelFollow(context, clickedView, parameter, cancelFollowServiceRequester);
		} else if (cancelFollowServiceRequester != null) {
			cancelFollowServiceRequester.onError("relation value error "
					+ followedUserSocialRelation);
		}
	}

	/**
	 * 添加用户的收藏,注意这个函数,并不进行权限的检查
	 * 
	 * @param clickedView
	 *            点击的View控件
	 * @param resourceId
	 *            资源Id
	 * @param resourceType
	 *            资源类型
	 * @param addFavoriteServiceRequester
	 *            添加收藏资源的请求
	 */
	public static void addUserFavoriteResource(View clickedView, Long resourceId,
			Integer resourceType, ServiceRequester addFavoriteServiceRequester) {
		// Only a null resourceId is rejected. resourceType is sent as given, and the application
		// object is passed as the context.
		if (resourceId != null) {
			SharedApplication application = SharedApplication.getInstance();
			AddUserFavoriteResourceParameter parameter = new AddUserFavoriteResourceParameter();
			parameter.resourceId = resourceId;
			parameter.resourceType = resourceType;
			parameter.sessionToken = application.getSessionToken();
			UserService.addUserFavoriteResource(application, clickedView, parameter,
					addFavoriteServiceRequester);
		} else if (addFavoriteServiceRequester != null) {
			addFavoriteServiceRequester.onError("resource id is null");
		}
	}

	/**
	 * 添加设备的本地收藏
	 * 
	 * @param clickedView
	 *            点击的View控件
	 * @param resourceId
	 *            资源Id
	 * @param resourceType
	 *            资源类型
	 */
	public static void addDeviceFavoriteResource(View clickedView, Long resourceId,
			Integer resourceType, ServiceRequester addFavoriteServiceRequester) {
		// Same checks as addUserFavoriteResource, but the request goes to DeviceService with a
		// device favorite parameter.
		if (resourceId != null) {
			SharedApplication application = SharedApplication.getInstance();
			AddDeviceFavoriteResourceParameter parameter = new AddDeviceFavoriteResourceParameter();
			parameter.resourceId = resourceId;
			parameter.resourceType = resourceType;
			parameter.sessionToken = application.getSessionToken();
			DeviceService.addDeviceFavoriteResource(application, clickedView, parameter,
					addFavoriteServiceRequester);
		} else if (addFavoriteServiceRequester != null) {
			addFavoriteServiceRequester.onError("resource id is null");
		}
	}

	/**
	 * A new LazyImageLoader is made on each call. A local hit or a successful network load is also
	 * stored in localUser.avatar. The callback always writes to avatarImage, with no container tag
	 * lookup. An empty or null URL shows the default.
	 */
	public static void loadUserAvatar( final ImageView avatarImage,
			final Long tagIdentifier, final LocalUser localUser, Drawable defaultAvatar) {
		String avatarUrl = localUser.avatarUrl;
		if (StrUtils.notEmpty(avatarUrl)) {
			LazyImageLoader lazyImageLoader = new LazyImageLoader();
			String ava = StrUtils.getMd5(avatarUrl);
			Drawable avatarDrawable = lazyImageLoader.loadDrawableFromLocal(2,
					ava, Integer.MAX_VALUE, 0, false);
			if (avatarDrawable != null) {
				avatarImage.setImageDrawable(avatarDrawable);
				localUser.avatar = avatarDrawable;
			} else {
				// Set default profile photo first
				avatarImage.setImageDrawable(defaultAvatar);
				lazyImageLoader.loadDrawableFromNet(ava, avatarUrl, tagIdentifier,
						2, avatarImage, Integer.MAX_VALUE, 0, false, null,
						new LazyImageLoader.ImageLoadListener() {
							@Override
							public void onSuccess(Drawable drawable, Long tagIdentifier) {
								avatarImage.setImageDrawable(drawable);
								localUser.avatar = drawable;
							}
							@Override
							public void onFailed(String msg) {
							}
						});
			}
		} else {
			avatarImage.setImageDrawable(defaultAvatar);
		}
	}

	/**
	 * Saves the avatar under the app's avatar path, named by the MD5 of the original URL, the same
	 * key the loaders above are given. The download itself uses the URL as rewritten by
	 * FileService.
	 */
	public static void downloadUserAvatar(LocalUser user) {
		String avatarUrl = user.avatarUrl;
		if (avatarUrl != null) {
			String avatar = StrUtils.getMd5(avatarUrl);
			String fileName = new StringBuilder(SharedApplication.getInstance().getAvatarPath())
					.append(avatar).toString();
			avatarUrl = FileService.getFileRequestURL(avatarUrl);
			ImageUtils.loadDrawableFromUrl(avatarUrl, fileName);
		}
	}

	/**
	 * @param context
	 *            上下文
	 * @param isAvatarChanged
	 *            头像是否发生改变
	 * @param action
	 *            用户信息发生修改的广播信息
	 */
	public static void notifyUserChanged(Context context, boolean isAvatarChanged, String action) {
		SharedApplication application = SharedApplication.getInstance();
		LocalUser localUser = application.getLocalUser();
		// 如果用户头像发生改变
		if (localUser != null && isAvatarChanged && localUser.avatarUrl != null) {
			downloadUserAvatar(localUser);
		}
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	/**
	 * 打开发送短信的界面
	 */
	public static void startSendSms(Context context, String body, String number) {
		// Targets a messaging app through the MMS/SMS type, with the text in sms_body. The address
		// extra is added only when a number is given, so a null number leaves the recipient out.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		if (number != null) {
			intent.putExtra("address", number);
		}
		context.startActivity(intent);
	}

	/**
	 * 发送邀请短信
	 */
	public static void sendInviteSms(Context context, String number) {
		String body = getInviteContent(context);
		startSendSms(context, body, number);
	}

	/**
	 * 得到邀请内容
	 */
	public static String getInviteContent(Context context) {
		// The template receives two arguments in order: the official name, then the URL from
		// getDoyouDownloadUrl.
		String templete = context.getString(R.string.share_doyou_template);
		return String.format(templete, SharedApplication.getDoyouOfficialName(),
				getDoyouDownloadUrl(context));
	}
	
	public static String getShareContent(Context context,String resourceName,String url) {
        String templete = context.getString(R.string.share_resource_template);
        // The resource name is padded with a space on each side before it fills the first
        // placeholder; the URL fills the second.
        return String.format(templete, " " + resourceName + " ",
                url);
    }

	/**
	 * 得到邀请短信中嵌入的下载地址
	 * 
	 * @param context
	 *            上下文
	 * @return 下载地址
	 */
	public static String getDoyouDownloadUrl(Context context) {
		String doyouDownloadUrl;
		// First try to get download url from saved preferences
		InviteLink inviteLink = SocialPreferenceUtils
				.getInviteLink();
		// A saved link is used only when its downloadUrl is non-empty; otherwise the default
		// string resource is returned.
		if (inviteLink != null && StrUtils.notEmpty(inviteLink.downloadUrl)) {
			doyouDownloadUrl = inviteLink.downloadUrl;
		} else {
			// Return default if nothing is saved
			doyouDownloadUrl = context.getString(R.string.default_doyou_download_url);
		}
		return doyouDownloadUrl;
	}

	public static String getDoyouDetailUrl(Context context) {
		String detailUrl;
		// First try to get detail url from saved preferences
		InviteLink inviteLink = SocialPreferenceUtils
				.getInviteLink();
		// Same fallback as getDoyouDownloadUrl, using detailUrl and its own default resource.
		if (inviteLink != null && StrUtils.notEmpty(inviteLink.detailUrl)) {
			detailUrl = inviteLink.detailUrl;
		} else {
			// Return default if nothing is saved
			detailUrl = context.getString(R.string.default_doyou_renren_detail_url);
		}
		return detailUrl;
	}
	
	public static void sendShareSms(Context context,String resourceName,String url) {
        String body = getShareContent(context,resourceName,url);
        // No number is passed, so the message opens without a recipient.
        startSendSms(context, body, null);
    }
	
	public static DynamicSummary getDynamicSummary(Dynamic dynamic) {
		// Copies five fields: id, comment count, create time, create user and content. newDynamic
		// does the reverse.
		DynamicSummary dm = new DynamicSummary();
		dm.id = dynamic.id;
		dm.commentCount = dynamic.commentCount;
		dm.createTime = dynamic.createTime;
		dm.createUser = dynamic.createUser;
		dm.content = dynamic.content;
		return dm;
	}
	/**
	 * 初始化邀请链接
	 */
	public static void initInviteLink(final Context context) {
		InviteLink inviteLink = SocialPreferenceUtils.getInviteLink();

		// A fetch starts only when no link is saved or its downloadUrl is null, and each such call
		// starts its own thread. The result is saved only on success with a non-null downloadUrl,
		// so a failed fetch leaves the preferences untouched and a later call tries again.
		if (inviteLink == null || inviteLink.downloadUrl == null) {
			Thread InviteLinkThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ResultEx result = UserService.getInviteLinkByUser(context);
					if (result.isSuccess()) {
						InviteLink inviteLink = (InviteLink) result.getResultObject(InviteLink.class);
						if (inviteLink != null && inviteLink.downloadUrl != null) {
							SocialPreferenceUtils.setInviteLink(inviteLink);
						}
					}
				}
			});
			InviteLinkThread.start();
		}
	}

	/**
	 * 截取长名
	 * @param nickname 长名
	 * @return   新的短名
	 */
	public static String getShortNickname(String nickname) {
		// A null nickname is returned unchanged.
		if(nickname != null) {
			int length = 0;
			int index = 0;
			for(char ch : nickname.toCharArray()) {
				if(StrUtils.isChinese(ch)) {
					length+=2;
				}else {
					length++;
				}
				// Since the running weight only grows, index ends as the count of leading
				// characters whose total weight stays within 16.
				if(length<=SHORT_NICKNAME_LENGTH) {
					index++;
				}
			}
			// For example, nine characters accepted by isChinese weigh 18 and index stops at 8
			// (weight 16), giving those 8 characters plus an ellipsis. A 16-letter name weighs
			// exactly 16 and is returned whole.
			if(length > SHORT_NICKNAME_LENGTH ) {
				nickname = new StringBuilder(nickname.substring(0,index)).append("…").toString();
			}
		}
		
		return nickname;
	}

	public static String getMatchedFriendTipsContent(Context context, int matchedFriendCount) {
		String matchedFriendTipsContent = context.getString(R.string.matched_friend_tips);
		// The template's single placeholder is filled with the count.
		return String.format(matchedFriendTipsContent, matchedFriendCount);
	}
	

	public static String getDataPlanChargeType(Context context, Integer chargeDurationType) {
		String strChargeType = "";
		// Codes 1 to 7 map, in order, to the yuan_day through yuan_two_years strings, and any
		// other code returns the empty string. The argument is unboxed here, so it must be
		// non-null.
		switch(chargeDurationType) {
		case 1:
			strChargeType = context.getString(R.string.yuan_day);
			break;
		case 2:
			strChargeType = context.getString(R.string.yuan_week);
			break;
		case 3:
			strChargeType = context.getString(R.string.yuan_month);
			break;
		case 4:
			strChargeType = context.getString(R.string.yuan_season);
			break;
		case 5:
			strChargeType = context.getString(R.string.yuan_half_year);
			break;	
		case 6:
			strChargeType = context.getString(R.string.yuan_years);
			break;
		case 7:
			strChargeType = context.getString(R.string.yuan_two_years);
			break;
		}
		return strChargeType;
	}
	/**
	 * 设置性别
	 * @param genderImage  性别icon
	 * @param gender       用户的性别
	 */
	public static void setGenderView(ImageView genderImage,Integer gender) {
		// Null and 3 hide the icon, and 1 and 2 show the male or female image. Any other value is
		// shown and then hidden again, so only 1 and 2 end up visible.
		if (gender != null && gender != 3) {
			ViewUtils.showView(genderImage);
			if (gender == 1) {
				genderImage.setImageResource(R.drawable.gender_male);
			} else if (gender == 2) {
				genderImage.setImageResource(R.drawable.gender_female);
			} else {
				ViewUtils.hideView(genderImage);
			}
		} else {
			ViewUtils.hideView(genderImage);
		}
	}
	/**
	 * Reverse of getDynamicSummary: copies the same five fields back into a new Dynamic.
	 */
	public static Dynamic newDynamic(DynamicSummary dynamicSummary) {
		Dynamic dynamic = new Dynamic();
		dynamic.commentCount = dynamicSummary.commentCount;
		dynamic.content = dynamicSummary.content;
		dynamic.createTime = dynamicSummary.createTime;
		dynamic.createUser = dynamicSummary.createUser;
		dynamic.id = dynamicSummary.id;
		return dynamic;
	}
	
	/**
	 * 打开应用市场
	 * @param context         Context对象
	 * @param appPackageName  软件包名
	 */
	public static void launchMarket(Context context,String appPackageName) {
		 // The package name is appended to a market: details URI, and the intent is wrapped in a
		 // chooser so the user can pick which installed app handles it.
		 Uri localUri = Uri.parse("market://details?id=" + appPackageName);
		 Intent localIntent = new Intent();
	     localIntent.setData(localUri);
		 context.startActivity(Intent.createChooser(localIntent,"选择应用市场"));
	}
	
}
