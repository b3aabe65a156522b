/*
 * Builds the screen that lists the user's apps for the current channel. A background thread scans
 * the installed apps and tags each one with a cached server id. If there is a session, it then
 * requests the user's privacy setting and the user's owned resources from the server. Every path
 * ends in loadFinished, which posts the local list, plus the server list when there is one, to
 * MyAppAdapter on the handler. The public appListPrivacy field is filled by the privacy callback
 * and read by the adapter when an app is shown again.
 */
package net.valdelio.doyou.android.module.resource.app;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetOwnedResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.LocalResource;
import net.valdelio.doyou.android.data.auto.LocalResourceList;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.MyAppActivityParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserPrivacySettings;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.app.assist.MyAppAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.AppUtils;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class MyAppActivity extends SharedSlidingActivity {

	private PullRefreshListView listView;
	private MyAppAdapter adapter;

	/**
	 * Holds the privacyValue of the first privacy item numbered 1. It stays null when there is no
	 * session, the local user has no id, the request fails or the reply has no such item.
	 */
	public Integer appListPrivacy;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_myapp);
		// initView must run before initData, because the posted loadFinished uses the listView and
		// adapter fields that initView sets.
		initTopView();
		initView();
		initData();
	}

	private void initTopView() {
		MyAppActivityParameter parameter = new MyAppActivityParameter();
		parameter.parseIntentParameter(getIntent());
		initTopView(parameter, R.string.my_app);
		getTopTab().setMineSelected();
		showImageRight();
		// Action types 2 and 3 turn the header into back-button mode: the middle and right images
		// and the top tab are hidden, and the left image finishes the activity. Type 3 also
		// replaces the title. A null type keeps the default header, with the mine tab selected.
		if(parameter.actionType != null)
		{
			if(parameter.actionType == 3 || parameter.actionType == 2)
			{
				hideImageMiddle();
				hideImageRight();
				hideTopTab();
				getImageLeft().setImageResource(R.drawable.topmenu_back);
		        getImageLeft().setOnClickListener(new View.OnClickListener(){
		            @Override
		            public void onClick(View v) {
		                finish();
		            }		            
		        });
			}
			
			if(parameter.actionType == 3)
	        {
				setHeaderTitle(R.string.single_app_setting);
	        }
		}
	}

	private void initView() {
		listView = (PullRefreshListView) findViewById(R.id.list_view);
		listView.initLoadingView();
		listView.setBottomShadowEnable(true);
		adapter = new MyAppAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	private void initData() {
		// The scan and the requests are started on a new thread. Results reach the views only
		// through loadFinished, which posts to the handler.
		Thread thread = new Thread(new SafeRunnable() {

			@Override
			public void runUnsafe() {
				// 获取本机应用程序
				final List<Resource> localResourceList = getLocalResourceList();

				final SharedApplication application = SharedApplication.getInstance();
				final LocalUser localUser = application.getLocalUser();
				final String sessionToken = application.getSessionToken();
				// Without a session token, only the installed apps are shown. With one, the
				// privacy setting is requested only when the local user has an id, but the owned
				// list is always requested.
				if (sessionToken != null) {
					if (localUser != null && localUser.id != null) {
						getUserPrivacySetting();
					}

					// 获取云端应用程序与扫描获得的安装应用程序
					getMyAppList(localResourceList);
				} else {
					loadFinished(localResourceList);
				}
			}
		});
		thread.start();
	}

	/**
	 * get resource list on local device.
	 */
	private List<Resource> getLocalResourceList() {
		Integer channel = getChannel();

		// 获取手机本地安装应用程序列表
		List<Resource> localResourceList = AppUtils.getInstalledAppResourceList(this, true);

		// 遍历本地已有的应用程序列表，查找resourceId
		LocalResourceList localCache = SharedApplication.getInstance().getLocalResourceList();
		// Each cached entry for the current channel whose resourceKey equals an installed package
		// name copies that channel and its resourceId onto the installed Resource; the inner break
		// stops at the first match. Example: cached {channel 3, key "a.b", resourceId 7} with
		// current channel 3 gives installed "a.b" channel 3 and id 7. With current channel 1, the
		// entry is skipped.
		if (localCache != null && localCache.resourceList != null && localCache.resourceList.length > 0) {
			for (LocalResource cachedResource : localCache.resourceList) {
				if (cachedResource.channel != null && NumberUtils.isEqual(cachedResource.channel, channel)) {
					for (Resource localResource : localResourceList) {
						if (StrUtils.isEqual(cachedResource.resourceKey, localResource.packageName)) {
							localResource.channel = channel;
							localResource.id = cachedResource.resourceId;
							break;
						}
					}
				}
			}
		}
		return localResourceList;
	}

	private void getUserPrivacySetting() {
		String sessionToken = SharedApplication.getInstance().getSessionToken();
		if (sessionToken != null) {
			GetUserPrivacySettingParameter parameter = new GetUserPrivacySettingParameter();
			parameter.sessionToken = sessionToken;
			UserService.getUserPrivacySetting(this, parameter, new ServiceRequester() {

				@Override
				public void onErrorUnsafe(String errorMsg) {
				}

				@Override
				public void onResultUnsafe(ResultEx result) {
					if (result.isSuccess()) {
						UserPrivacySettings userPrivacySettings = (UserPrivacySettings) result.getResultObject(UserPrivacySettings.class);
						if (userPrivacySettings != null && userPrivacySettings.userPrivacyItemList != null) {
							// Only the first item numbered 1 is used.
							for (UserPrivacyItem item : userPrivacySettings.userPrivacyItemList) {
								if (item.privacyItem == 1) {
									appListPrivacy = item.privacyValue;
									break;
								}
							}
						}
					}

				}
			});
		}
	}

	/**
	 * get the resources of user owned. -- on cloud, and merged local resource.
	 */
	private void getMyAppList(final List<Resource> localResourceList) {
		final SharedApplication application = SharedApplication.getInstance();
		final LocalUser localUser = application.getLocalUser();
		String sessionToken = application.getSessionToken();
		if (sessionToken != null) {
			GetOwnedResourceListByUserParameter parameter = new GetOwnedResourceListByUserParameter();
			parameter.sessionToken = sessionToken;
			// With no local user id, the request carries only the session token and the channel.
			if (localUser != null && localUser.id != null) {
				parameter.userId = localUser.id;
			}
			parameter.channel = getChannel();

			ResourceService.getOwnedResourceListByUser(this, parameter, new ServiceRequester() {

				@Override
				public void onErrorUnsafe(String errorMsg) {
					// The error callback, an unsuccessful result and a missing token each still
					// call loadFinished with the local list, so the list leaves its loading state
					// on these paths.
					loadFinished(localResourceList);
				}

				@Override
				public void onResultUnsafe(ResultEx result) {
					if (result.isSuccess()) {
						List<ResourceSummary> resourceList = result.getResultArray(ResourceSummary.class);
						loadFinished(localResourceList, resourceList);
					} else {
						loadFinished(localResourceList);
					}
				}

			});
		} else {
			loadFinished(localResourceList);
		}
	}

	/**
	 * 加载完毕 - 只包含手机本地应用程序列表
	 */
	private void loadFinished(List<Resource> localResourceList) {
		// A null server list makes the adapter build rows from the installed apps alone on
		// non-game channels. On channel 3 it leaves the rows unchanged.
		loadFinished(localResourceList, null);
	}

	/**
	 * 加载完毕 - 包含云端应用程序与手机本地应用程序列表
	 */
	private void loadFinished(final List<Resource> localResourceList,
			final List<ResourceSummary> resourceList) {
		// Posting to the activity's handler moves the view updates off whatever thread the scan or
		// callback ran on.
		getHandler().post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				listView.loadFinished();
				adapter.setContentList(getChannel(), localResourceList, resourceList);
				// An empty adapter hides the list and its shadow and shows a tip, with game text
				// for channel 3 and app text otherwise. A non-empty adapter reverses this.
				if (adapter.getCountUnsafe() == 0) {
					hideView(listView);
					// channel 3: games
					if ((getChannel()).intValue() == 3) {
						showContentTips(R.drawable.tips_pity, R.string.no_game);
					} else {
						showContentTips(R.drawable.tips_pity, R.string.no_app);
					}
					listView.hideBottomShadow();
				} else {
					showView(listView);
					hideContentTips();
					listView.showBottomShadow();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroyUnsafe();
	}
}
