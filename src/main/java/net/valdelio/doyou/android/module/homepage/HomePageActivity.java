/*
 * Shows one user's homepage: a header with profile, clusters, signature and four count tiles above
 * a paged list of that user's activity items, plus follow and cancel-follow actions.
 * checkParameter reads the intent and must succeed before initView and initData run, because both
 * rely on userId, userSummary and isSelf. initData fills the header from the summary and requests
 * the full detail; once it arrives it is bound to the header and, for another user's page,
 * viewDynamic decides from privacy and relation whether the list may load. Service results are
 * applied through the activity's handler. Shared state (userDetail.relation, the paging fields and
 * tipsFunction) links the follow actions, broadcasts and reloads, and a receiver keeps relation
 * and favorite count in step with changes broadcast by other screens.
 */
package net.valdelio.doyou.android.module.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.DynamicAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.Cluster;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.FavoriteAppActivityParameter;
import net.valdelio.doyou.android.data.auto.FavoriteResourceChangedParameter;
import net.valdelio.doyou.android.data.auto.FriendAppActivityParameter;
import net.valdelio.doyou.android.data.auto.FriendFavoriteActivityParameter;
import net.valdelio.doyou.android.data.auto.FriendRelationChangedParameter;
import net.valdelio.doyou.android.data.auto.FriendViewActivityParameter;
import net.valdelio.doyou.android.data.auto.GetDynamicListByUserParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.MyAppActivityParameter;
import net.valdelio.doyou.android.data.auto.MyFriendActivityParameter;
import net.valdelio.doyou.android.data.auto.SettingHomeActivityParameter;
import net.valdelio.doyou.android.data.auto.UserDetail;
import net.valdelio.doyou.android.data.auto.UserPrivacyItem;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

/**
 * User homepage activity
 */
