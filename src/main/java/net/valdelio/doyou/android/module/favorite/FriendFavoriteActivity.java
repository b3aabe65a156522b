/*
 * Shows the favourites of a user passed in the launching Intent, loading them 20 at a time from
 * ResourceService into a FavoriteAppAdapter. onCreateUnsafe calls checkParameter, which stores
 * userSummary, the privacy value and isSelf, and then initView builds the title and the list.
 * Before any request, getUserFavoriteList checks visibility and either loads the list or shows a
 * tip. Whenever a tip is shown, tipsFunction is set, and onClick uses it to pick the tip's action.
 * Service callbacks post to the handler, which updates the list footer, the adapter contents, the
 * paging cursor (lastId, requestOffset) and the empty or failed tips.
 */
package net.valdelio.doyou.android.module.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FriendFavoriteActivityParameter;
import net.valdelio.doyou.android.data.auto.GetFavoriteResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.assist.FavoriteAppAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class FriendFavoriteActivity extends SharedDetailActivity implements
		PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {

	/**
	 * Created only in initView, so it stays null when checkParameter fails and nothing else runs.
	 */
	private FavoriteAppAdapter adapter;
	// 提示文字点击
	private static final int TIPS_FUNCTION_LOGIN = 1;
	private static final int TIPS_FUNCTION_FOLLOW = 2;
	private static final int TIPS_FUNCTION_LOAD_DATA = 3;

	private PullRefreshListView listView;

	/**
	 * Replaced by each successful response and read after the handler post. It decides the footer
	 * state and whether requestOffset advances.
	 */
	private boolean hasMore = true;
	/**
	 * Id of the last item in the latest non-empty page, sent as the cursor for the next request.
	 * It stays null until the first non-empty page arrives.
	 */
	private Long lastId;
	/**
	 * Sent with each request and raised by 20 after each successful page while hasMore is true.
	 */
	private Integer requestOffset = 0;

	private UserSummary userSummary;
	/**
	 * Stays null when the Intent carried no privacy item.
	 */
	private Integer favoriteFolderListPrivacy;
	private boolean isSelf = false;
	private int tipsFunction;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		setContentView(R.layout.activity_favorite_app);

		hideImageMiddle();
		hideImageRight();

		// With a rejected parameter only an empty banner is shown, and no list or request is set
		// up.
		if (!checkParameter()) {
			initTopBanner("");
		} else {
			initView();
		}
	}

	/**
	 * check page parameter
	 */
	private boolean checkParameter() {
		boolean result = false;
		FriendFavoriteActivityParameter activityParameter = new FriendFavoriteActivityParameter();
		activityParameter.parseIntentParameter(getIntent());

		UserSummary userSummary = activityParameter.userSummary;
		if (userSummary != null && userSummary.id != null
				&& userSummary.nickname != null) {
			UserPrivacyItem userPrivacyItem = activityParameter.userPrivacyItem;
			Integer favoriteFolderListPrivacy = null;
			if (userPrivacyItem != null) {
				// A privacy item with any other privacyItem value rejects the whole parameter.
				if (userPrivacyItem.privacyItem.intValue() != 5) {
					return result;
				}
				favoriteFolderListPrivacy = userPrivacyItem.privacyValue;
			}

			LocalUser localUser = SharedApplication.getInstance()
					.getLocalUser();
			// Is false when no local user or id is available.
			isSelf = localUser != null && localUser.id != null
					&& localUser.id.equals(userSummary.id);
			// A missing relation becomes 5, and viewing yourself forces 4, so the visibility
			// lookup always gets a value.
			if (userSummary.relation == null) {
				userSummary.relation = 5;
			}

			if (isSelf) {
				userSummary.relation = 4;
			}

			// The fields are assigned only after every check has passed.
			this.userSummary = userSummary;
			this.favoriteFolderListPrivacy = favoriteFolderListPrivacy;
			result = true;
		}

		return result;
	}

	private void initView() {
		// The title is the "i" string for self, or else the shortened nickname, followed by
		// favorite_suffix.
		StringBuilder sb = new StringBuilder();
		if (isSelf) {
			sb.append(getString(R.string.i));
		} else {
			sb.append(CommonUtils.getShortNickname(userSummary.nickname));
		}
		sb.append(getString(R.string.favorite_suffix));
		initTopBanner(sb.toString());

		listView = (PullRefreshListView) findViewById(R.id.list_view);
		listView.initLoadingView();
		listView.setBottomShadowEnable(true);

		listView.setPullRefreshListViewListener(this);
		adapter = new FavoriteAppAdapter(this, listView,
				FavoriteAppAdapter.FAVORITE_TYPE_FRIEND_FAVORITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// 加载
		if (SharedApplication.isUserLoggedIn()) {
			getUserFavoriteList();
		} else {
			showContentTips(R.drawable.tips_pity, R.string.tips_user_not_login);
			tipsFunction = TIPS_FUNCTION_LOGIN;
			setContentTipsTextClickListener(this);
		}
	}

	/**
	 * check the favorite list visibility, then load or show tips
	 */
	private void getUserFavoriteList() {
		// A code outside 1, 2 and 3 leaves the views and tips as they are.
		int visibilityCode = CommonUtils.getFavoriteFolderListVisibilityCode(
				favoriteFolderListPrivacy, userSummary.relation);
		if (visibilityCode == 1) {
			hideContentTips();
			showView(listView);
			doGetFriendFavoriteList();
		} else if (visibilityCode == 3) {
			hideView(listView);
			showContentTips(R.drawable.tips_pity,
					R.string.tip_homepage_news_follow);
			tipsFunction = TIPS_FUNCTION_FOLLOW;
			setContentTipsTextClickListener(this);
		} else if (visibilityCode == 2) {
			hideView(listView);
			showContentTips(R.drawable.tips_pity,
					R.string.tip_homepage_news_invisiable);
			// Null removes the tap action, because no action applies, while tipsFunction keeps its
			// old value.
			setContentTipsTextClickListener(null);
		}
	}

	// get FriendFavoriteUserList data
	private void doGetFriendFavoriteList() {
		// The first request sends lastId null with offset 0, and later ones send the cursor and
		// offset left by loadFinished.
		GetFavoriteResourceListByUserParameter parameter = new GetFavoriteResourceListByUserParameter();
		parameter.sessionToken = SharedApplication.getInstance()
				.getSessionToken();
		parameter.lastId = lastId;
		parameter.requestCount = 20;
		parameter.userId = userSummary.id;
		parameter.requestOffset = requestOffset;

		ResourceService.getFavoriteResourceListByUser(this, parameter,
				new ServiceRequester() {
					@Override
					public void onErrorUnsafe(String message) {
						loadFailed();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						if (resultEx.isSuccess()) {
							// Set before loadFinished posts its task, so the task reads this
							// response's value.
							hasMore = resultEx.hasMore();
							List<ResourceSummary> resourceList = resultEx
									.getResultArray(ResourceSummary.class);
							loadFinished(resourceList);
						} else {
							loadFailed();
						}
					}
				});
	}

	/**
	 * If no items have loaded yet, a failure tip is shown whose tap retries through
	 * getUserFavoriteList. Otherwise the items already shown stay visible.
	 */
	private void loadFailed() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				updateListView();

				if (adapter.getCountUnsafe() == 0) {
					showContentTips(R.drawable.tips_failed, R.string.tips_failed);
					setContentTipsTextClickListener(FriendFavoriteActivity.this);
					tipsFunction = TIPS_FUNCTION_LOAD_DATA;
					hideView(listView);
				} else {
					hideContentTips();
					showView(listView);
					listView.showBottomShadow();
				}
			}
		});
	}

	/**
	 * Uses pullLoadFinished while more pages remain and loadFinished once they are exhausted.
	 * After a failure it reuses the last successful hasMore.
	 */
	private void updateListView() {
		if (hasMore) {
			listView.pullLoadFinished();
		} else {
			listView.loadFinished();
		}
	}

	/**
	 * A null or empty page leaves lastId and the adapter untouched. A non-empty page is appended
	 * by setContentList.
	 */
	private void updateListViewData(List<ResourceSummary> list) {
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				ResourceSummary last = list.get(size - 1);
				this.lastId = last.id;
				adapter.setContentList(list);
			}
		}
	}

	private void loadFinished(final List<ResourceSummary> resourceList) {
		getHandler().post(new SafeRunnable() {
			@Override
			public void runUnsafe() {
				updateListView();

				updateListViewData(resourceList);

				// For example, responses with hasMore true, true, false take the offset 0, 20, 40,
				// 40.
				if (hasMore) {
					requestOffset += 20;
				}

				if (adapter.getCountUnsafe() == 0) {
					// Built from the "ta" and tips_favorite strings. For self, the first match of
					// the "ta" string is replaced with the "i" string.
					String tipsContent = StrUtils.resourceAppend(
							FriendFavoriteActivity.this, R.string.ta,
							R.string.tips_favorite);
					if (isSelf) {
						tipsContent = tipsContent.replaceFirst(
								getString(R.string.ta), getString(R.string.i));
					}
					showContentTips(R.drawable.tips_pity, tipsContent);
					setContentTipsTextClickListener(null);
					hideView(listView);
				} else {
					hideContentTips();
					showView(listView);
					listView.showBottomShadow();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Fetches the next page using the current lastId and requestOffset.
		doGetFriendFavoriteList();
	}

	/**
	 * handle activity callback
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only RESULT_OK for the login request reloads; any other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case USER_LOGIN_REQUEST_CODE:
				getUserFavoriteList();
				break;
			default:
				break;
			}
		}
	}

	private void doFollowUser() {
		// The follow call gets the tip text view and the current relation. On success,
		// followUserFinished updates the relation and reloads.
		CommonUtils.followUser(this, contentTipsText, userSummary.relation,
				userSummary.id, new ServiceRequester() {

					@Override
					public void onErrorUnsafe(String message) {
						SharedApplication.makeShortToast(R.string.tip_flow_failed);
					}

					@Override
					public void onResultUnsafe(ResultEx resultEx) {
						if (resultEx.isSuccess()) {
							SharedApplication
									.makeShortToast(R.string.tip_flow_success);
							followUserFinished();
						} else {
							SharedApplication
									.makeShortToast(R.string.tip_flow_failed);
						}
					}
				});
	}

	private void followUserFinished() {
		// Moves relation 2 to 3, 5 to 1 and null to 1, and leaves other values unchanged.
		if (userSummary.relation != null) {
			if (userSummary.relation.intValue() == 2) {
				userSummary.relation = 3;
			} else if (userSummary.relation.intValue() == 5) {
				userSummary.relation = 1;
			}
		} else {
			userSummary.relation = 1;
		}
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				// Requests data directly without rechecking visibility. loadFinished or loadFailed
				// later replaces the follow tip.
				doGetFriendFavoriteList();
			}
		});
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Only taps on the tip text act, and tipsFunction picks follow, retry or login.
		if (viewId == R.id.text_tips) {
			if (tipsFunction == TIPS_FUNCTION_FOLLOW) {
				doFollowUser();
			} else if (tipsFunction == TIPS_FUNCTION_LOAD_DATA) {
				getUserFavoriteList();
			} else if (tipsFunction == TIPS_FUNCTION_LOGIN) {
				checkUserLogin(USER_LOGIN_REQUEST_CODE);
			}
		}
	}

}
