/*
 * Shows the apps owned by a given user in a paged list, after checking the intent arguments, the
 * login state and the app-list privacy rule. checkParameter must succeed before initView, since it
 * sets the userSummary, relation and privacy fields the rest of the activity reads. getUserAppList
 * turns privacy and relation into a visibility code. It then either fetches data or shows a tip
 * whose tap action is stored in tipsFunction. Service callbacks post their UI work to the activity
 * handler, and paging advances through requestOffset and lastId. Following the user or logging in
 * re-runs getUserAppList, so the visibility check sees the new state.
 */
package net.valdelio.doyou.android.module.homepage;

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
import net.valdelio.doyou.android.data.auto.FriendAppActivityParameter;
import net.valdelio.doyou.android.data.auto.GetOwnedResourceListByUserParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.homepage.assist.FriendAppAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;

public class FriendAppActivity extends SharedDetailActivity implements PullRefreshListView.PullRefreshListViewListener,
        View.OnClickListener {

    /**
     * Values for tipsFunction that choose what onClick does when the tips text is tapped: follow
     * the user, retry loading, or open login.
     */
    private static final int TIPS_FUNCTION_FOLLOW = 1;
    private static final int TIPS_FUNCTION_LOAD_DATA = 2;
    private static final int TIPS_FUNCTION_LOGIN = 3;

    private UserSummary userSummary;
    /**
     * The privacyValue from the intent's privacy item; it stays null when no item was passed.
     */
    private Integer appListPrivacy;
    /**
     * Paging offset, advanced by 20 after each non-empty page while more remain, and sent together
     * with lastId on every request.
     */
    private Integer requestOffset = 0;
    private boolean hasMore = true;
    private boolean isSelf = false;
    /**
     * Set whenever a tappable tip is shown; it is 0 until then, which matches no branch in
     * onClick.
     */
    private int tipsFunction;
    /**
     * Id of the last item of the latest non-empty page; it is null for the first request.
     */
    private Long lastId;

    private PullRefreshListView listView;
    private FriendAppAdapter adapter;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_friendapp);
        hideImageMiddle();
        hideImageRight();

        // Invalid intent data leaves the screen with an empty title and no list setup, so listView
        // and adapter stay null.
        if (!checkParameter()) {
            initTopBanner("");
        } else {
            initView();
        }
    }

    private boolean checkParameter() {
        boolean result = false;

        FriendAppActivityParameter activityParameter = new FriendAppActivityParameter();
        activityParameter.parseIntentParameter(getIntent());
        UserSummary userSummary = activityParameter.userSummary;
        // Requires an id and a nickname; a missing userSummary or either field makes the method
        // return false.
        if ((userSummary != null) && (userSummary.id != null) && (userSummary.nickname != null)) {
            Integer appListPrivacy = null;
            UserPrivacyItem userPrivacyItem = activityParameter.userPrivacyItem;
            if (userPrivacyItem != null) {
                // A privacy item whose privacyItem is not 1 rejects the parameters outright.
                if (userPrivacyItem.privacyItem.intValue() != 1) {
                    return result;
                } else {
                    appListPrivacy = userPrivacyItem.privacyValue;
                }
            }

            LocalUser localUser = SharedApplication.getInstance().getLocalUser();
            if ((localUser != null) && (localUser.id != null) && localUser.id.equals(userSummary.id)) {
                isSelf = true;
            }

            // A missing relation defaults to 5, and viewing oneself always overrides it with 4, so
            // self views never depend on the passed relation.
            if (userSummary.relation == null) {
                userSummary.relation = 5;
            }
            if (isSelf) {
                userSummary.relation = 4;
            }

            // Fields are assigned only on success, so a failed check leaves them unset.
            this.userSummary = userSummary;
            this.appListPrivacy = appListPrivacy;
            result = true;
        }

        return result;
    }

    // call checkParameter() before
    private void initView() {
        // The title is the shortened nickname followed by the app suffix string.
        String nickname = CommonUtils.getShortNickname(userSummary.nickname);
        String title = new StringBuilder(nickname).append(this.getString(R.string.app_suffix)).toString();
        initTopBanner(title);

        // list view
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        listView.initLoadingView();
        listView.setBottomShadowEnable(true);
        listView.setPullRefreshListViewListener(this);
        adapter = new FriendAppAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // show user app list
        if (SharedApplication.isUserLoggedIn()) {
            getUserAppList();
        } else {
            // When the user is not logged in, the tip opens login, and onActivityResult reloads
            // after a successful login.
            showContentTips(R.drawable.tips_pity, R.string.tips_user_not_login);
            tipsFunction = TIPS_FUNCTION_LOGIN;
            setContentTipsTextClickListener(this);
        }
    }

    private void getUserAppList() {
        // Code 1 shows the list and fetches, 3 offers a follow action, and 2 shows a tip with no
        // tap action; any other code leaves the views as they are.
        int visibilityCode = CommonUtils.getAppListVisibilityCode(appListPrivacy, userSummary.relation);
        if (visibilityCode == 1) {
            hideContentTips();
            showView(listView);
            doGetUserAppList();
        } else if (visibilityCode == 3) {
            hideView(listView);
            showContentTips(R.drawable.tips_pity, R.string.tip_homepage_news_follow);
            tipsFunction = TIPS_FUNCTION_FOLLOW;
            setContentTipsTextClickListener(this);
        } else if (visibilityCode == 2) {
            hideView(listView);
            showContentTips(R.drawable.tips_pity, R.string.tip_homepage_news_invisiable);
            // Clearing the listener makes this tip inert, so a tipsFunction left over from an
            // earlier tip cannot fire.
            setContentTipsTextClickListener(null);
        }
    }

    private void doFollowUser() {
        // Passes the tips text view, the current relation and the user id; every outcome is
        // toasted, but only success changes the relation.
        CommonUtils.followUser(this, contentTipsText, userSummary.relation, userSummary.id, new ServiceRequester() {
            @Override
            public void onErrorUnsafe(String error) {
                SharedApplication.makeShortToast(R.string.tip_flow_failed);
            }

            @Override
            public void onResultUnsafe(ResultEx result) {
                if (result.isSuccess()) {
                    SharedApplication.makeShortToast(R.string.tip_flow_success);
                    followUserFinished();
                } else {
                    SharedApplication.makeShortToast(R.string.tip_flow_failed);
                }
            }
        });
    }

    private void followUserFinished() {
        // Example: relation 2 becomes 3, and 5 or null becomes 1; other values, including 4 for
        // self, stay unchanged.
        if (userSummary.relation != null) {
            if (userSummary.relation.intValue() == 2) {
                userSummary.relation = 3;
            } else if (userSummary.relation.intValue() == 5) {
                userSummary.relation = 1;
            }
        } else {
            userSummary.relation = 1;
        }

        // Re-runs the visibility check on the handler with the new relation, so a list that is now
        // permitted gets fetched.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getUserAppList();
            }
        });
    }

    private void doGetUserAppList() {
        GetOwnedResourceListByUserParameter parameter = new GetOwnedResourceListByUserParameter();
        parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
        parameter.userId = userSummary.id;
        // Each page asks for 20 items; lastId and requestOffset carry the position reached by
        // updateListViewData.
        parameter.requestCount = 20;
        parameter.lastId = lastId;
        parameter.requestOffset = requestOffset;

        ResourceService.getOwnedResourceListByUser(this, parameter, new ServiceRequester() {
            @Override
            public void onErrorUnsafe(String error) {
                L.e("getOwnedResourceListByUser error", error);
                loadFailed();
            }

            @Override
            public void onResultUnsafe(ResultEx result) {
                if (result.isSuccess()) {
                    // hasMore is set before loadFinished, so updateListView and updateListViewData
                    // both see this page's flag.
                    hasMore = result.hasMore();
                    List<ResourceSummary> resourceList = result.getResultArray(ResourceSummary.class);
                    loadFinished(resourceList);
                } else {
                    L.e("getOwnedResourceListByUser failed", result);
                    loadFailed();
                }
            }
        });
    }

    private void loadFailed() {
        // Keeps any loaded items visible; only an empty adapter swaps the list for a retry tip.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateListView();
                if (adapter.getCountUnsafe() == 0) {
                    showContentTips(R.drawable.tips_failed, R.string.tips_failed);
                    tipsFunction = TIPS_FUNCTION_LOAD_DATA;
                    setContentTipsTextClickListener(FriendAppActivity.this);
                    hideView(listView);
                } else {
                    hideContentTips();
                    showView(listView);
                }
            }
        });
    }

    private void loadFinished(final List<ResourceSummary> resourceList) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateListView();
                updateListViewData(resourceList);
                // An empty adapter after this page shows a no-apps tip built from two string
                // resources and hides the list.
                if (adapter.getCountUnsafe() == 0) {
                    String tipsContent = StrUtils.resourceAppend(FriendAppActivity.this, R.string.ta,
                            R.string.tips_app);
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

    private void updateListView() {
        // hasMore picks the list's end state: pullLoadFinished while more pages remain, and
        // loadFinished once the last page has arrived.
        if (hasMore) {
            listView.pullLoadFinished();
        } else {
            listView.loadFinished();
        }
    }

    private void updateListViewData(List<ResourceSummary> resourceList) {
        // A null or empty page changes neither the paging cursors nor the adapter.
        if (resourceList != null) {
            int resourceCount = resourceList.size();
            if (resourceCount > 0) {
                // Example: a first page with hasMore moves the offset from 0 to 20, so the next
                // request starts there; the last page leaves it unchanged.
                if (hasMore) {
                    requestOffset += 20;
                }
                ResourceSummary resource = resourceList.get(resourceCount - 1);
                lastId = resource.id;
                adapter.setContentList(resourceList);
            }
        }
    }

    @Override
    public void onDestroyUnsafe() {
        super.onDestroyUnsafe();
    }

    /**
     * Pull-to-refresh is accepted but does nothing; only load-more issues further requests.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Requests the next page with the current offset and lastId.
        doGetUserAppList();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful return from the login request re-runs the visibility check and the
        // loading.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == USER_LOGIN_REQUEST_CODE)
            {
                getUserAppList();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.text_tips) {
            // Dispatches on the tip currently shown; follow and retry both end in getUserAppList,
            // and login returns through onActivityResult.
            if (tipsFunction == TIPS_FUNCTION_FOLLOW) {
                doFollowUser();
            } else if (tipsFunction == TIPS_FUNCTION_LOAD_DATA) {
                getUserAppList();
            } else if (tipsFunction == TIPS_FUNCTION_LOGIN)
            {
                checkUserLogin(USER_LOGIN_REQUEST_CODE);
            }
        }
    }
}
