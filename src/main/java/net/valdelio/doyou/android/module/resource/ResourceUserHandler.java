/*
 * Loads one kind of user list for a resource (users using it, friends owning it, or users owning
 * it) into an expandable grid inside a caller-supplied container. The grid, a loading view and a
 * tip view take turns in that container, under a title built from the list type and resource name.
 * The caller constructs the handler, must call setAdapter before getResourceUserList, and may seed
 * paging with setLastUserId and setRequestOffset. getResourceUserList sends one request at a time,
 * guarded by a lock flag. loadFinished derives the next offset, last id and hasMore from the
 * returned page, and setContentList posts the grid update to the supplied handler.
 */
package net.valdelio.doyou.android.module.resource;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.ExpandableGridView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.GetUserListByResourceParameter;
import net.valdelio.doyou.android.data.auto.ResourceUsers;
import net.valdelio.doyou.android.data.auto.UserListQueryParameter;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.resource.assist.ResourceUserGridAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class ResourceUserHandler implements View.OnClickListener {
	/**
	 * List types. Each maps to a query type in getQueryType and to one array of ResourceUsers in
	 * getUserListFromResourceUsers.
	 */
	public static final int ID_USING_USER = 1;
	public static final int ID_OWNED_FRIEND = 2;
	public static final int ID_OWNED_USER = 3;
	/**
	 * Stored as the tag of the tip text and read back in onClick.
	 */
	public static final int TIPS_FUNCITON_RETRY = 1;
	public static final int TIPS_FUNCITON_SHARE = 2;
	/**
	 * Longer names are cut in the title; a 20-character name becomes its first 16 characters plus
	 * "...".
	 */
	private static final int MAX_RESOURCE_NAME_LENGTH = 16;
	private int userListType;
	private String resourceName = "";
	private Handler handler;
	private int requestOffset = 0;
	private Long lastUserId;
	private Long resourceId;
	private int requestCount;
	private boolean hasMore = true;
	/**
	 * True while a request is in flight and cleared in both callbacks. A getResourceUserList call
	 * made meanwhile is dropped without any feedback.
	 */
	private boolean resourceUserListLocked = false;
	private Context context;
	private View containterView;
	/**
	 * Compared with 1 and 3 to pick the title prefix and the empty-view wording; any other value
	 * gives an empty title.
	 */
	private int resourceDetailViewId;
	private ResourceUserGridAdapter adapter;

	private ExpandableGridView gridView;
	private TextView titleText;
	private View loadingView;
	private View contentTipsView;
	private TextView contentTipsText;
	private ImageView contentTipsImage;

	/**
	 * appName becomes resourceName and appId becomes resourceId. The container must hold
	 * grid_user, text_title, layout_loading and layout_tips, because initView looks them up at
	 * once; no adapter is set here.
	 */
	public ResourceUserHandler(Context context, int userListType,
			String appName, Handler handler, Long appId, int requestCount,
			View containterView, int resourceDetailViewId) {
		this.context = context;
		this.userListType = userListType;
		this.resourceName = appName;
		this.handler = handler;
		this.resourceId = appId;
		this.requestCount = requestCount;
		this.resourceDetailViewId = resourceDetailViewId;
		this.containterView = containterView;
		initView(containterView);
	}

	public void hide() {
		ViewUtils.hideView(containterView);
	}

	public void show() {
		ViewUtils.showView(containterView);
	}

	public void setAdapter(ResourceUserGridAdapter adapter) {
		this.adapter = adapter;
		gridView.setAdapter(adapter);
	}

	public ResourceUserGridAdapter getAdapter() {
		return adapter;
	}

	public ExpandableGridView getGridView() {
		return gridView;
	}

	public void setGridViewOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		gridView.setClickable(true);
		gridView.setOnItemClickListener(onItemClickListener);
	}

	public void setLastUserId(Long lastUserId) {
		this.lastUserId = lastUserId;
	}

	public void setRequestOffset(int requestOffset) {
		this.requestOffset = requestOffset;
	}

	/**
	 * Shows the failure tip and arms its text to retry the request.
	 */
	public void initializationFailed() {
		showContentTips(R.drawable.tips_failed, R.string.tips_failed);
		setContentTipsTextClickListener(this, TIPS_FUNCITON_RETRY);
	}

	/**
	 * Only the friend list keeps a clickable tip text, tagged for sharing. The other two clear
	 * both the listener and the tag, and an unknown list type changes nothing.
	 */
	public void showEmptyView() {
		if (userListType == ID_USING_USER) {
			if (resourceDetailViewId == 3) {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_dataplan_users_using_user);
			} else {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_resource_users_using_user);
			}
			setContentTipsTextClickListener(null, null);
		} else if (userListType == ID_OWNED_USER) {
			if (resourceDetailViewId == 3) {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_dataplan_users_owned_user);
			} else {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_resource_users_owned_user);
			}
			setContentTipsTextClickListener(null, null);
		} else if (userListType == ID_OWNED_FRIEND) {
			if (resourceDetailViewId == 3) {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_dataplan_users_owned_friend);
			} else {
				showContentTips(R.drawable.tips_pity,
						R.string.tips_resource_users_owned_friend);
			}
			setContentTipsTextClickListener(this, TIPS_FUNCITON_SHARE);
		}
	}

	private void initView(View containterView) {
		gridView = (ExpandableGridView) containterView
				.findViewById(R.id.grid_user);
		titleText = (TextView) containterView.findViewById(R.id.text_title);
		loadingView = containterView.findViewById(R.id.layout_loading);
		contentTipsView = containterView.findViewById(R.id.layout_tips);
		// The text and image are looked up inside layout_tips, so that view must exist in the
		// container.
		contentTipsText = (TextView) contentTipsView
				.findViewById(R.id.text_tips);
		contentTipsImage = (ImageView) contentTipsView
				.findViewById(R.id.image_tips);
		
		// Sets the initial title as soon as the views are found.
		setTitle(0);
	}

	public void showGridView() {
		ViewUtils.showView(gridView);
		ViewUtils.hideView(contentTipsView);
		ViewUtils.hideView(loadingView);
	}

	public void showLoadingView() {
		ViewUtils.showView(loadingView);
		ViewUtils.hideView(gridView);
		ViewUtils.hideView(contentTipsView);
	}

	private void showContentTips(int tipsImageResId, int tipsTextResId) {
		showContentTips(tipsImageResId, context.getString(tipsTextResId));
	}

	/**
	 * Together with showGridView and showLoadingView, this keeps exactly one of the grid, loading
	 * view and tip view visible.
	 */
	private void showContentTips(int tipsImageResId, String tipsText) {
		ViewUtils.showView(contentTipsView);
		ViewUtils.hideView(gridView);
		ViewUtils.hideView(loadingView);
		if (contentTipsText != null) {
			contentTipsText.setText(tipsText);
		}
		if (contentTipsImage != null) {
			contentTipsImage.setImageResource(tipsImageResId);
		}
	}

	private void setContentTipsTextClickListener(View.OnClickListener listener,
			Integer tipsFunction) {
		if (contentTipsText != null) {
			// The tag and listener are set together; a null tag makes onClick ignore the tap.
			contentTipsText.setTag(tipsFunction);
			contentTipsText.setOnClickListener(listener);
		}
	}

	public void setTitle(int totalCount) {
		ViewUtils.setText(titleText,getTitle(totalCount));
	}

	/**
	 * Joins prefix, shortened name and suffix with spaces, or returns "" if either id stays 0.
	 * With view id 1 and ID_USING_USER it yields using_resource, then the name, then
	 * the_doyou_user. View id 3 uses dataplan_transacted for every list type.
	 */
	private String getTitle(int totalCount) {
		int prefixTextId = 0;
		int suffixTextId = 0;
		if (resourceDetailViewId == 1) {
			if (userListType == ID_USING_USER) {
				prefixTextId = R.string.using_resource;
			} else if (userListType == ID_OWNED_FRIEND
					|| userListType == ID_OWNED_USER) {
				prefixTextId = R.string.owned_resource;
			}
		} else if (resourceDetailViewId == 3) {
			prefixTextId = R.string.dataplan_transacted;
		}

		if (userListType == ID_USING_USER) {
			suffixTextId = R.string.the_doyou_user;
		} else if (userListType == ID_OWNED_FRIEND) {
			suffixTextId = R.string.the_friend;
		} else if (userListType == ID_OWNED_USER) {
			suffixTextId = R.string.the_doyou_user;
		}
		return prefixTextId == 0 ? "" : (suffixTextId == 0 ? "" : new StringBuilder(
				context.getString(prefixTextId))
				.append(" ")
				.append(processResourceName(resourceName))
				.append(" ")
				.append(context.getString(suffixTextId)).toString());
	}

	/**
	 * null becomes ""; names up to 16 characters pass unchanged.
	 */
	private String processResourceName(String resourceName) {
		if (resourceName == null) {
			resourceName = "";
		} else {
			int length = resourceName.length();
			if (length > MAX_RESOURCE_NAME_LENGTH) {
				resourceName = new StringBuilder(resourceName.substring(0,
						MAX_RESOURCE_NAME_LENGTH)).append("...").toString();
			}
		}
		return resourceName;
	}

	public void getResourceUserList() {
		// Once hasMore is false, it shows a toast and removes the adapter's more button without
		// sending a request.
		if (!hasMore) {
			SharedApplication.makeShortToast(R.string.no_more_user);
			adapter.removeMoreButton();
		} else {
			Integer queryType = getQueryType();
			// With an unknown list type, no resource id, a zero count or a request already in
			// flight, the call returns silently.
			if (queryType != null && resourceId != null && requestCount != 0
					&& !resourceUserListLocked) {
				resourceUserListLocked = true;
				GetUserListByResourceParameter parameter = new GetUserListByResourceParameter();
				parameter.sessionToken = SharedApplication.getInstance()
						.getSessionToken();
				parameter.queryType = queryType;
				parameter.resourceId = resourceId;
				UserListQueryParameter ownedUserListQuery = new UserListQueryParameter();
				ownedUserListQuery.count = requestCount;
				ownedUserListQuery.lastId = lastUserId;
				ownedUserListQuery.offset = requestOffset;
				parameter.ownedUserListQuery = ownedUserListQuery;
				UserService.getUserListByResource(context, parameter,
						new ServiceRequester() {

							@Override
							public void onErrorUnsafe(String message) {
								// The lock is cleared before handling so the next call can send
								// again; an error passes null, which shows the failure toast.
								resourceUserListLocked = false;
								loadFinished(null);
							}

							@Override
							public void onResultUnsafe(ResultEx result) {
								resourceUserListLocked = false;
								loadFinished(result);
							}
						});
			}
		}
	}

	/**
	 * A null result, a failed result or missing ResourceUsers only shows a toast, leaving the
	 * paging state and grid as they were. For example, with requestCount 12 a page of 12 users
	 * sets lastUserId to the last user's id and moves the offset from 0 to 12. An empty page sets
	 * hasMore false, keeps the offset, and still hands the adapter an empty array.
	 */
	private void loadFinished(ResultEx result) {
		if (result == null) {
			SharedApplication.makeShortToast(R.string.tip_operate_failed);
		} else if (result.isFailed()) {
			SharedApplication.makeShortToast(R.string.tip_operate_failed);
		} else {
			ResourceUsers resourceUsers = (ResourceUsers) result
					.getResultObject(ResourceUsers.class);
			if (resourceUsers == null) {
				SharedApplication.makeShortToast(R.string.tip_operate_failed);
			} else {
				UserSummary[] userList = getUserListFromResourceUsers(resourceUsers);
				if (userList == null) {
					userList = new UserSummary[0];
					hasMore = false;
				}
				int count = userList.length;
				// hasMore follows the page content, not a server flag. A non-empty page sets it
				// true, and a null or empty array sets it false.
				if (count > 0) {
					lastUserId = userList[count - 1].id;
					hasMore = true;
				} else {
					hasMore = false;
				}
				if (hasMore) {
					requestOffset += requestCount;
				}
				setContentList(userList, hasMore);
			}
		}
	}

	/**
	 * Chooses the array for the list type, or null for an unknown type.
	 */
	private UserSummary[] getUserListFromResourceUsers(
			ResourceUsers resourceUsers) {
		return userListType == ID_USING_USER ? resourceUsers.usingUserList
				: userListType == ID_OWNED_FRIEND ? resourceUsers.ownedFriendList
						: userListType == ID_OWNED_USER ? resourceUsers.ownedUserList
								: null;
	}

	/**
	 * Posted to the supplied handler; the grid is shown before the adapter receives the list and
	 * the hasMore flag.
	 */
	public void setContentList(final UserSummary[] userList,
			final boolean hasMore) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showGridView();
				adapter.setContentList(userList, hasMore);
			}
		});
	}

	private Integer getQueryType() {
		// An unknown list type yields null, which stops getResourceUserList from sending.
		return userListType == ID_USING_USER ? Integer.valueOf(2) : userListType == ID_OWNED_FRIEND ? Integer.valueOf(3)
				: userListType == ID_OWNED_USER ? Integer.valueOf(4) : null;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.text_tips) {
			Integer tipsFunction = (Integer) v.getTag();
			if (tipsFunction != null) {
				// The share function only shows a fixed toast.
				if (tipsFunction == TIPS_FUNCITON_RETRY) {
					getResourceUserList();
				} else if (tipsFunction == TIPS_FUNCITON_SHARE) {
					SharedApplication.makeShortToast("暂未支持");
				}
			}
		}
	}

	public View getContainterView() {
		return containterView;
	}
}