public class HomePageActivity extends SharedDetailActivity implements
        PullRefreshListView.PullRefreshListViewListener, View.OnClickListener {
    // need login request code
    private static final int USER_LOGIN_REQUEST_CODE_FOLLOW_USER = 1;
    /**
     * Each login request code names the action that onActivityResult repeats when the login
     * started by a failed checkUserLogin returns RESULT_OK, so the six values must stay distinct.
     */
    private static final int USER_LOGIN_REQUEST_CODE_CANCEL_FOLLOW = 2;
    private static final int USER_LOGIN_REQUEST_CODE_VIEW_APP = 3;
    private static final int USER_LOGIN_REQUEST_CODE_VIEW_FANS = 4;
    private static final int USER_LOGIN_REQUEST_CODE_VIEW_FOLLOWER = 5;
    private static final int USER_LOGIN_REQUEST_CODE_VIEW_FAVORITE = 6;

    // content tips functions
    private static final int TIPS_FUNCTION_FOLLOW = 1;
    /**
     * tipsFunction holds one of these two values and decides what a tap on the tips text does in
     * onClick: follow the user, or retry loading the list.
     */
    private static final int TIPS_FUNCTION_LOAD_DATA = 2;

    /**
     * Created in initData; its item count decides whether the empty or failed tips show after each
     * load.
     */
    private DynamicAdapter adapter;

    // attributes
    private PullRefreshListView listView;
    private View loadingView;
    /**
     * Filled once by getHeaderViewHolder from the inflated header, then reused by every bind and
     * update method.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Non-null once checkParameter succeeds, and the only key used for the detail and list
     * requests.
     */
    private Long userId;
    /**
     * Stays null until a detail request succeeds; the follow, cancel and friend-list paths read
     * its id and relation.
     */
    private UserDetail userDetail;
    private UserSummary userSummary;
    private View headerView;
    /**
     * True when the local user owns this page: first set in checkParameter, switched on in
     * bindUserData when the relation is 4, and recomputed after a login in onActivityResult.
     */
    private boolean isSelf = false;

    private int tipsFunction;
    private BroadcastReceiver broadcastReceiver;

    // parameters used for ListView loading more
    private boolean hasMore = true;
    /**
     * Paging cursor for the list: requestOffset grows by 20 per page while more pages exist, and
     * lastId with timePoint come from the last item of the latest page; resetValues clears all
     * four before a fresh load.
     */
    private Integer requestOffset = 0;
    private Long lastId;
    private Long timePoint;
    /**
     * Set only when the intent's viewType is 2, and then marked read in checkParameter.
     */
    private Long messageId;
    private boolean fromNotification = false;

    /**
     * Lets onResume skip its first call, since onCreateUnsafe has already requested the detail.
     */
    private boolean initilized = false;

    /**
     * The layout is set first because initView looks up views in it; when checkParameter fails, no
     * view setup, data request or receiver registration happens.
     */
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);

        setContentView(R.layout.activity_homepage);

        if (checkParameter()) {
            init();
            registerReceivers();
        }
    }

    private void init() {
        initView();
        initData();
    }

    /**
     * Returns true only when the intent carries a userId, and in that case also sets the title,
     * the notification flag and the read state.
     */
    private boolean checkParameter() {
        boolean ret = false;

        // parse parameters
        HomePageActivityParameter parameter = new HomePageActivityParameter();
        parameter.parseIntentParameter(getIntent());

        if (parameter.userId != null) {
            userId = parameter.userId;
            userSummary = parameter.userSummary;
            ret = true;

            LocalUser user = SharedApplication.getInstance().getLocalUser();
            // The page is the user's own only when a local user with a non-null id matches the
            // requested userId; a logged-out viewer always gets false here.
            isSelf = (user != null && user.id != null && user.id.equals(userId));

            // viewType 2 marks a launch from a notification, which also changes the back behavior
            // in onBackPressed.
            if (parameter.viewType != null && parameter.viewType == 2) {
                fromNotification = true;
                messageId = parameter.messageId;
            }

            // change the top banner
            if (isSelf) {
                initTopBanner(R.string.homepage);

                bindNotificationViewBackListener();
            } else {
                // Another user's title uses the shortened nickname from the summary, or the
                // visitor string when the summary or its nickname is missing.
                if (userSummary != null
                        && StrUtils.notEmpty(userSummary.nickname)) {
                    String nickname = CommonUtils
                            .getShortNickname(userSummary.nickname);
                    initFriendTitle(nickname);
                } else {
                    String defaultNick = getString(R.string.visitor);
                    initFriendTitle(defaultNick);
                }
            }

            // Marks the message read and sends a "message_read" broadcast so other screens can
            // update their unread state.
            if (fromNotification) {
                OpenHelper.setMessageRead(messageId);

                Intent intent = new Intent("message_read");
                sendBroadcast(intent);
            }
        }

        return ret;
    }

    /**
     * The title is the nickname followed by the homepage suffix string, and the back listener is
     * bound the same way as on the user's own page.
     */
    private void initFriendTitle(String nickname) {
        String text = nickname + getString(R.string.homepage_suffix);
        initTopBanner(text);

        bindNotificationViewBackListener();
    }

    private void initView() {
        // pull refresh list view
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        // Both pull gestures start disabled; onRefresh does nothing, and further pages come
        // through onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshListViewListener(this);

        listView.setVerticalScrollBarEnabled(false);

        loadingView = findViewById(R.id.loading_data_layout);
        hideView(loadingView);

        // Add header view
        headerView = LayoutInflater.from(this).inflate(R.layout.homepage_header, null);

        // The header is added with isSelectable false, so taps on it act only through the
        // listeners bound on its own child views; it is added here, before initData sets the
        // adapter.
        listView.addHeaderView(headerView, null, false);

        headerViewHolder = getHeaderViewHolder(headerView);

        // no image middle
        hideImageMiddle();

        // The settings button on the right appears only on the user's own page, which is why
        // onClick handles image_right without checking isSelf.
        if (isSelf) {
            getImageRight().setImageResource(R.drawable.topmenu_setting);
            getImageRight().setOnClickListener(this);
        } else {
            hideImageRight();
        }
    }

    private void initData() {
        adapter = new DynamicAdapter(this, listView);
        listView.setAdapter(adapter);

        String avatarUrl = null;
        Integer authType = null;

        if (userSummary != null) {
            if (StrUtils.notEmpty(userSummary.nickname)) {
                setText(headerViewHolder.nicknameText, userSummary.nickname);
            } else {
                setText(headerViewHolder.nicknameText, getString(R.string.visitor));
            }

            avatarUrl = userSummary.avatarUrl;
        }

        // The summary's avatar is shown right away so the header isn't blank while the full detail
        // loads; authType is still null at this point.
        if (avatarUrl != null) {
            CommonUtils.loadUserAvatar(this.getApplicationContext(), authType,
                    null, new LazyImageLoader(), headerViewHolder.avatarImage,
                    avatarUrl, null, null, false, false);
        }

        getUserDetail();

        // The user's own list loads at once with no privacy check, while another user's list waits
        // for the detail, because viewDynamic needs its privacy item and relation.
        if (isSelf) {
            showView(loadingView);
            getUserDynamicList();

            TextView handleUserText = headerViewHolder.handleUserText;
            showView(handleUserText);
            handleUserText.setText(R.string.find_friends);
            handleUserText.setBackgroundResource(R.drawable.search_friend_button_bg);
            handleUserText.setOnClickListener(this);
        }
    }

    protected void getUserDetail() {
        UserService.getUserDetail(this, userId, new ServiceRequester() {
            public void onErrorUnsafe(String error) {
                SharedApplication.makeShortToast(R.string.get_information_failed);

                if (!isSelf) {
                    // when viewing user information, the loading view should
                    // be hided if an exception occurred. While viewing local
                    // user information, the loading view may be hided by
                    // get user dynamic list
                    hideView(loadingView);
                }
            }

            public void onResultUnsafe(ResultEx result) {
                // On success the summary fills the detail's gaps before binding; any failure only
                // shows a toast, and for another user's page it also hides the loading view.
                if (result.isSuccess()) {
                    userDetail = (UserDetail) result
                            .getResultObject(UserDetail.class);
                    assignUserDetail(userDetail);
                    getUserDetailFinished();
                } else {
                    SharedApplication.makeShortToast(R.string.get_information_failed);
                    if (!isSelf) {
                        hideView(loadingView);
                    }
                }
            }
        });
    }

    /**
     * To update user detail after return to the activity
     */
    private void updateUserDetail() {
        // Refreshes counts and relation after returning to the activity; errors and failed results
        // are ignored, so the header keeps its last values.
        if (userId != null) {
            UserService.getUserDetail(this, userId, new ServiceRequester() {
                public void onErrorUnsafe(String error) {
                }

                public void onResultUnsafe(ResultEx result) {
                    if (result.isSuccess()) {
                        UserDetail updateUserDetail = (UserDetail) result
                                .getResultObject(UserDetail.class);
                        if (updateUserDetail != null) {
                            getUpdateUserDetailFinished(updateUserDetail);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies only the four counts and the relation onto an existing detail so the other bound
     * fields stay as they are; if no detail was loaded yet, the fresh one is filled from the
     * summary and adopted whole.
     */
    private void getUpdateUserDetailFinished(final UserDetail updateUserDetail) {
        getHandler().post(new Runnable() {
            public void run() {
                if (userDetail != null) {
                    // apply latest statistics of resource, relations and
                    // favorites
                    userDetail.fanCount = updateUserDetail.fanCount;
                    userDetail.favoriteCount = updateUserDetail.favoriteCount;
                    userDetail.followCount = updateUserDetail.followCount;
                    userDetail.resourceCount = updateUserDetail.resourceCount;

                    if (updateUserDetail != null) {
                        userDetail.relation = updateUserDetail.relation;
                    }
                } else {
                    // user detail was not loaded before
                    assignUserDetail(updateUserDetail);
                    userDetail = updateUserDetail;
                }

                bindStatis(headerViewHolder);
                setHandleUserText(headerViewHolder);

                if (!isSelf) {
                    // may now can access people's dynamic list
                    viewDynamic();
                }
            }
        });
    }

    /**
     * Assign user summary data to user detail fields that are missing.
     */
    private void assignUserDetail(UserDetail userDetail) {
        // Fills only the fields the detail lacks, so server values win: a detail gender of null
        // with a summary gender of 1 becomes 1, while a detail gender of 2 stays 2.
        if (userSummary != null && userDetail != null) {
            if (userDetail.nickname == null && userSummary.nickname != null) {
                userDetail.nickname = userSummary.nickname;
            }

            if (userDetail.relation == null && userSummary.relation != null) {
                userDetail.relation = userSummary.relation;
            }

            if (userDetail.authType == null && userSummary.authType != null) {
                userDetail.authType = userSummary.authType;
            }

            if (userDetail.gender == null && userSummary.gender != null) {
                userDetail.gender = userSummary.gender;
            }

            if (userDetail.id == null && userSummary.id != null) {
                userDetail.id = userSummary.id;
            }
        }
    }

    /**
     * Requests one page of 20 items at the current offset; on the first page lastId and timePoint
     * are null, and later pages pass the id and createTime of the previous page's last item, with
     * timePointType fixed at 1.
     */
    private void getUserDynamicList() {
        GetDynamicListByUserParameter parameter = new GetDynamicListByUserParameter();
        parameter.userId = userId;
        parameter.sessionToken = SharedApplication.getInstance()
                .getSessionToken();
        parameter.requestCount = 20;
        parameter.requestOffset = requestOffset;
        parameter.lastId = lastId;
        parameter.timePoint = timePoint;
        parameter.timePointType = 1;

        DynamicService.getDynamicListByUser(this, parameter,
                new AsyncServiceRequester() {
                    public void onErrorUnsafe(String error) {
                        getUserDynamicListFailed();
                    }

                    public void onResultUnsafe(ResultEx result) {
                        if (result.isSuccess()) {
                            // hasMore is stored before the result is posted, so the posted
                            // runnable and updateListView see the value from this response.
                            hasMore = result.hasMore();

                            List<Dynamic> dynamicList = result
                                    .getResultArray(Dynamic.class);

                            getUserDynamicListFinished(dynamicList);
                        } else {
                            getUserDynamicListFailed();
                        }
                    }
                });
    }

    /**
     * Items already shown stay in place; the failure tips appear only when the list is empty, and
     * they set TIPS_FUNCTION_LOAD_DATA so a tap retries with the same cursor.
     */
    private void getUserDynamicListFailed() {
        getHandler().post(new SafeRunnable() {
            public void runUnsafe() {
                updateListView();

                if (adapter.getCountUnsafe() == 0) {
                    hideView(loadingView);
                    showContentTips(R.drawable.tips_failed, R.string.tips_failed);
                    tipsFunction = TIPS_FUNCTION_LOAD_DATA;
                    setContentTipsTextClickListener(HomePageActivity.this);
                } else {
                    hideContentTips();
                }
            }
        });
    }

    /**
     * pullLoadFinished is used while more pages exist and loadFinished after the last page.
     */
    private void updateListView() {
        if (hasMore) {
            listView.pullLoadFinished();
        } else {
            listView.loadFinished();
        }
    }

    private void getUserDynamicListFinished(final List<Dynamic> dynamicList) {
        getHandler().post(new SafeRunnable() {
            public void runUnsafe() {
                // The offset moves only when more pages exist: with offset 0 and hasMore true the
                // next request uses 20, while the last page leaves the offset where it was.
                if (hasMore) {
                    requestOffset += 20;
                }

                hideView(loadingView);

                updateListView();
                updateListViewData(dynamicList);

                // An empty list shows a tip built from "you" or "ta" plus the homepage tip,
                // depending on whose page it is.
                if (adapter.getCountUnsafe() == 0) {
                    String contentTip = null;

                    if (isSelf) {
                        contentTip = StrUtils.resourceAppend(
                                HomePageActivity.this, R.string.you,
                                R.string.tips_homepage);
                    } else {
                        contentTip = StrUtils.resourceAppend(
                                HomePageActivity.this, R.string.ta,
                                R.string.tips_homepage);
                    }

                    showContentTips(R.drawable.tips_content, contentTip);
                } else {
                    hideContentTips();
                }
            }
        });
    }

    /**
     * A null or empty page leaves both the cursor and the adapter untouched; otherwise the last
     * item becomes the cursor for the next request.
     */
    private void updateListViewData(List<Dynamic> dynamicList) {
        if (dynamicList != null) {
            int size = dynamicList.size();

            if (size > 0) {
                Dynamic lastDynamic = dynamicList.get(size - 1);

                // these parameters for loading data, when loading more data
                // not for full data refresh
                lastId = lastDynamic.id;
                timePoint = lastDynamic.createTime;

                adapter.setContentList(dynamicList, false);
            }
        }
    }

    /**
     * Binding runs on the handler and only when the parsed detail is non-null; for another user it
     * then decides whether the list may load.
     */
    private void getUserDetailFinished() {
        if (userDetail != null) {
            getHandler().post(new SafeRunnable() {
                public void runUnsafe() {
                    bindUserData();

                    if (!isSelf) {
                        viewDynamic();
                    }
                }
            });
        }
    }

    /**
     * Only a news privacy item whose privacyItem is 4 supplies a privacy value; otherwise null is
     * passed along with the relation to get the visibility code.
     */
    private void viewDynamic() {
        Integer privacy = null;
        if (userDetail.newsUserPrivacyItem != null) {
            UserPrivacyItem privacyItem = userDetail.newsUserPrivacyItem;
            if (privacyItem.privacyItem != null
                    && privacyItem.privacyItem == 4) {
                privacy = privacyItem.privacyValue;
            }
        }

        // according to friend relation and news privacy
        int visibility = CommonUtils.getNewsListVisibilityCode(privacy,
                userDetail.relation);

        // Code 1 resets the cursor and loads from the first page; code 3 clears the list and shows
        // a follow tip that follows the user when tapped; code 2 shows a tip with no tap action;
        // any other code leaves the view unchanged.
        if (visibility == 1) {
            showView(loadingView);
            hideContentTips();
            resetValues();
            getUserDynamicList();
        } else if (visibility == 3) {
            hideView(loadingView);
            adapter.clearData();
            showContentTips(R.drawable.tips_pity,
                    R.string.tip_homepage_news_follow);
            tipsFunction = TIPS_FUNCTION_FOLLOW;
            setContentTipsTextClickListener(HomePageActivity.this);
        } else if (visibility == 2) {
            hideView(loadingView);
            showContentTips(R.drawable.tips_pity,
                    R.string.tip_homepage_news_invisiable);
        }
    }

    /**
     * Must run before a fresh load, or the next request would carry on from the previous cursor
     * and append to stale items.
     */
    private void resetValues() {
        hasMore = true;
        requestOffset = 0;
        lastId = null;
        timePoint = null;
    }

    /**
     * Bind user data
     */
    private void bindUserData() {
        // For another user, a relation of 4 means the detail describes the local user, so isSelf
        // is switched on here and later reads treat the page as the user's own.
        if (!isSelf) {
            isSelf = (userDetail.relation != null && userDetail.relation == 4);

            if (StrUtils.notEmpty(userDetail.nickname)) {
                String nickname = CommonUtils
                        .getShortNickname(userDetail.nickname);
                initFriendTitle(nickname);
            }
        }

        if (StrUtils.notEmpty(userDetail.nickname)) {
            setText(headerViewHolder.nicknameText, userDetail.nickname);
        }

        CommonUtils.setGenderView(headerViewHolder.genderImage,
                userDetail.gender);

        if (userDetail.avatarUrl != null) {
            CommonUtils.loadUserAvatar(this.getApplicationContext(), null,
                    null, new LazyImageLoader(), headerViewHolder.avatarImage,
                    userDetail.avatarUrl, null, null, false, false);
        }

        setText(headerViewHolder.areaText, userDetail.region);

        setClusters(headerViewHolder);

        bindStatis(headerViewHolder);

        setHandleUserText(headerViewHolder);

        setSignature(headerViewHolder);
    }

    private void setHandleUserText(HeaderViewHolder holder) {
        // A missing relation defaults to 4 on the user's own page and to 5 otherwise; it is
        // written back into userDetail so the follow and cancel checks see a value. Then 4 shows
        // find friends, 1 or 3 show cancel, and any other value shows follow.
        if (userDetail.relation == null) {
            if (isSelf) {
                userDetail.relation = 4;
            } else {
                userDetail.relation = 5;
            }
        }

        if (userDetail.relation != null) {
            TextView handleUserText = holder.handleUserText;
            showView(handleUserText);

            if (userDetail.relation == 4) {
                handleUserText.setText(R.string.find_friends);
                handleUserText
                        .setBackgroundResource(R.drawable.search_friend_button_bg);
            } else if (userDetail.relation == 1 || userDetail.relation == 3) {
                handleUserText.setText(R.string.cancel);
                handleUserText
                        .setBackgroundResource(R.drawable.cancel_follow_button_bg);
            } else {
                handleUserText.setText(R.string.focus);
                handleUserText
                        .setBackgroundResource(R.drawable.follow_user_button_bg);
            }

            handleUserText.setOnClickListener(this);
        }
    }

    /**
     * Null counts are shown through NumberUtils.valueOf, and the four tiles get their click
     * listener only here, once userDetail is non-null.
     */
    private void bindStatis(HeaderViewHolder holder) {
        if (userDetail != null) {
            setText(holder.resourceStatisText,
                    String.valueOf(NumberUtils.valueOf(userDetail.resourceCount)));
            setText(holder.followerStatisText,
                    String.valueOf(NumberUtils.valueOf(userDetail.followCount)));
            setText(holder.fansStatisText,
                    String.valueOf(NumberUtils.valueOf(userDetail.fanCount)));
            setText(holder.favoriteStatisText,
                    String.valueOf(NumberUtils.valueOf(userDetail.favoriteCount)));

            ViewUtils.bindClickListenerOnViews(this,
                    holder.resourceStatisView,
                    holder.followerStatisView, holder.fansStatisView,
                    holder.favoriteStatisView);
        }
    }

    /**
     * At most three clusters are shown because the holder has three text views: with five clusters
     * the first three appear, and with two the third text stays hidden.
     */
    private void setClusters(HeaderViewHolder holder) {
        showView(holder.clusterLayout);

        TextView[] texts = holder.clusterTextArray;
        ViewUtils.hideViews(texts);

        if (userDetail != null && userDetail.clusters != null) {
            Cluster[] clusters = userDetail.clusters;
            int len = clusters.length;

            if (len > 0) {
                if (len > 3) {
                    len = 3;
                }

                for (int i = 0; i < len; ++i) {
                    setText(texts[i], clusters[i].name);
                    showView(texts[i]);
                }
            }
        }
    }

    /**
     * Line breaks and tabs are removed so the signature stays on one line, for example "a\nb"
     * shows as "ab"; an empty signature shows a tip that differs for the user's own page.
     */
    private void setSignature(HeaderViewHolder holder) {
        if (StrUtils.notEmpty(userDetail.signature)) {
            setText(holder.signatureText, userDetail.signature.replace("\n", "").replace("\r", "").replace("\t", ""));
        } else {
            if (isSelf) {
                holder.signatureText.setText(R.string.default_signature_tip2);
            } else {
                holder.signatureText.setText(R.string.default_signature_tip1);
            }
        }
    }

    /**
     * Besides finding the views, resets the header to blank text, invisible gender and action
     * views, hidden clusters and zero counts, so nothing stale shows before the data is bound.
     */
    private HeaderViewHolder getHeaderViewHolder(View view) {
        HeaderViewHolder holder = new HeaderViewHolder();
        holder.nicknameText = (TextView) view.findViewById(R.id.text_nickname);
        holder.genderImage = (ImageView) view.findViewById(R.id.image_gender);
        holder.handleUserText = (TextView) view
                .findViewById(R.id.text_handle_user);
        holder.avatarImage = (ImageView) view.findViewById(R.id.image_avatar);
        holder.areaText = (TextView) view.findViewById(R.id.text_area);
        holder.signatureText = (TextView) view.findViewById(R.id.text_signature);

        holder.clusterLayout = (LinearLayout) view
                .findViewById(R.id.layout_clusters);
        holder.clusterTextArray = new TextView[] {
                (TextView) view.findViewById(R.id.text_cluster1),
                (TextView) view.findViewById(R.id.text_cluster2),
                (TextView) view.findViewById(R.id.text_cluster3) };

        holder.resourceStatisView = view
                .findViewById(R.id.layout_resource_count);
        holder.followerStatisView = view
                .findViewById(R.id.layout_follower_count);
        holder.fansStatisView = view.findViewById(R.id.layout_fans_count);
        holder.favoriteStatisView = view
                .findViewById(R.id.layout_favorite_count);

        holder.resourceStatisText = (TextView) view
                .findViewById(R.id.text_resource_count);
        holder.followerStatisText = (TextView) view
                .findViewById(R.id.text_follower_count);
        holder.fansStatisText = (TextView) view
                .findViewById(R.id.text_fans_count);
        holder.favoriteStatisText = (TextView) view
                .findViewById(R.id.text_favorite_count);

        // clear views
        setText(holder.nicknameText, "");
        setViewInvisible(holder.genderImage);
        setViewInvisible(holder.handleUserText);
        setText(holder.areaText, "");
        setText(holder.signatureText, "");

        hideView(holder.clusterLayout);

        setText(holder.resourceStatisText, "0");
        setText(holder.followerStatisText, "0");
        setText(holder.fansStatisText, "0");
        setText(holder.favoriteStatisText, "0");

        return holder;
    }

    // PullRefreshListViewListener
    public void onRefresh() {
        // do nothing
    }

    // PullRefreshListViewListener
    public void onLoadMore() {
        // Continues from the current offset and cursor left by the previous page.
        getUserDynamicList();
    }

    // OnClickListener
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.layout_resource_count) {
            if (checkUserLogin(USER_LOGIN_REQUEST_CODE_VIEW_APP)) {
                viewResourceList();
            }
        } else if (id == R.id.layout_follower_count) {
            if (checkUserLogin(USER_LOGIN_REQUEST_CODE_VIEW_FOLLOWER)) {
                viewFriendRelationList(2);
            }
        } else if (id == R.id.layout_fans_count) { // fan count
            if (checkUserLogin(USER_LOGIN_REQUEST_CODE_VIEW_FANS)) {
                viewFriendRelationList(1);
            }
        } else if (id == R.id.layout_favorite_count) {
            if (checkUserLogin(USER_LOGIN_REQUEST_CODE_VIEW_FAVORITE)) {
                viewFriendFavoriteList();
            }
        } else if (id == R.id.text_handle_user) {
            // On the user's own page the action text always opens add-friend; otherwise it follows
            // the relation codes used in setHandleUserText.
            if (isSelf) {
                getActivityTransponder().startActivity(this,
                        ActivityType.AddFriend);
            } else if (userDetail.relation != null) {
                if (userDetail.relation == 4) { // self
                    getActivityTransponder().startActivity(this,
                            ActivityType.AddFriend);
                } else if (userDetail.relation == 1
                        || userDetail.relation == 3) {
                    // cancel follow the user
                    cancelFollow(view);
                } else { // = 2 or = 5
                    // follow the user
                    followUser(view);
                }
            }
        } else if (id == R.id.image_right) { // right header view is visible only
                                             // when this is a self action.
            SettingHomeActivityParameter parameter = new SettingHomeActivityParameter();
            // The settings screen is opened with action type 2, the same value the MyApp, MyFriend
            // and Favorite screens receive from this activity.
            parameter.actionType = 2;
            getActivityTransponder().startActivity(this, parameter,
                    ActivityType.Setting);
        } else if (id == R.id.text_tips) {
            // The tips text acts according to the last tipsFunction set; the invisible-news tip
            // sets no function, so a tap on it keeps whichever value an earlier tip left.
            if (tipsFunction == TIPS_FUNCTION_FOLLOW) {
                hideContentTips();
                hideView(loadingView);
                followUser(view);
            } else if (tipsFunction == TIPS_FUNCTION_LOAD_DATA) {
                hideContentTips();
                showView(loadingView);
                getUserDynamicList();
            }
        }
    }

    /**
     * Broadcast friend relation changed event, only for cases when user
     * successfully cancel or follow the user.
     */
    private void sendFriendRelationChangedBroadcast() {
        // send friend relation changed event to notify activities that friend
        // relation has been changed
        Intent friendRelationIntent = new Intent(
                "friend_relation_changed");
        // Sends the id and the relation already changed by followUserFinished or
        // cancelFollowFinished, so it must run after them; this activity's own receiver then sees
        // an equal relation and ignores it.
        FriendRelationChangedParameter friendRelationParameter = new FriendRelationChangedParameter();
        friendRelationParameter.userId = userDetail.id;
        friendRelationParameter.relation = userDetail.relation;
        friendRelationParameter.setIntentParameter(friendRelationIntent);
        SharedApplication.getInstance().sendBroadcast(friendRelationIntent);
    }

    /**
     * Opens the user's own app list, or a friend's resource list built from the detail when
     * viewing someone else.
     */
    private void viewResourceList() {
        if (isSelf) {
            MyAppActivityParameter parameter = new MyAppActivityParameter();
            parameter.actionType = 2;
            getActivityTransponder()
                    .startActivity(this, parameter, ActivityType.MyApp);
        } else {
            viewFriendResourceList();
        }
    }

    /**
     * Following is allowed only from relation 2 or 5; any other state is logged and dropped, and
     * the login check comes last so a login is asked for only when the state allows it.
     */
    private void followUser(View view) {
        if (userDetail == null || userDetail.id == null
                || userDetail.relation == null
                || !(userDetail.relation == 2 || userDetail.relation == 5)) {
            L.e("UserDetail parameter(id, relation) error",
                    userDetail);
        } else if (checkUserLogin(USER_LOGIN_REQUEST_CODE_FOLLOW_USER)) {
            doFollowUser(view);
        }
    }

    /**
     * On success the order matters: the relation is updated first, then the fan count and action
     * text are refreshed, and the broadcast goes out last with the new relation.
     */
    private void doFollowUser(View view) {
        CommonUtils.followUser(this, view, userDetail.relation, userDetail.id,
                new ServiceRequester() {
                    public void onErrorUnsafe(String error) {
                        handleFinished(R.string.tip_flow_failed);
                    }

                    public void onResultUnsafe(ResultEx result) {
                        if (result.isSuccess()) {
                            handleFinished(R.string.tip_flow_success);
                            followUserFinished();
                            updateUserFanCountStatis();

                            // send broadcast to update all related views
                            // (activities)
                            sendFriendRelationChangedBroadcast();
                        } else {
                            handleFinished(R.string.tip_flow_failed);
                        }
                    }
                });
    }

    // update user relation, then show correct action text
    private void followUserFinished() {
        // Follow transitions: 2 becomes 3, 5 becomes 1, and a missing relation becomes 1; the list
        // is then rechecked because the new relation may make it visible.
        if (userDetail.relation != null) {
            if (userDetail.relation == 2) { // followed by user
                userDetail.relation = 3;
            } else if (userDetail.relation == 5) {
                userDetail.relation = 1;
            }
        } else {
            userDetail.relation = 1; // just to be sure
        }

        getHandler().post(new Runnable() {
            public void run() {
                // try to load last lines of news items
                viewDynamic();
            }
        });
    }

    /**
     * Posted after followUserFinished's runnable, so the action text is refreshed with the new
     * relation; a null count counts as 0, so 7 becomes 8 and null becomes 1.
     */
    private void updateUserFanCountStatis() {
        getHandler().post(new SafeRunnable() {
            public void runUnsafe() {
                setHandleUserText(headerViewHolder);
                // fan count still be 0 (null)
                userDetail.fanCount = NumberUtils.valueOf(userDetail.fanCount) + 1;
                setText(headerViewHolder.fansStatisText, "" + userDetail.fanCount);
            }
        });

    }

    /**
     * Cancelling is allowed only from relation 1 or 3, and the login check runs last, only when
     * that state holds; otherwise the tap does nothing.
     */
    private void cancelFollow(View view) {
        if (userDetail != null && userDetail.id != null
                && userDetail.relation != null
                && (userDetail.relation == 1 || userDetail.relation == 3)
                && checkUserLogin(USER_LOGIN_REQUEST_CODE_CANCEL_FOLLOW)) {
            doCancelFollow(view);
        }
    }

    /**
     * Unlike the follow path, a timeout is also reported here as a failed cancel.
     */
    private void doCancelFollow(View view) {
        CommonUtils.cancelFollow(this, view, userDetail.relation, userDetail.id,
                new ServiceRequester() {
                    public void onTimeoutUnsafe() {
                        handleFinished(R.string.tip_cancel_flow_failed);
                    }

                    public void onErrorUnsafe(String error) {
                        handleFinished(R.string.tip_cancel_flow_failed);
                    }

                    public void onResultUnsafe(ResultEx result) {
                        if (result.isSuccess()) {
                            handleFinished(R.string.tip_cancel_flow_success);
                            cancelFollowFinished();

                            // send broadcast to update all related views
                            // (activities)
                            sendFriendRelationChangedBroadcast();
                        } else {
                            handleFinished(R.string.tip_cancel_flow_failed);
                        }
                    }
                });
    }

    private void cancelFollowFinished() {
        // Cancel transitions: 1 becomes 5, 3 becomes 2, and a missing relation becomes 5.
        if (userDetail.relation != null) {
            if (userDetail.relation == 1) {
                userDetail.relation = 5;
            } else if (userDetail.relation == 3) {
                userDetail.relation = 2;
            }
        } else {
            userDetail.relation = 5; // just to be sure
        }

        getHandler().post(new SafeRunnable() {
            public void runUnsafe() {
                setHandleUserText(headerViewHolder);
                // The fan count drops by one but never below zero: 5 becomes 4, and 0 would become
                // -1, so it is clamped back to 0.
                userDetail.fanCount = NumberUtils.valueOf(userDetail.fanCount) - 1;
                if (userDetail.fanCount < 0) {
                    userDetail.fanCount = 0;
                }
                setText(headerViewHolder.fansStatisText, "" + userDetail.fanCount);

                viewDynamic();
            }
        });
    }

    /**
     * Every follow and cancel outcome ends only in a short toast; no other state is touched here.
     */
    private void handleFinished(int resourceId) {
        SharedApplication.makeShortToast(resourceId);
    }

    /**
     * The friend's resource screen gets a summary built from the detail plus the detail's resource
     * privacy item.
     */
    private void viewFriendResourceList() {
        FriendAppActivityParameter parameter = new FriendAppActivityParameter();
        parameter.userSummary = new UserSummary();
        parameter.userSummary.id = userDetail.id;
        parameter.userSummary.nickname = userDetail.nickname;
        parameter.userSummary.relation = userDetail.relation;
        parameter.userPrivacyItem = userDetail.resourceUserPrivacyItem;
        getActivityTransponder().startActivity(this, parameter,
                ActivityType.FriendApp);
    }

    /**
     * @param viewFriendType
     *            1: fan relation; 2: follower relation
     */
    private void viewFriendRelationList(Integer viewFriendType) {
        // Type 1 opens fans and type 2 opens followers; on the user's own page any other value
        // leaves friendType unset.
        if (isSelf) {
            MyFriendActivityParameter parameter = new MyFriendActivityParameter();
            if (viewFriendType == 1) { // fan
                parameter.friendType = 1;
            } else if (viewFriendType == 2) { // follower
                parameter.friendType = 2;
            }

            parameter.actionType = 2;

            getActivityTransponder().startActivity(this, parameter,
                    ActivityType.MyFriend);
        } else {
            FriendViewActivityParameter parameter = new FriendViewActivityParameter();
            parameter.userSummary = new UserSummary();
            parameter.userSummary.id = userDetail.id;
            parameter.userSummary.nickname = userDetail.nickname;
            parameter.userSummary.relation = userDetail.relation;
            parameter.viewFriendType = viewFriendType;
            getActivityTransponder().startActivity(this, parameter,
                    ActivityType.FriendView);
        }
    }

    private void viewFriendFavoriteList() {
        if (isSelf) {
            FavoriteAppActivityParameter parameter = new FavoriteAppActivityParameter();
            parameter.actionType = 2;
            getActivityTransponder().startActivity(this, parameter,
                    ActivityType.Favorite);
        } else {
            FriendFavoriteActivityParameter parameter = new FriendFavoriteActivityParameter();
            parameter.userSummary = new UserSummary();
            parameter.userSummary.id = userDetail.id;
            parameter.userSummary.nickname = userDetail.nickname;
            parameter.userSummary.relation = userDetail.relation;
            parameter.userPrivacyItem = userDetail.favoriteFolderUserPrivacyItem;
            getActivityTransponder().startActivity(this, parameter,
                    ActivityType.FriendFavorite);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login replays an action; isSelf is recomputed first because the
        // logged-in user may own this page, and follow or cancel get a null view in that case.
        if (resultCode == Activity.RESULT_OK) {
            LocalUser user = SharedApplication.getInstance().getLocalUser();
            isSelf = (user != null && user.id != null && user.id.equals(userId));

            if (requestCode == USER_LOGIN_REQUEST_CODE_FOLLOW_USER) {
                followUser(null);
            } else if (requestCode == USER_LOGIN_REQUEST_CODE_CANCEL_FOLLOW) {
                cancelFollow(null);
            } else if (requestCode == USER_LOGIN_REQUEST_CODE_VIEW_APP) {
                viewResourceList();
            } else if (requestCode == USER_LOGIN_REQUEST_CODE_VIEW_FOLLOWER) { // follower
                viewFriendRelationList(2);
            } else if (requestCode == USER_LOGIN_REQUEST_CODE_VIEW_FANS) {
                viewFriendRelationList(1);
            } else if (requestCode == USER_LOGIN_REQUEST_CODE_VIEW_FAVORITE) {
                viewFriendFavoriteList();
            }
        }
    }

    /**
     * Every resume after the first refreshes counts and relation, so changes made on screens
     * opened from here appear on return.
     */
    protected void onResume() {
        super.onResume();

        // skip the first call; refresh user detail when returning to this
        // activity
        if (initilized) {
            updateUserDetail();
        } else {
            initilized = true;
        }
    }

    protected void onDestroyUnsafe() {
        // A receiver exists only when checkParameter succeeded, so the null check avoids
        // unregistering one that was never registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        super.onDestroyUnsafe();
    }

    private void registerReceivers() {
        // The null check keeps the receiver from being registered twice.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if ("friend_relation_changed".equals(intent.getAction())) {
                        FriendRelationChangedParameter parameter = new FriendRelationChangedParameter();
                        parameter.parseIntentParameter(intent);

                        // A change is applied only when it concerns the shown user and differs
                        // from the current relation, then the list is rechecked against the new
                        // relation.
                        if (parameter.userId != null
                                && parameter.relation != null
                                && userDetail != null
                                && userDetail.id.equals(parameter.userId)
                                && !userDetail.relation.equals(parameter.relation)) {
                            userDetail.relation = parameter.relation;
                            viewDynamic();
                        }
                    } else if ("favorite_resource_changed".equals(intent.getAction())) {
                        // Favorite changes affect the count only on the user's own page and only
                        // after its detail has loaded.
                        if (userDetail != null && isSelf) {
                            FavoriteResourceChangedParameter parameter = new FavoriteResourceChangedParameter();
                            parameter.parseIntentParameter(intent);

                            if (parameter.operation != null) {
                                // Operation 2 adds one; any other non-null operation removes one
                                // but not below zero, so a count of 0 stays 0.
                                if (parameter.operation == 2) {
                                    userDetail.favoriteCount = NumberUtils.valueOf(userDetail.favoriteCount) + 1;
                                } else {
                                    userDetail.favoriteCount = NumberUtils.valueOf(userDetail.favoriteCount);

                                    if (userDetail.favoriteCount > 0) {
                                        userDetail.favoriteCount--;
                                    }
                                }

                                setText(headerViewHolder.favoriteStatisText, "" + userDetail.favoriteCount);
                            }
                        }
                    }

                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("friend_relation_changed");
            intentFilter.addAction("favorite_resource_changed");
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public void onBackPressed() {
        // if only this activity for every activity stack,
        // then go to the root home page
        if (fromNotification && SharedApplication.getInstance().onlyOneActivity()) {
            Intent intent = new Intent();
            intent.setClass(this,
                    getActivityTransponder().getActivityClass(ActivityType.LoadingMenu));
            // The loading menu is started before this activity finishes, so a page opened from a
            // notification doesn't close the app when it is the only activity.
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Plain holder for the header views, filled once by getHeaderViewHolder and passed to the bind
     * methods.
     */
    public class HeaderViewHolder {
        public TextView nicknameText;
        public ImageView genderImage;
        public TextView handleUserText;
        public ImageView avatarImage;
        public TextView areaText;
        public TextView signatureText;

        public LinearLayout clusterLayout;
        /**
         * Holds exactly three cluster text views, which is why setClusters caps the count at
         * three.
         */
        public TextView[] clusterTextArray;

        public View resourceStatisView;
        public View followerStatisView;
        public View fansStatisView;
        public View favoriteStatisView;

        public TextView resourceStatisText;
        public TextView followerStatisText;
        public TextView fansStatisText;
        public TextView favoriteStatisText;
    }
}
