/*
 * Shows the fans (type 1) or followers (type 2) of the user passed in the launching Intent as a
 * paged list. Creation validates the Intent parameters, builds the title and list, and registers a
 * relation-change receiver. It then loads the first page, or shows a login prompt when the viewer
 * is neither logged in nor the owner. Each server response is posted to the handler, which
 * advances the lastId/requestOffset paging cursor, fills the adapter and picks between the list
 * and a tips view. Tapping the tips text either starts login or retries loading, depending on
 * tipsFunction.
 */
package net.valdelio.doyou.android.module.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.FriendAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FriendRelationChangedParameter;
import net.valdelio.doyou.android.data.auto.FriendViewActivityParameter;
import net.valdelio.doyou.android.data.auto.GetFansListByUserParameter;
import net.valdelio.doyou.android.data.auto.GetFollowerListByUserParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;

public class FriendViewActivity extends SharedDetailActivity implements PullRefreshListView.PullRefreshListViewListener,
        View.OnClickListener {
    /**
     * Values for tipsFunction, which decide what onClick does when the tips text is tapped: start
     * login, or retry the load.
     */
    private static final int TIPS_FUNCTION_LOGIN = 1;
    private static final int TIPS_FUNCTION_LOAD_DATA = 2;

    private PullRefreshListView listView;
    private FriendAdapter adapter;
    private BroadcastReceiver friendRelationChangedReceiver;

    /**
     * Paging cursor sent with every request: the id of the last row received and the running
     * offset. Both move forward only in updateListViewData.
     */
    private Long lastId;
    private Integer requestOffset = 0;
    private int tipsFunction;
    /**
     * Starts true so the first page is requested; after that it is overwritten by each successful
     * response.
     */
    private boolean hasMore = true;
    private boolean isSelf = false;

    private UserSummary userSummary;
    private Integer viewFriendType;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_friend_view);
        hideImageMiddle();
        hideImageRight();

        // When the Intent is invalid, only an empty title is set. No list is built and no receiver
        // is created, so onDestroyUnsafe skips unregistering.
        if (!checkParameter()) {
            initTopBanner("");
        } else {
            initView();
            registerFriendRelationChangedReceiver();
        }
    }

    /**
     * Returns true once the summary has an id and a nickname and a view type is present. The
     * earlier result of the id comparison only feeds isSelf.
     */
    private boolean checkParameter() {
        boolean ret = false;
        // Check Intent parameter.
        FriendViewActivityParameter activityParameter = new FriendViewActivityParameter();
        activityParameter.parseIntentParameter(getIntent());
        UserSummary userSummary = activityParameter.userSummary;

        if (userSummary != null && userSummary.id != null && userSummary.nickname != null) {
            Integer viewFriendType = activityParameter.viewFriendType;
            if (viewFriendType != null) {
                LocalUser localUser = SharedApplication.getInstance().getLocalUser();
                ret = localUser != null && localUser.id != null && localUser.id.equals(userSummary.id);
                isSelf = ret;
                // A missing relation defaults to 5, but viewing your own list always forces 4,
                // whatever the Intent carried.
                if (userSummary.relation == null) {
                    userSummary.relation = 5;
                }
                if (isSelf) {
                    userSummary.relation = 4;
                }
                this.userSummary = userSummary;
                this.viewFriendType = viewFriendType;
                ret = true;
            }
        }
        return ret;
    }

    private void initView() {
        StringBuilder sb = new StringBuilder();

        if (isSelf) {
            sb.append(getString(R.string.i));
        } else if (StrUtils.notEmpty(userSummary.nickname)) {
            sb.append(CommonUtils.getShortNickname(userSummary.nickname));
        } else {
            sb.append(getString(R.string.visitor));
        }
        // Only types 1 and 2 add a suffix. Any other value is logged and leaves the title without
        // one, and getFriendList then sends no request.
        if (viewFriendType == 1) {
            sb.append(getString(R.string.fans_suffix));
        } else if (viewFriendType == 2) {
            sb.append(getString(R.string.follower_suffix));
        } else {
            L.e("viewFriendType parameter error");
        }
        initTopBanner(sb.toString());
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        listView.initLoadingView();
        listView.setBottomShadowEnable(true);
        listView.setPullRefreshListViewListener(this);
        adapter = new FriendAdapter(this, listView, 1);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        // The owner's own list loads immediately. Otherwise an anonymous viewer gets the
        // not-logged-in tip, and tipsFunction is set so tapping it opens login.
        if (isSelf || SharedApplication.isUserLoggedIn()) {
            getFriendList();
        } else {
            showContentTips(R.drawable.tips_pity, R.string.tips_user_not_login);
            tipsFunction = TIPS_FUNCTION_LOGIN;
            setContentTipsTextClickListener(this);
        }
    }

    /**
     * Shared by the first load, onLoadMore, the retry tap and the post-login reload. Each call
     * sends the current cursor, so repeated calls fetch the next page.
     */
    private void getFriendList() {
        if (viewFriendType == 1) {
            getFansList();
        } else if (viewFriendType == 2) {
            getFollowerList();
        }
    }

    private void getFansList() {
        GetFansListByUserParameter parameter = new GetFansListByUserParameter();
        parameter.userId = userSummary.id;
        parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
        // Page size of 20, which must match the step added to requestOffset in updateListViewData.
        parameter.requestCount = 20;
        parameter.lastId = lastId;
        parameter.requestOffset = requestOffset;
        // The callbacks may run off the UI thread, which is why loadFinished and loadFailed post
        // their work to the handler.
        UserService.getFansListByUser(this, parameter, new ServiceRequester() {

            @Override
            public void onErrorUnsafe(String errorMsg) {
                loadFailed();
            }

            @Override
            public void onResultUnsafe(ResultEx result) {
                if (result.isSuccess()) {
                    hasMore = result.hasMore();
                    List<UserRelation> friendList = result.getResultArray(UserRelation.class);
                    loadFinished(friendList);
                } else {
                    loadFailed();
                }
            }
        });
    }

    private void getFollowerList() {
        GetFollowerListByUserParameter parameter = new GetFollowerListByUserParameter();
        parameter.userId = userSummary.id;
        parameter.requestCount = 20;
        parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
        parameter.lastId = lastId;
        parameter.requestOffset = requestOffset;
        UserService.getFollowerListByUser(this, parameter, new ServiceRequester() {

            @Override
            public void onErrorUnsafe(String errorMsg) {
                loadFailed();
            }

            @Override
            public void onResultUnsafe(ResultEx result) {
                if (result.isSuccess()) {
                    hasMore = result.hasMore();
                    List<UserRelation> friendList = result.getResultArray(UserRelation.class);
                    loadFinished(friendList);
                } else {
                    loadFailed();
                }
            }
        });
    }

    /**
     * Keeps already loaded rows visible on failure. The retry tip only replaces the list when the
     * adapter is still empty.
     */
    private void loadFailed() {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                updateListView();
                if (adapter.getCountUnsafe() == 0) {
                    showContentTips(R.drawable.tips_failed, R.string.tips_failed);
                    setContentTipsTextClickListener(FriendViewActivity.this);
                    tipsFunction = TIPS_FUNCTION_LOAD_DATA;
                    hideView(listView);
                } else {
                    hideContentTips();
                    showView(listView);
                }
            }
        });
    }

    private void loadFinished(final List<UserRelation> friendList) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                updateListView();
                updateListViewData(friendList);
                if (adapter.getCountUnsafe() == 0) {
                    // The tip is built from the "ta" resource plus the fans or followers tip. For
                    // the owner, the first occurrence of "ta" is swapped for "you". With an
                    // unknown type the tip stays empty.
                    String tipsContent = "";
                    if (viewFriendType == 2) {
                        tipsContent = StrUtils.resourceAppend(FriendViewActivity.this, R.string.ta,
                                R.string.tips_myfollower);
                    } else if (viewFriendType == 1) {
                        tipsContent = StrUtils.resourceAppend(FriendViewActivity.this, R.string.ta,
                                R.string.tips_myfans);
                    }
                    if (isSelf) {
                        tipsContent = tipsContent.replaceFirst(getString(R.string.ta), getString(R.string.you));
                    }
                    showContentTips(R.drawable.tips_pity, tipsContent);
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
     * Switches the list footer between its two load-finished states using hasMore from the latest
     * successful response.
     */
    private void updateListView() {
        if (hasMore) {
            listView.pullLoadFinished();
        } else {
            listView.loadFinished();
        }
    }

    /**
     * An empty or null page leaves the cursor unchanged. Example: a first page of 20 rows with
     * hasMore true moves requestOffset from 0 to 20 and sets lastId to the 20th row's id. A final
     * page with hasMore false keeps the offset as it was.
     */
    private void updateListViewData(List<UserRelation> friendList) {
        if (friendList != null) {
            int userCount = friendList.size();
            if (userCount > 0) {
                if (hasMore) {
                    requestOffset += 20;
                }
                UserRelation user = friendList.get(userCount - 1);
                lastId = user.id;
                adapter.setContentList(friendList, false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // NOT USE
    }

    @Override
    public void onLoadMore() {
        // Paging is driven only from the bottom of the list; pull-to-refresh is ignored.
        getFriendList();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.text_tips) {
            if (tipsFunction == TIPS_FUNCTION_LOGIN) {
                // USER_LOGIN_REQUEST_CODE must match the check in onActivityResult, which reloads
                // the list after login returns RESULT_OK.
                checkUserLogin(USER_LOGIN_REQUEST_CODE);
            } else if (tipsFunction == TIPS_FUNCTION_LOAD_DATA) {
                getFriendList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login request reloads the list. Other request codes or
        // cancelled results do nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == USER_LOGIN_REQUEST_CODE) {
                getFriendList();
            }
        }
    }

    private void registerFriendRelationChangedReceiver() {
        // The receiver is created at most once per activity but registered on each call. It
        // updates the matching adapter row whenever a "friend_relation_changed" broadcast carries
        // both a user id and a relation.
        if (friendRelationChangedReceiver == null) {
            friendRelationChangedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    FriendRelationChangedParameter parameter = new FriendRelationChangedParameter();
                    parameter.parseIntentParameter(intent);
                    if (parameter.userId != null && parameter.relation != null) {
                        adapter.setFriendRelationChanged(parameter.userId, parameter.relation);
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("friend_relation_changed");
        registerReceiver(friendRelationChangedReceiver, intentFilter);
    }

    @Override
    protected void onDestroyUnsafe() {
        // The receiver exists only if onCreateUnsafe passed checkParameter, so this null check
        // prevents unregistering a receiver that was never registered.
        if (friendRelationChangedReceiver != null) {
            unregisterReceiver(friendRelationChangedReceiver);
        }
        super.onDestroyUnsafe();
    }
}
