/*
 * Shows the logged-in user's friend list, which the filter menu switches between mutual follows,
 * people the user follows and the user's fans, and loads it from UserService in pages of 20 with
 * pull-to-load-more. Without a login it shows a login tip and recommended followers; init() builds
 * the list and adapter only once a user is logged in, and is called from onCreateUnsafe, onResume
 * or a successful login result. getMyFriendList sends one reused GetFriendListByUserParameter
 * carrying the current offset, lastId and friendType, and its callback goes to loadFinished or
 * loadFailed. Those two choose between the list, an empty-list tip, a failure tip and the
 * recommended followers. A broadcast receiver registered for the activity's whole life passes
 * relation changes on to the adapter.
 */
package net.valdelio.doyou.android.module.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedSlidingActivity;
import net.valdelio.doyou.android.component.adapter.FriendAdapter;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.FilterMenu;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.component.view.RecommendedFollowerView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FriendRelationChangedParameter;
import net.valdelio.doyou.android.data.auto.GetFriendListByUserParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.MyFriendActivityParameter;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

/**
 * 自己的朋友列表,可以切换互相关注、我的关注和我的粉丝
 */
public class MyFriendActivity extends SharedSlidingActivity implements PullRefreshListView.PullRefreshListViewListener,
        View.OnClickListener {
    /**
     * Request code for a login started from the add-friend button; onActivityResult opens
     * AddFriend after it succeeds.
     */
    private static final int FIND_FRIEND_USER_LOGIN_REQUEST_CODE = 2254;
    /**
     * tipsFunction holds one of these two values and decides what a tap on the content tip text
     * does in onClick.
     */
    private static final int TIPS_FUNCTION_LOGIN = 1;
    private static final int TIPS_FUNCTION_GET_FRIEND = 2;
    private PullRefreshListView listView;
    private FriendAdapter adapter;
    /**
     * Paging cursor: requestOffset and lastId are reset on each refresh and copied into the
     * request parameter before every call.
     */
    private Integer requestOffset = 0;
    private boolean hasMore = true;
    private GetFriendListByUserParameter parameter;
    private Long lastId;
    private View findFriendTipsView;
    private BroadcastReceiver friendRelationChangedReceiver;
    private int tipsFunction;
    private View loadingView;
    /**
     * 2 means mutual follows, 3 means my follows and 4 means my fans, as set by the filter menu
     * handler.
     */
    private int friendType = 2;
    /**
     * Set when the intent's actionType is 2; the back image and every key-up then just finish the
     * activity.
     */
    private boolean homePageView = false;
    private RecommendedFollowerView recommendedFollowerView;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_myfriend);
        setMyFriendActivity(true);
        initTopBanner(R.string.my_friend);
        recommendedFollowerView = (RecommendedFollowerView) findViewById(R.id.recommended_follower_view);
        loadingView = findViewById(R.id.loading_data_layout);
        hideView(loadingView);
        hideImageMiddle();
        showImageRight();
        getImageRight().setImageResource(R.drawable.topmenu_add_friend);
        getImageRight().setOnClickListener(this);
        // When no one is logged in the list is not built and adapter stays null until init runs.
        if (SharedApplication.isUserLoggedIn()) {
            init();
        } else {
            showContentTips(R.drawable.tips_pity, R.string.tips_user_not_login);
            tipsFunction = TIPS_FUNCTION_LOGIN;
            setContentTipsTextClickListener(this);
            recommendedFollowerView.getRecommendedFollowerList(this);
            recommendedFollowerView.show();
        }
        // Registered whether or not a user is logged in, which is why the receiver checks adapter
        // for null.
        registerFriendRelationChangedReceiver();
    }

    private void init() {
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        listView.setBottomShadowEnable(true);
        listView.setOnItemClickListener(adapter);
        listView.setPullRefreshListViewListener(this);
        hideView(listView);
        findFriendTipsView = findViewById(R.id.layout_friend_tips);
        initFilterMenu();
        adapter = new FriendAdapter(this, listView, 1);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);

        recommendedFollowerView.hide();
        // Needs the adapter created above, because prepareRequest can go straight to loadFailed,
        // which reads the adapter count.
        prepareRequest();
    }

    private void prepareRequest() {
        SharedApplication app = SharedApplication.getInstance();
        String sessionToken = app.getSessionToken();
        LocalUser user = app.getLocalUser();
        // With no session token or user id no request is sent, and the screen shows the failure
        // state.
        if (sessionToken == null || user == null || user.id == null) {
            loadFailed();
            return;
        }
        // Built once and reused; only userId, sessionToken and the page size of 20 are fixed here,
        // while paging fields and friendType are overwritten on each request.
        if (parameter == null) {
            parameter = new GetFriendListByUserParameter();
            parameter.userId = user.id;
            parameter.sessionToken = sessionToken;
            parameter.requestCount = 20;
        }
        getMyFriendList(true);
    }

    /**
     * 初始化筛选菜单
     */
    private void initFilterMenu() {
        FilterMenu filterMenu = getFilterMenu();
        if (filterMenu != null) {
            filterMenu.setMenus(getLayoutInflater(), new int[] { R.string.follow_each_other, R.string.my_follower,
                    R.string.my_fans });
            initSelectedMenu(filterMenu);
            filterMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // id is the string resource id given to setMenus; the old rows are cleared
                    // before the new type is fetched from offset zero.
                    adapter.setSelectedTypeResourceId(id);
                    adapter.setContentList(null, true);
                    if (id == R.string.my_follower) {
                        friendType = 3;
                        setHeaderTitle(R.string.my_follower);
                        getMyFriendList(true);
                    } else if (id == R.string.my_fans) {
                        friendType = 4;
                        setHeaderTitle(R.string.my_fans);
                        getMyFriendList(true);
                    } else if (id == R.string.follow_each_other) {
                        friendType = 2;
                        setHeaderTitle(R.string.follow_each_other);
                        getMyFriendList(true);
                    }
                }

            });
        }
    }

    private void initSelectedMenu(FilterMenu filterMenu) {
        MyFriendActivityParameter param = new MyFriendActivityParameter();
        param.parseIntentParameter(getIntent());
        // The intent's friendType uses other numbers than the field: for example intent 1 selects
        // my fans and sets friendType 4, and intent 2 selects my follows and sets 3.
        if (param.friendType != null) {
            // Intent value 3 selects mutual follows, which is the same as having no value, and
            // unlike the other two it does not set the header title.
            if (param.friendType == 3) {
                filterMenu.setSelectedMenu(R.string.follow_each_other);
                filterMenu.setText(R.string.my_friend);
                friendType = 2;
            } else if (param.friendType == 1) {
                filterMenu.setSelectedMenu(R.string.my_fans);
                filterMenu.setText(R.string.my_fans);
                setHeaderTitle(R.string.my_fans);
                friendType = 4;
            } else if (param.friendType == 2) {
                filterMenu.setSelectedMenu(R.string.my_follower);
                filterMenu.setText(R.string.my_follower);
                setHeaderTitle(R.string.my_follower);
                friendType = 3;
            }
        } else {
            filterMenu.setSelectedMenu(R.string.follow_each_other);
            filterMenu.setText(R.string.my_friend);
            friendType = 2;
        }

        if (param.actionType != null && param.actionType == 2) {
            homePageView = true;
            getImageLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void getMyFriendList(final boolean isRefresh) {
        // A refresh resets the cursor and swaps the list for the loading view; a load-more keeps
        // the cursor and appends.
        if (isRefresh) {
            resetValues();
            hideView(listView);
            showView(loadingView);
        }
        // Copying the cursor here means every request, refresh or load-more, goes out with the
        // current state.
        parameter.requestOffset = requestOffset;
        parameter.lastId = lastId;
        parameter.friendType = friendType;
        UserService.getFriendListByUser(this, parameter, new AsyncServiceRequester() {

            @Override
            public void onResultUnsafe(ResultEx resultEx) {
                if (resultEx.isSuccess()) {
                    // hasMore must be set before loadFinished, because updateListView and the
                    // offset step both read it.
                    hasMore = resultEx.hasMore();
                    List<UserRelation> list = resultEx.getResultArray(UserRelation.class);
                    loadFinished(list, isRefresh);
                } else {
                    loadFailed();

                }
            }

            @Override
            public void onErrorUnsafe(String exception) {
                loadFailed();
            }

        });
    }

    private void loadFailed() {
        updateListView();
        hideView(loadingView);
        // On failure an empty list gets the failure tip, whose text retries through
        // TIPS_FUNCTION_GET_FRIEND; rows that are already loaded stay shown.
        if (adapter.getCountUnsafe() == 0) {
            showContentTips(R.drawable.tips_failed, R.string.tips_failed);
            setContentTipsTextClickListener(this);
            tipsFunction = TIPS_FUNCTION_GET_FRIEND;
            hideView(listView);
            recommendedFollowerView.getRecommendedFollowerList(this);
            recommendedFollowerView.show();
        } else {
            hideContentTips();
            showView(listView);
            recommendedFollowerView.hide();
        }
    }

    private void loadFinished(List<UserRelation> list, boolean isRefresh) {
        updateListView();
        updateListViewData(list, isRefresh);
        hideView(loadingView);
        // An empty result shows the find-friend tip, whose text opens AddFriend in onClick,
        // together with the recommended followers.
        if (adapter.getCountUnsafe() == 0) {
            hideContentTips();
            showView(findFriendTipsView);
            View tipsView = findFriendTipsView.findViewById(R.id.text_friend_tips);
            if (tipsView != null) {
                tipsView.setOnClickListener(this);
            }
            hideView(listView);
            listView.hideBottomShadow();
            recommendedFollowerView.show();
        } else {
            hideView(findFriendTipsView);
            hideContentTips();
            showView(listView);
            listView.showBottomShadow();
            recommendedFollowerView.hide();
        }
    }

    /**
     * Runs first on both the success path and the failure path, so the list view's loading state
     * always ends.
     */
    private void updateListView() {
        if (hasMore) {
            listView.pullLoadFinished();
        } else {
            listView.loadFinished();
        }
    }

    private void updateListViewData(List<UserRelation> list, boolean isRefresh) {
        // A null or empty page changes neither the adapter content nor the cursor.
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                // The offset grows by 20 only on a load-more page whose result reports more data;
                // lastId is always set from the last row.
                if (hasMore && !isRefresh)
                    requestOffset += 20;
                UserRelation user = list.get(size - 1);
                lastId = user.id;
                adapter.setContentList(list, isRefresh);
            }
        }

        // A refresh scrolls back to the first row even when it returned nothing.
        if (isRefresh)
            listView.setSelection(0);
    }

    private void resetValues() {
        // Back to the first page: offset 0, no lastId, and hasMore true so the list can ask for
        // more.
        requestOffset = 0;
        lastId = null;
        hasMore = true;
        listView.hideBottomShadow();
    }

    @Override
    protected void onDestroyUnsafe() {
        // Balances the registerReceiver call made in onCreateUnsafe.
        if (friendRelationChangedReceiver != null) {
            unregisterReceiver(friendRelationChangedReceiver);
        }
        super.onDestroyUnsafe();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Appends the next page using the cursor left by the previous result.
        getMyFriendList(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_right) {
            // If no user is logged in, checkUserLogin starts a login with this code and
            // onActivityResult continues to AddFriend.
            if (checkUserLogin(FIND_FRIEND_USER_LOGIN_REQUEST_CODE))
                getActivityTransponder().startActivity(this, ActivityType.AddFriend);
        } else if (id == R.id.text_friend_tips) {
            getActivityTransponder().startActivity(this, ActivityType.AddFriend);
        } else if (id == R.id.text_tips) {
            if (tipsFunction == TIPS_FUNCTION_GET_FRIEND) {
                // Retry runs only while nothing is listed; the list view is shown with its loading
                // state before the fresh request.
                if (adapter.getCountUnsafe() == 0) {
                    hideContentTips();
                    showView(listView);
                    listView.initLoadingView();
                    getMyFriendList(true);
                }
            } else if (tipsFunction == TIPS_FUNCTION_LOGIN) {
                // USER_LOGIN_REQUEST_CODE is handled in onActivityResult by building the list after
                // a successful login.
                checkUserLogin(USER_LOGIN_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed logins leave the tip screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FIND_FRIEND_USER_LOGIN_REQUEST_CODE) {
                hideContentTips();
                // init rebuilds the list and starts the first request before AddFriend is opened.
                init();
                getActivityTransponder().startActivity(this, ActivityType.AddFriend);
            } else if (requestCode == USER_LOGIN_REQUEST_CODE) {
                hideContentTips();
                init();
            }
        }
    }

    private void registerFriendRelationChangedReceiver() {
        // The receiver is created only once, but registerReceiver runs on every call.
        if (friendRelationChangedReceiver == null) {
            friendRelationChangedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    FriendRelationChangedParameter param = new FriendRelationChangedParameter();
                    param.parseIntentParameter(intent);
                    // Broadcasts that arrive before init, or that lack a user id or relation, are
                    // ignored.
                    if (adapter != null && param.userId != null && param.relation != null) {
                        adapter.setFriendRelationChanged(param.userId, param.relation);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("friend_relation_changed");
        registerReceiver(friendRelationChangedReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null adapter means init has not run, so a login made elsewhere gets picked up when the
        // activity returns.
        if (adapter == null) {
            if (SharedApplication.isUserLoggedIn()) {
                hideContentTips();
                init();
            }
        }
    }

    @Override
    public boolean onKeyUpUnsafe(int keyCode, KeyEvent event) {
        // When opened from the home page, any key-up finishes the activity instead of the base
        // handling.
        if (homePageView) {
            finish();
            return true;
        } else
            return super.onKeyUpUnsafe(keyCode, event);
    }
}
