/*
 * Shows the logged-in user's favorite resources in a paged list and lets the user switch the
 * favorite folder between shown and hidden. onCreateUnsafe either builds the list or, when nobody
 * is logged in, shows a tip whose tap starts login. initView issues two requests: one for the
 * privacy setting and one for the first page. Each page request sends the current offset and the
 * last received id. Service callbacks post their view work to the handler, where loadFinished and
 * loadFailed update the list footer, adapter data and tips. The top-right image toggles privacy
 * through a user or device request, and operationLocked allows only one change at a time.
 */
package net.valdelio.doyou.android.module.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FavoriteAppActivityParameter;
import net.valdelio.doyou.android.data.auto.GetFavoriteResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetUserPrivacySettingParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ModifyDeviceFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserFavoriteFolderParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserPrivacySettings;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.assist.FavoriteAppAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

public class FavoriteAppActivity
extends SharedSlidingActivity 
implements PullRefreshListView.PullRefreshListViewListener, View.OnClickListener 
{
	/**
	 * Chooses what a tap on the content tips text does; onClick dispatches on tipsFunction.
	 */
	private static final int TIPS_FUNCTION_LOGIN = 1;
	private static final int TIPS_FUNCTION_LOAD_FAILED = 2;

	private PullRefreshListView listView;
	private FavoriteAppAdapter adapter;
	/**
	 * Offset of the next page; it grows by 20 after each successful load that reports more data.
	 */
	private int requestOffset = 0;
	/**
	 * Set from each successful response; it chooses the footer call in updateListView.
	 */
	private boolean hasMore = true;

	private int tipsFunction;
	
	/**
	 * True while a privacy change request is pending; operationSucceeded or operationFailed clears
	 * it.
	 */
	private boolean operationLocked = false;
	
	/**
	 * Id of the last resource received, sent with the next page request; it stays null until the
	 * first non-empty page.
	 */
	private Long lastId;
	/**
	 * Favorite folder privacy value, where 3 means hidden and any other value shown. It stays null
	 * until the setting loads, and both modify methods return early while it is null.
	 */
	private Integer favoritePrivacy;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_favorite_app);
		initTopBanner(R.string.favorite_folder);
		this.hideImageMiddle();
		this.hideImageRight();
		this.initReturnButton();
		
		if (SharedApplication.isUserLoggedIn()) {
			initView();
		} else {
			showContentTips(R.drawable.tips_pity, R.string.tips_user_not_login);
			tipsFunction = TIPS_FUNCTION_LOGIN;
			setContentTipsTextClickListener(this);
		}
	}
	
	private void initReturnButton(){
		FavoriteAppActivityParameter activityParameter = new FavoriteAppActivityParameter();
		activityParameter.parseIntentParameter(getIntent());
		// Only actionType 2 gives the left image a handler that just finishes the activity; other
		// values leave its listener unchanged.
		if(activityParameter.actionType != null && activityParameter.actionType.intValue() == 2){
			this.getImageLeft().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavoriteAppActivity.this.finish();					
				}
			});
		}
	}
	
	private void initView() {
		
		this.listView = (PullRefreshListView)findViewById(R.id.list_view);
		this.listView.initLoadingView();
		this.listView.setBottomShadowEnable(true);
		this.listView.setPullRefreshListViewListener(this);
		this.adapter = new FavoriteAppAdapter(this, this.listView, 1);
		this.listView.setAdapter(this.adapter);
		// The adapter also handles item clicks.
		this.listView.setOnItemClickListener(this.adapter);
		
		this.getFavoriteFolderPrivacySetting();
		this.getFavoriteList();
	}
	
	private void getFavoriteList() {
		
		SharedApplication application = SharedApplication.getInstance();
		String sessionToken = application.getSessionToken();
		LocalUser localUser = application.getLocalUser();
		
		// Missing token, user or id shows the failure tip instead of sending a request; tapping
		// the tip retries through this method.
		if (sessionToken == null || localUser == null || localUser.id == null) {
			showContentTips(R.drawable.tips_pity, R.string.tips_failed);
			tipsFunction = TIPS_FUNCTION_LOAD_FAILED;
			setContentTipsTextClickListener(this);
			hideView(listView);
		} else {
			this.getUserFavoriteList(sessionToken, localUser.id);
		}
	}
	
	private void getUserFavoriteList(String sessionToken, Long userId) {
		
		GetFavoriteResourceListByUserParameter parameter = new GetFavoriteResourceListByUserParameter();

		parameter.sessionToken = sessionToken;
		parameter.userId = userId;
		// Page size of 20, matching the step added to requestOffset in loadFinished.
		parameter.requestCount = 20;
		parameter.requestOffset = this.requestOffset;
		parameter.lastId = this.lastId;

		ResourceService.getFavoriteResourceListByUser(this, parameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String errorMessage) {
				loadFailed();
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {

				// Neither branch touches views here; loadFinished and loadFailed post that work to
				// the handler.
				if (resultEx.isSuccess()) {

					hasMore = resultEx.hasMore();
					List<ResourceSummary> resourceList = resultEx.getResultArray(ResourceSummary.class);
					loadFinished(resourceList);

				} else {
					loadFailed();
				}
			}
		});
	}
	
	private void getFavoriteFolderPrivacySetting() {
		
		String sessionToken = SharedApplication.getInstance().getSessionToken();

		if (sessionToken != null) {
			GetUserPrivacySettingParameter parameter = new GetUserPrivacySettingParameter();
			parameter.sessionToken = sessionToken;

			UserService.getUserPrivacySetting(this, parameter, new ServiceRequester() {

				// A failed setting request leaves the right image hidden, as onCreateUnsafe set
				// it.
				@Override
				public void onErrorUnsafe(String errorMessage) {
				}

				@Override
				public void onResultUnsafe(ResultEx resultEx) {

					if (resultEx.isSuccess()) {
						UserPrivacySettings userPrivacySettings 
							= (UserPrivacySettings) resultEx.getResultObject(UserPrivacySettings.class);
						
						settingLoadFinished(userPrivacySettings);
					}
				}
			});
		}
	}
	
	private void settingLoadFinished(UserPrivacySettings userPrivacySettings) {
		
		if (userPrivacySettings != null) {
	
			UserPrivacyItem[] settingItemArray = userPrivacySettings.userPrivacyItemList;
	
			if (settingItemArray != null) {
	
				// Looks only for privacy item 5; the first match is used and the loop stops.
				for (final UserPrivacyItem item : settingItemArray) {
	
					// privacy item 5: favorite folder
					if (item.privacyItem.intValue() == 5) {

						// default to public (2) when unset
						if (item.privacyValue == null) {
							item.privacyValue = 2;
						} 
						
						// item is final so the posted runnable can read it; favoritePrivacy is
						// assigned on the handler together with the icon.
						getHandler().post(new Runnable() {
	
							@Override
							public void run() {
								
								ImageView rightImage = getImageRight();
								favoritePrivacy = item.privacyValue;
								// privacy value 3: private
								if (favoritePrivacy.intValue() == 3) {
									rightImage.setImageResource(R.drawable.topmenu_hide);
								} else {
									rightImage.setImageResource(R.drawable.topmenu_show);
								}
								
								// The click listener is attached only here, after favoritePrivacy
								// is set, so onClick never sees it null.
								rightImage.setOnClickListener(FavoriteAppActivity.this);
								showView(rightImage);
							}
						});

						break;
					}
				}
			}
		}
	}
	
	private void loadFailed() {
		
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				
				updateListView();

				// When rows are already loaded, a failed page keeps them visible instead of
				// showing the failure tip.
				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_failed, R.string.tips_failed);
					setContentTipsTextClickListener(FavoriteAppActivity.this);
					tipsFunction = TIPS_FUNCTION_LOAD_FAILED;
					hideView(listView);
				} else {
					hideContentTips();
					showView(listView);
					listView.showBottomShadow();
				}
			}
		});
	}
	
	private void updateListView() {
		// The footer state follows the hasMore flag from the latest successful response.
		if (this.hasMore) {
			this.listView.pullLoadFinished();
		} else {
			this.listView.loadFinished();
		}
	}
	
	private void updateListViewData(List<ResourceSummary> resourceList) {
		
		if (resourceList != null) {
			int resourceCount = resourceList.size();

			// An empty or null page leaves lastId and the adapter untouched. Example: a page whose
			// last item has id 881 makes the next request send lastId 881.
			if (resourceCount > 0) {
				ResourceSummary resource = resourceList.get(resourceCount - 1);
				this.lastId = resource.id;
				this.adapter.setContentList(resourceList);
			}
		}
	}
	
	private void loadFinished(final List<ResourceSummary> resourceList) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				updateListView();
				updateListViewData(resourceList);
				
				// The offset advances only while more data exists. Example: the first request
				// sends 0, then 20, then 40; after a last page it stays put.
				if (hasMore) {
					requestOffset += 20;
				}
				
				updateContentTips();
			}
		});
	}
	
	public void updateContentTips() {
		
		if (adapter.getCountUnsafe() == 0) {
			// An empty list shows the "you" plus favorite tip with no click handler, so tapping it
			// does nothing.
			showContentTips(R.drawable.tips_content, StrUtils.resourceAppend(
				getApplicationContext(), R.string.you, R.string.tips_favorite));
			setContentTipsTextClickListener(null);
			hideView(listView);
		} else {
			showView(listView);
			hideContentTips();
			listView.showBottomShadow();
		}
	}

	/**
	 * Left empty, so a pull to refresh sends no request.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Reuses getFavoriteList, which sends the current requestOffset and lastId.
		this.getFavoriteList();
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.image_right) {
			
			// A hidden folder (3) asks to show; any other value asks to hide.
			if (this.favoritePrivacy.intValue() == 3) {
				this.mofifyFavoriteFolderPrivacy(true);
			} else {
				this.mofifyFavoriteFolderPrivacy(false);
			}
		} else if (id == R.id.text_tips) {

			if (this.tipsFunction == TIPS_FUNCTION_LOGIN) {
				// Tip taps that are in neither state, such as the empty-list tip, fall through and
				// do nothing.
				checkUserLogin(USER_LOGIN_REQUEST_CODE);
			} else if (this.tipsFunction == TIPS_FUNCTION_LOAD_FAILED) {
				this.getFavoriteList();
			}
		}
	}
	
	private void mofifyFavoriteFolderPrivacy(boolean show) {
		
		SharedApplication application = SharedApplication.getInstance();
		String sessionToken = application.getSessionToken();
		LocalUser localUser = application.getLocalUser();
		
		// Without a session token nothing is sent. With a local user id the user endpoint is used;
		// otherwise the device endpoint is used.
		if (sessionToken != null) {
			if (localUser != null && localUser.id != null) {
				this.modifyUserFavoriteFolder(sessionToken, show);	
			} else {
				this.modifyDeviceFavoriteFolder(sessionToken, show);
			}
		}
	}
	
	private void modifyUserFavoriteFolder(String sessionToken, final boolean show) {

		// Drops the tap while a previous change is still pending.
		if (this.operationLocked || this.favoritePrivacy == null) {
			return;
		}
		
		ModifyUserFavoriteFolderParameter parameter = new ModifyUserFavoriteFolderParameter();

		parameter.sessionToken = sessionToken;
		parameter.userPrivacyItem = new UserPrivacyItem();
		parameter.userPrivacyItem.privacyItem = 5;
		
		// Show maps to 2 and hide to 3, the same values settingLoadFinished reads.
		if (show) {
			parameter.userPrivacyItem.privacyValue = 2;
		} else {
			parameter.userPrivacyItem.privacyValue = 3;
		}

		// Set just before sending; both callback paths release it through operationSucceeded or
		// operationFailed.
		this.operationLocked = true;

		UserService.modifyUserFavoriteFolder(this, parameter, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String errorMessage) {
				operationFailed(show);
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					operationSucceeded(show);
				} else {
					operationFailed(show);
				}
			}
		});
	}
	
	private void modifyDeviceFavoriteFolder(String sessionToken, final boolean show) {

		// The same guard and lock as modifyUserFavoriteFolder, for the device request.
		if (this.operationLocked || this.favoritePrivacy == null) {
			return;
		}

		ModifyDeviceFavoriteFolderParameter parameter = new ModifyDeviceFavoriteFolderParameter();

		parameter.sessionToken = sessionToken;
		parameter.userPrivacyItem = new UserPrivacyItem();
		parameter.userPrivacyItem.privacyItem = 5;

		if (show) {
			parameter.userPrivacyItem.privacyValue = 2;
		} else {
			parameter.userPrivacyItem.privacyValue = 3;
		}
		
		this.operationLocked = true;

		DeviceService.modifyDeviceFavoriteFolder(this, parameter, new ServiceRequester() {
			
			@Override
			public void onErrorUnsafe(String errorMessage) {
				operationFailed(show);
			}
			
			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {
					operationSucceeded(show);
				} else {
					operationFailed(show);
				}
			}
		});
	}
	
	/**
	 * Shows the matching failure toast and unlocks; favoritePrivacy and the icon stay as they
	 * were.
	 */
	private void operationFailed(boolean show) {
		if (show) {
			SharedApplication.makeShortToast(R.string.tip_favorite_open_failed);
		} else {
			SharedApplication.makeShortToast(R.string.tip_favorite_hidden_failed);
		}

		this.operationLocked = false;
	}

	/**
	 * Unlocks, then flips favoritePrivacy instead of reading show. Show was derived from
	 * favoritePrivacy and only one request can be pending, so the flip yields the requested state.
	 * Example: 3 becomes 2 with the show icon.
	 */
	private void operationSucceeded(boolean show) {
		if (show) {
			SharedApplication.makeShortToast(R.string.tip_favorite_open_success);
		} else {
			SharedApplication.makeShortToast(R.string.tip_favorite_hidden_success);
		}

		this.operationLocked = false;

		// The icon and favoritePrivacy change on the handler, the same place settingLoadFinished
		// sets them.
		this.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (favoritePrivacy.intValue() == 3) {
					favoritePrivacy = 2;
					getImageRight().setImageResource(R.drawable.topmenu_show);
				} else {
					favoritePrivacy = 3;
					getImageRight().setImageResource(R.drawable.topmenu_hide);
				}
			}
		});
	}
}
