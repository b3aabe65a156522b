/*
 * Carries out the per-resource actions a list screen offers: commenting, favoriting, hiding or
 * reopening, downloading, launching, installing, sharing and handling a data plan. Each instance
 * keeps the Context it was built with and uses it for popups, dialogs and service calls. Most
 * actions first check the session token or the logged-in user held by SharedApplication, and show
 * a toast instead of calling a service when a check fails. The static getMenuData methods build
 * the operation cells for a resource, each tagged with a MENU_ID constant that the caller's click
 * listener uses to choose which instance method to run. Service results come back through
 * ServiceRequester callbacks, which mostly report by toast.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.component.dialog.CommentPopupWindow;
import net.valdelio.doyou.android.component.dialog.CustomDialog;
import net.valdelio.doyou.android.component.dialog.CustomPopupWindow;
import net.valdelio.doyou.android.component.safe.DialogInterfaceSafeOnClickListener;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.FileService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.utility.sns.WeixinUtils;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.PopupObject;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CommentResourceParameter;
import net.valdelio.doyou.android.data.auto.HandleDataPlanParameter;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ModifyResourcePrivacyParameter;
import net.valdelio.doyou.android.data.auto.RemoveDeviceFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.RemoveUserFavoriteResourceParameter;
import net.valdelio.doyou.android.data.auto.ReportMissingResourceParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.ActivityTransponder;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.DeviceUtils;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;

public class ResourceHandler {
	/**
	 * Context used for every popup, dialog, string lookup and service call made by the instance
	 * methods; start and install take their own Context argument instead.
	 */
	private Context context;
	/**
	 * Set only when the Weixin API registration succeeds, so a failed registration is tried again
	 * on the next Weixin share.
	 */
	private boolean weixinRegistered = false;

	/**
	 * Identifiers given to OperateCell entries by getMenuData; the click listener reads them back
	 * to know which action was picked, so each value must stay distinct.
	 */
	public static final int MENU_ID_DOWNLOAD = 1234;
	public static final int MENU_ID_ADD_FAVORITE = 1235;
	public static final int MENU_ID_SHARE = 1236;
	public static final int MENU_ID_COMMENT = 1237;
	public static final int MENU_ID_HANDLE_DATA_PALN = 1238;
	public static final int MENU_ID_HIDE = 1239;
	public static final int MENU_ID_SHOW = 1240;
	public static final int MENU_ID_START = 1241;
	public static final int MENU_ID_UPDATE = 1242;

	public static final int MENU_ID_REMOVE_FAVORITE = 1243;
	public static final int MENU_ID_INSTALL = 1244;
	public static final int MENU_ID_DELETE = 1245;
	/**
	 * Upper bound checked by isContentLengthOutOfRange: a 140-character comment is sent, a
	 * 141-character one is refused.
	 */
	public static final int MAX_COMMENT_CONTENT_LENGTH = 140;

	public ResourceHandler(Context context) {
		this.context = context;
	}

	/**
	 * Only a logged-in user with an id may comment, and the resource id is captured before the
	 * popup opens. The requester is not called here; it is handed on to DynamicService when the
	 * user presses send.
	 */
	public void comment(final Resource resource, final AsyncServiceRequester requester) {
		LocalUser user = SharedApplication.getInstance().getLocalUser();
		if (user == null || user.id == null) {
			SharedApplication.makeShortToast(R.string.you_are_not_login);
			return;
		}

		if (resource == null || resource.id == null) {
			SharedApplication.makeShortToast(R.string.tip_comment_failed);
			return;
		}

		final Long resourceId = resource.id;

		final CommentPopupWindow popupWindow = new CommentPopupWindow(context);
		popupWindow.setOnSendClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = popupWindow.getComment();
				// Empty and too-long comments keep the popup open with a toast, so the user can
				// edit the text and press send again.
				if (StrUtils.isEmpty(comment)) {
					SharedApplication.makeShortToast(R.string.write_something);
				} else if (isContentLengthOutOfRange(comment)) {
					SharedApplication.makeShortToast(R.string.tip_comment_too_much);
				} else {
					// The popup is dismissed before the request starts; the outcome then reaches
					// the caller only through the requester.
					popupWindow.dismiss();
					doComment(resourceId, comment, requester);
				}
			}

		});
		popupWindow.show();
	}

	/**
	 * String.length counts UTF-16 code units, so a character outside the Basic Multilingual Plane
	 * uses two of the 140 allowed.
	 */
	private boolean isContentLengthOutOfRange(String comment) {
		return comment.length() > MAX_COMMENT_CONTENT_LENGTH;
	}

	/**
	 * Builds the comment request with the current session token, which is read at send time rather
	 * than when the popup opened.
	 */
	private void doComment(Long resourceId, String comment, AsyncServiceRequester requester) {

		CommentResourceParameter parameter = new CommentResourceParameter();
		parameter.comment = comment;
		parameter.resourceId = resourceId;
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();

		DynamicService.commentResource(context, parameter, requester);
	}

	/**
	 * Sends the data-plan request for a resource. The "doing" toast is shown before validation, so
	 * a missing id, session token or IMSI is followed by an error toast right after it.
	 */
	public void handleDataPlanDo(Long resourceId) {
		SharedApplication.makeLongToast(R.string.tip_handle_dataplan_doing);

		SharedApplication app = SharedApplication.getInstance();
		String sessionToken = app.getSessionToken();
		if (resourceId == null || sessionToken == null) {
			SharedApplication.makeShortToast(R.string.tip_handle_dataplan_error);
			return;
		}

		HandleDataPlanParameter parameter = new HandleDataPlanParameter();
		parameter.sessionToken = sessionToken;
		parameter.resourceId = resourceId;
		// The IMSI read through TelephonyManager goes into the request; a null or blank value
		// stops the request before anything is sent.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = DeviceUtils.getIMSI(tm);
		if (imsi == null || imsi.trim().length() == 0) {
			SharedApplication.makeShortToast(R.string.tip_handle_dataplan_error);
			return;
		}
		parameter.imsi = imsi;

		ResourceService.handleDataPlan(context, parameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String message) {
				super.onErrorUnsafe(message);
				SharedApplication.makeShortToast(R.string.tip_notice_error);
			}

			@Override
			public void onResultUnsafe(ResultEx result) {
				if (result.isSuccess()) {
					SharedApplication.makeShortToast(R.string.tip_handle_dataplan_success);
				} else {
					SharedApplication.makeShortToast(R.string.tip_handle_dataplan_error);
				}
			}
		});
	}

	/**
	 * Entry point for the data-plan menu item: it only opens a confirmation dialog, and
	 * handleDataPlanDo runs once the user confirms.
	 */
	public void handleDataPlan(final Long id) {
		showDialogHandle(id);
	}

	private void showDialogHandle(final Long id) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		// One listener serves both buttons and tells them apart by the which value passed to
		// onClickUnsafe.
		CustomOnClickListener listener = new CustomOnClickListener(id);
		String title = context.getString(R.string.tip_handle_dataplan_cmcc_notice);
		customBuilder.setTitle(title).setNegativeButton(context.getString(R.string.cancel), listener)
				.setPositiveButton(context.getString(R.string.confirm), listener);

		customBuilder.create().show();
	}

	/**
	 * Dialog listener that carries the resource id from showDialogHandle to handleDataPlanDo.
	 */
	class CustomOnClickListener extends DialogInterfaceSafeOnClickListener {
		private Long id;

		public CustomOnClickListener(Long id) {
			this.id = id;
		}

		@Override
		public void onClickUnsafe(DialogInterface dialog, int which) {
			switch (which) {
			// Confirm starts the request and then closes the dialog; cancel or any other button
			// only closes it, while the neutral button leaves it open.
			case DialogInterface.BUTTON_POSITIVE:
				handleDataPlanDo(id);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			default:
				dialog.dismiss();
			}
		}

	}

	/**
	 * Chooses a download path. With a download URL, the file is fetched through
	 * ResourceDownloader. Without one but with a package name, the market page is opened and the
	 * resource is reported missing. With neither, a failure toast is shown and the resource is
	 * still reported.
	 */
	public void download(Resource resource) {
		if (resource == null) {
			L.e("resource is null or resource downloadUrl is null.");
			SharedApplication.makeShortToast(R.string.tip_download_failed);
		} else {
			if(resource.downloadUrl != null){
				ResourceDownloader.getInstance().download(context, resource);
			}else if(resource.packageName!=null){				
				CommonUtils.launchMarket(context, resource.packageName);				
				reportMissingResource(resource.id);
			}else {
				L.e("resource is null or resource downloadUrl is null.");
				SharedApplication.makeShortToast(R.string.tip_download_failed);
				reportMissingResource(resource.id);
			}
		}
	}

	/**
	 * Fire-and-forget report: no requester is passed, so the caller gets no result, and a null id
	 * sends nothing.
	 */
	private void reportMissingResource(Long id) {
		if(id == null) return;
		ReportMissingResourceParameter parameter = new ReportMissingResourceParameter();
		parameter.resourceId = id;
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		ResourceService.reportMissingResource(context, parameter, null);
	}

	/**
	 * Favorites are kept per device when no user is logged in and per user otherwise. The value 1
	 * is passed unchanged to CommonUtils in both cases.
	 */
	public void addFavorite(View view, Resource resource, final ServiceRequester requester) {
		SharedApplication app = SharedApplication.getInstance();
		String sessionToken = app.getSessionToken();
		if (sessionToken == null || resource.id == null) {
			// When a requester is given, the failure goes to it and no toast appears; the toast is
			// used only when there is no requester.
			if (requester != null) {
				requester.onError("session token not found or resource id is null");
			} else {
				SharedApplication.makeShortToast(R.string.tip_favorite_failed);
			}
			return;
		}

		LocalUser localUser = app.getLocalUser();
		if (localUser == null || localUser.id == null) {
			CommonUtils.addDeviceFavoriteResource(view, resource.id, 1, requester);
		} else {
			CommonUtils.addUserFavoriteResource(view, resource.id, 1, requester);
		}
	}

	/**
	 * Mirrors addFavorite: the remove request goes to DeviceService without a logged-in user and
	 * to UserService with one, each parameter carrying the current session token.
	 */
	public void removeFavorite(View view, Resource resource, final ServiceRequester requester) {
		SharedApplication app = SharedApplication.getInstance();
		String sessionToken = app.getSessionToken();
		if (sessionToken == null || resource.id == null) {
			if (requester != null) {
				requester.onErrorUnsafe("session token not found or resource id is null");
			} else {
				SharedApplication.makeShortToast(R.string.tip_cancel_favorite_failed);
			}
			return;
		}

		LocalUser localUser = app.getLocalUser();
		if (localUser == null || localUser.id == null) {
			RemoveDeviceFavoriteResourceParameter parameter = new RemoveDeviceFavoriteResourceParameter();
			parameter.resourceId = resource.id;
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();

			DeviceService.removeDeviceFavoriteResource(app, view, parameter, requester);
		} else {
			RemoveUserFavoriteResourceParameter parameter = new RemoveUserFavoriteResourceParameter();
			parameter.resourceId = resource.id;
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();

			UserService.removeUserFavoriteResource(app, view, parameter, requester);
		}

	}

	/**
	 * Hiding always requests visibility 3 and does not check the current visibility or whether a
	 * user is logged in.
	 */
	public void hide(Resource resource, BaseAdapter adapter) {
		if (resource == null || resource.id == null) {
			SharedApplication.makeShortToast(R.string.tip_favorite_hidden_failed);
		} else {
			// visibility 3 hides the resource
			int resceptionCode = 3;
			modifyResourceVisibility(resource, resceptionCode, adapter);
		}
	}

	/**
	 * Requires a logged-in user. A null visibility defaults to 1. A request is sent only if the
	 * stored visibility differs; for example, a resource already at 1 shown with null sends
	 * nothing.
	 */
	public void show(Resource resource, Integer visibility, BaseAdapter adapter) {
		if (resource == null || resource.id == null) {
			SharedApplication.makeShortToast(R.string.tip_favorite_open_failed);
		} else {
			LocalUser localUser = SharedApplication.getInstance().getLocalUser();
			if (localUser == null || localUser.id == null) {
				SharedApplication.makeShortToast(R.string.user_not_login);
			} else {
				int resceptionCode = visibility == null ? 1 : visibility;
				if (resource.visibility == null || !resource.visibility.equals(resceptionCode)) {
					modifyResourceVisibility(resource, resceptionCode, adapter);
				}
			}
		}
	}

	/**
	 * On success the new visibility is written into the resource object and the adapter is
	 * refreshed, so the list updates without reloading. The value 3 chooses the hide messages and
	 * any other value the open messages.
	 */
	private void modifyResourceVisibility(final Resource resource, final Integer visibility,
			final BaseAdapter adapter) {
		ModifyResourcePrivacyParameter parameter = new ModifyResourcePrivacyParameter();
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		parameter.resourceId = resource.id;
		parameter.visibility = visibility;

		UserService.modifyResourceVisibility(context, parameter, new ServiceRequester() {

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					resource.visibility = visibility;
					// The refresh is posted through the application's Handler rather than run
					// directly inside the service callback.
					Handler handler = SharedApplication.getInstance().getHandler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}

					});
					if (visibility.intValue() == 3) {
						SharedApplication.makeShortToast(R.string.tip_hidden_success);
					} else {
						SharedApplication.makeShortToast(R.string.tip_open_success);
					}

				} else {
					if (visibility.intValue() == 3) {
						SharedApplication.makeShortToast(R.string.tip_hidden_failed);
					} else {
						SharedApplication.makeShortToast(R.string.tip_open_failed);
					}
				}
			}

			@Override
			public void onErrorUnsafe(String message) {
				if (visibility.intValue() == 3) {
					SharedApplication.makeShortToast(R.string.tip_hidden_failed);
				} else {
					SharedApplication.makeShortToast(R.string.tip_open_failed);
				}
			}
		});
	}

	/**
	 * Opens a share popup over the list from getShareTargetList. Each tapped row is matched by its
	 * text resource, because the position only indexes that same list.
	 */
	public void share(final ResourceSummary resource) {

		final CustomPopupWindow sharePopupWindow = new CustomPopupWindow(context);
		final List<PopupObject> shareTargetList = getShareTargetList();
		sharePopupWindow.setData(shareTargetList, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopupObject popupObject = shareTargetList.get(position);
				int popupTextRes = popupObject.getPopupTextRes();
				// Weibo targets and Renren go through doShare with type codes 1, 2 and 3; Weixin
				// and SMS are handled here on the device.
				if (popupTextRes == R.string.sinaweibo) {
					doShare(resource, 1);					
				} else if (popupTextRes == R.string.renren) {					
					doShare(resource, 3);
				} else if (popupTextRes == R.string.qqweibo) {					
					doShare(resource, 2);
				} else if (popupTextRes == R.string.weixin) {
					shareToWeixin(resource);
				} else if (popupTextRes == R.string.phonebook) {
					String resourceName = resource.name;
					// The SMS is sent only when both the name and the request URL built from
					// downloadUrl are non-empty; otherwise the tap only closes the popup.
					String downloadUrl = FileService.getFileRequestURL(resource.downloadUrl);
					if (StrUtils.notEmpty(resourceName) && StrUtils.notEmpty(downloadUrl)) {
						CommonUtils.sendShareSms(context, resourceName, downloadUrl);
					}
				} else if (popupTextRes == R.string.cancel) {
				}
				// Every choice, cancel included, closes the popup after its action has been
				// started.
				sharePopupWindow.dismiss();

			}

		});
		sharePopupWindow.show();
	}

	/**
	 * Registers the app with the Weixin API on the first share. The flag stops repeated
	 * registration only after registerApp has returned true.
	 */
	private void registerWeixin() {
		if (this.weixinRegistered) {
			return;
		}

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		if (api != null) {
			weixinRegistered = api.registerApp("YOUR_WEIXIN_APP_ID");
		}
	}

	/**
	 * Opens the installed app by its launcher intent. FLAG_ACTIVITY_NEW_TASK lets the launch work
	 * from a Context that is not an Activity. A package with no launch intent gives an error
	 * toast.
	 */
	public void start(Context context, String packageName) {
		if (packageName == null) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			SharedApplication.makeShortToast(R.string.tip_start_error);
		}
	}

	/**
	 * A missing file is ignored silently; no toast is shown.
	 */
	public void install(Context context, String filePath) {
		File apkFile = new File(filePath);
		if (apkFile.exists()) {
			AppUtils.installApkFromFile(context, apkFile);
		}
	}

	public boolean deleteFile(String filePath) {
		return FileUtils.deleteFile(filePath);
	}

	/**
	 * Builds the six share rows in display order: SMS, the three social networks, Weixin, and a
	 * cancel row. The share click handler matches rows by these text resources.
	 */
	private List<PopupObject> getShareTargetList() {
		List<PopupObject> targetList = new ArrayList<PopupObject>(5);

		PopupObject phonebook = new PopupObject();
		phonebook.setPopupImageRes(R.drawable.icon_phonebook_gray);
		phonebook.setPopupTextRes(R.string.phonebook);
		targetList.add(phonebook);

		
		PopupObject sinaweibo = new PopupObject();
		sinaweibo.setPopupImageRes(R.drawable.icon_sinaweibo_gray);
		sinaweibo.setPopupTextRes(R.string.sinaweibo);
		targetList.add(sinaweibo);

		PopupObject qqweibo = new PopupObject();
		qqweibo.setPopupImageRes(R.drawable.icon_qqweibo_gray);
		qqweibo.setPopupTextRes(R.string.qqweibo);
		targetList.add(qqweibo);
		
		PopupObject renren = new PopupObject();
		renren.setPopupImageRes(R.drawable.icon_renren_gray);
		renren.setPopupTextRes(R.string.renren);
		targetList.add(renren);

		PopupObject weixin = new PopupObject();
		weixin.setPopupImageRes(R.drawable.icon_weixin_gray);
		weixin.setPopupTextRes(R.string.weixin);
		targetList.add(weixin);
		
		PopupObject cancel = new PopupObject();
		cancel.setPopupImageRes(R.drawable.icon_cancel_normal);
		cancel.setPopupTextRes(R.string.cancel);

		targetList.add(cancel);

		return targetList;
	}

	/**
	 * Menu for ordinary list rows, where the favorite cell depends on the resource's isMyFavorite
	 * value.
	 */
	public static List<OperateCell> getMenuData(OperateView operateView, ResourceSummary resource,
			View.OnClickListener resourceMenuClickListener) {
		return getMenuData(operateView, resource, resourceMenuClickListener, false);
	}

	/**
	 * Menu for the favorites list, where the favorite cell always offers removal.
	 */
	public static List<OperateCell> getFavoriteResourceMenuData(OperateView operateView, ResourceSummary resource,
			View.OnClickListener resourceMenuClickListener) {
		return getMenuData(operateView, resource, resourceMenuClickListener, true);
	}

	/**
	 * Always returns four cells: the first chosen by processFirstMenu, a favorite toggle, share,
	 * and comment. The capacity of 4 matches that count.
	 */
	private static List<OperateCell> getMenuData(OperateView operateView, ResourceSummary resource,
			View.OnClickListener resourceMenuClickListener, boolean isFavoriteResourceMenu) {
		List<OperateCell> menu = new ArrayList<OperateCell>(4);

		processFirstMenu(resource, menu, operateView, resourceMenuClickListener);

		if (isFavoriteResourceMenu) {
			// 收藏列表，只能取消收藏
			menu.add(new OperateCell(operateView, R.drawable.submenu_collected, R.string.cancel,
					MENU_ID_REMOVE_FAVORITE, resourceMenuClickListener));
		} else if (resource.isMyFavorite != null && resource.isMyFavorite == 1) {
			// Outside the favorites list, removal is offered only when isMyFavorite is exactly 1;
			// null or any other value offers adding instead.
			menu.add(new OperateCell(operateView, R.drawable.submenu_collected, R.string.cancel,
					MENU_ID_REMOVE_FAVORITE, resourceMenuClickListener));
		} else {
			// 非收藏列表，只能加收藏
			menu.add(new OperateCell(operateView, R.drawable.submenu_collect, R.string.add_favorite,
					MENU_ID_ADD_FAVORITE, resourceMenuClickListener));
		}

		menu.add(new OperateCell(operateView, R.drawable.submenu_share, R.string.share, MENU_ID_SHARE,
				resourceMenuClickListener));
		menu.add(new OperateCell(operateView, R.drawable.submenu_comment, R.string.comment, MENU_ID_COMMENT,
				resourceMenuClickListener));

		return menu;
	}

	/**
	 * Type 4 resources get the data-plan cell. For other types, the installed-package map decides:
	 * not installed gives download, and installed gives update only when both version codes are
	 * set and the local one is lower. For example, local 10 against remote 12 gives update, while
	 * equal codes or a null code give start.
	 */
	private static void processFirstMenu(ResourceSummary resource, List<OperateCell> menu, OperateView operateView,
			View.OnClickListener resourceMenuClickListener) {
		if (resource.type != null && resource.type.intValue() == 4) {
			menu.add(new OperateCell(operateView, R.drawable.submenu_transact, R.string.handle,
					MENU_ID_HANDLE_DATA_PALN, resourceMenuClickListener));
		} else {
			HashMap<String, LocalResource> localMap = SharedApplication.getInstance().getLocalMap();
			if (localMap.containsKey(resource.packageName)) {
				LocalResource localResource = localMap.get(resource.packageName);
				if (localResource.versionCode != null && resource.versionCode != null
						&& localResource.versionCode < resource.versionCode) {
					menu.add(new OperateCell(operateView, R.drawable.submenu_update, R.string.update, MENU_ID_UPDATE,
							resourceMenuClickListener));
				} else {
					menu.add(new OperateCell(operateView, R.drawable.submenu_start, R.string.start, MENU_ID_START,
							resourceMenuClickListener));
				}
			} else {
				menu.add(new OperateCell(operateView, R.drawable.submenu_download, R.string.download, MENU_ID_DOWNLOAD,
						resourceMenuClickListener));
			}
		}
	}

	/**
	 * Hands the share to the activity transponder with the chosen SNS type. The context's
	 * application is cast to SharedApplication, and a missing transponder ends the call without a
	 * message.
	 */
	private void doShare(ResourceSummary resource, Integer snsType) {
		if (resource != null && resource.id != null && resource.name != null) {
			SharedApplication app = (SharedApplication)context.getApplicationContext();
			if (app == null) return;
			
			ActivityTransponder transponder = app.getActivityTransponder();
			if (transponder == null)return;
			
			transponder.startShareActivity(context, resource, snsType);
		}
	}

	/**
	 * Builds the share text from the name and the social download URL. With an empty downloadUrl
	 * the fixed download-label text is cut out of the content, so no empty link label is sent.
	 */
	private void shareToWeixin(ResourceSummary resource) {
		if (resource != null && resource.id != null && resource.name != null) {
			registerWeixin();
			String content = CommonUtils.getShareContent(context, resource.name,
					FileService.getSocialDownloadURL(resource.downloadUrl));
			if (StrUtils.isEmpty(resource.downloadUrl)) {
				content = content.replace("，下载地址：", "");
			}
			WeixinUtils.sendContentToWeixin(context, content);
		}
	}
}
