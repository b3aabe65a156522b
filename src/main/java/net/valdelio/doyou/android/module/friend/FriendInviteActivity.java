/*
 * Shows a user's contacts from one of three social networks, with paging, and lets the user invite
 * up to five of them at once. The start-up sequence picks the network from the intent, builds the
 * views, binds the adapter, and then either loads the first page or starts authorization, which
 * comes back through onActivityResult. Every network request ends in loadFinished or loadFailed,
 * which post to the handler, and the parsed page is kept in snsUserList for later paging clicks. A
 * toggle between single-select and multi-select mode decides what a list click does. In
 * multi-select mode, selected contacts are tracked in selectedFriendList and mirrored into the
 * invite text until sendMultiInvite sends them.
 */
package net.valdelio.doyou.android.module.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.SocialService;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenSns;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SNS;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboSns;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.SnsCacheUtils;
import net.valdelio.doyou.android.component.utility.sns.SocialRequester;
import net.valdelio.doyou.android.component.view.FilterMenu;
import net.valdelio.doyou.android.component.view.SharedListView;
import net.valdelio.doyou.android.component.view.SideBar;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.data.auto.FriendInviteActivityParameter;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.service.RequestListener;
import net.valdelio.doyou.android.utility.L;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;
import net.valdelio.doyou.android.utility.safe.SafeRunnable;

public class FriendInviteActivity extends SharedDetailActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Number of contacts asked for per request; types 1 and 2 also step their previous-page cursor
     * back by this amount.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Upper limit on contacts selected for one multi-invite, enforced in onItemClick.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 5;

    private SharedListView listView;
    private SideBar indexBar;
    private TextView dialogText;
    private LinearLayout layoutPager;
    private View layoutInvite;
    private EditText editText;
    private TextView matchedFriendText;
    private TextView noticeText;
    private TextView cancelText;
    private TextView sendText;
    private GroupContactAdapter adapter;
    private SNS sns;
    private int snsType;
    private RenrenAuth renrenAuth;
    private SinaWeiboAuth sinaWeiboAuth;
    private QQWeiboAuth qqWeiboAuth;
    private View loadingView;
    /**
     * True while the invite panel is shown and list clicks toggle selection instead of opening a
     * home page.
     */
    private boolean multiInviteMode = false;
    /**
     * The most recently loaded page; each successful load replaces it, and the paging buttons read
     * its cursors.
     */
    private SnsUserList snsUserList;
    /**
     * Created lazily by getSelectedFriendList; holds the contacts selected in the current
     * multi-invite session.
     */
    private LinkedList<Contact> selectedFriendList;
    /**
     * Set when an invite is sent and cleared in either requester callback, so a second send is
     * refused until the first one answers.
     */
    private boolean inviting = false;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        // The order of these calls matters: initView and initAuth both use sns and snsType,
        // initData needs the list view and index bar from initView, and initAuth may start a load
        // that fills the adapter.
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_friend_import);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initSns();
        initView();
        initData();
        initAuth();
    }

    // snsType: 1 = Sina Weibo, 2 = QQ Weibo, 3 = Renren
    private void initSns() {
        FriendInviteActivityParameter parameter = new FriendInviteActivityParameter();
        parameter.parseIntentParameter(getIntent());
        snsType = parameter.snsType;
        // For any other value, sns is left null and only an error is logged.
        if (snsType == 1) {
            sns = new SinaWeiboSns();
        } else if (snsType == 2) {
            sns = new QQWeiboSns();
        } else if (snsType == 3) {
            sns = new RenrenSns();
        } else {
            L.e("A parameter 'sns_code'(int) is required in intent extras.");
        }
    }

    private void initView() {
        // Type 3 gets a plain top banner; the other types get a banner whose filter menu switches
        // between two list kinds.
        if (snsType == 3) { // No follower not fans when renren
            initTopBanner(sns.getHeaderTextResourceId());
        } else {
            initFilterMenuBanner(sns.getHeaderTextResourceId());
            initFilterMenu();
        }

        listView = (SharedListView) findViewById(R.id.list_view);
        listView.setBottomShadowEnable(true);
        loadingView = findViewById(R.id.loading_data_layout);

        addFootPager();

        matchedFriendText = (TextView) findViewById(R.id.text_tips_content);

        layoutInvite = findViewById(R.id.layout_invite);
        editText = (EditText) layoutInvite.findViewById(R.id.edit_comment);
        sendText = (TextView) layoutInvite.findViewById(R.id.text_send);
        cancelText = (TextView) layoutInvite.findViewById(R.id.text_cancel);
        noticeText = (TextView) layoutInvite.findViewById(R.id.text_comment_notice);
        setText(noticeText, getString(R.string.multi_invite_notice));
        showView(noticeText);
        sendText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        indexBar = (SideBar) findViewById(R.id.sidebar);
        initDialogText();

        getImageRight().setImageResource(R.drawable.topmenu_invite);
        getImageRight().setOnClickListener(this);

        hideImageMiddle();
    }

    private void initDialogText() {
        // The index letter is shown in its own window layered over the activity instead of inside
        // the layout, so it must be removed again in onDestroyUnsafe.
        dialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(dialogText, layoutParams);
    }

    private void addFootPager() {
        // The null check makes sure the footer is added only once; it stays hidden until update
        // finds a page cursor.
        if (layoutPager == null) {
            layoutPager = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_bottom_pager, null);
            listView.addFooterView(layoutPager);

            ImageView imageNextPage = (ImageView) layoutPager.findViewById(R.id.image_next);
            ImageView imagePreviousPage = (ImageView) layoutPager.findViewById(R.id.image_previous);

            ViewUtils.bindClickListenerOnViews(this, imageNextPage, imagePreviousPage);
            hideView(layoutPager);
        }
    }

    private void initData() {
        adapter = new GroupContactAdapter(this, listView, snsType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The side bar shows the current index letter in the overlay and scrolls the list to the
        // matching section.
        indexBar.setDialogTextView(dialogText);
        indexBar.setListView(listView);

        CommonUtils.initInviteLink(this);
    }

    private void initAuth() {
        // Type 3 requests are numbered pages starting at 1, while types 1 and 2 start from cursor
        // 0.
        if (sns.isAuthValild()) {
            if (snsType == 1) {
                sinaWeiboAuth = SocialPreferenceUtils.getSinaWeiboAuth();
                getSinaWeiboContactList(0);
            } else if (snsType == 2) {
                qqWeiboAuth = SocialPreferenceUtils.getQQWeiboAuth();
                getQQWeiboContactList(0);
            } else if (snsType == 3) {
                renrenAuth = SocialPreferenceUtils.getRenrenAuth();
                getRenrenContactList(1);
            }
        } else {
            // With no valid authorization, no list is loaded here; loading resumes in
            // onActivityResult when authorization succeeds.
            sns.authorize(this);
        }
    }

    private void initFilterMenu() {
        if (snsType == 3) { // No follower not fans when renren
            return;
        }

        final FilterMenu filterMenu = getFilterMenu();
        if (filterMenu != null) {
            filterMenu.setMenus(getLayoutInflater(), new int[]{R.string.my_follower, R.string.my_fans});
            // Choosing either menu entry reloads from the first cursor; getSinaWeiboContactList
            // and getQQWeiboContactList read the chosen entry back from the menu.
            filterMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (snsType == 1) {
                        getSinaWeiboContactList(0);
                    } else if (snsType == 2) {
                        getQQWeiboContactList(0);
                    }
                }
            });
        }
    }

    /**
     * The page argument is a page number that starts at 1, not an offset; the paging buttons pass
     * previousCursor and nextCursor straight in.
     */
    private void getRenrenContactList(final int page) {

        // A missing authorization record or token restarts authorization instead of sending a
        // request.
        if (renrenAuth == null) {
            L.e("renren not authorized.");
            sns.authorize(this);
            return;
        }

        final String accessToken = renrenAuth.accessToken;
        if (accessToken == null) {
            L.e("renren not authorized.", renrenAuth);
            sns.authorize(this);
            return;
        }

        SocialService.getRenrenFriendList(this, accessToken, PAGE_SIZE, page, new RequestListener() {

            @Override
            public void onTimeout() {
                loadFailed();
            }

            @Override
            public void onError(String message) {
                loadFailed();
            }

            @Override
            public void onComplete(String response) {
                // The parsed page is stored in the shared field before loadFinished reads it, and
                // it is cached under the cache identifier for this page size and page.
                snsUserList = RenrenUtils.toRenrenUserList(response, PAGE_SIZE, page);
                RenrenUtils.cacheRenrenFriends(snsUserList, SnsCacheUtils.getCacheIdentifier(), PAGE_SIZE, page);
                loadFinished();
            }
        });
    }

    /**
     * Dispatches by the filter menu entry now selected: my_follower loads the friend list and
     * my_fans loads the follower list. Any other selection loads nothing.
     */
    private void getSinaWeiboContactList(int cursor) {
        final int menuId = getFilterMenu().getSelectedMenu();
        if (menuId == R.string.my_follower) {
            getSinaWeiboFriendList(cursor);
        } else if (menuId == R.string.my_fans) {
            getSinaWeiboFollowerList(cursor);
        }
    }

    private void getSinaWeiboFriendList(final int cursor) {
        if (sinaWeiboAuth == null) {
            L.e("sina weibo not authorized.");
            sns.authorize(this);
            return;
        }

        final String accessToken = sinaWeiboAuth.accessToken;
        final String userId = sinaWeiboAuth.uid;
        // Both the token and the user id are needed: the id goes into the request and is also the
        // cache key.
        if (accessToken == null || userId == null) {
            L.e("sina weibo not authorized.", sinaWeiboAuth);
            sns.authorize(this);
            return;
        }

        SocialService.getSinaWeiboFriendList(this, userId, accessToken, PAGE_SIZE, cursor, new RequestListener() {

            @Override
            public void onTimeout() {
                loadFailed();
            }

            @Override
            public void onError(String message) {
                loadFailed();
            }

            @Override
            public void onComplete(String response) {
                snsUserList = SinaWeiboUtils.toSinaWeiboUserList(response);
                // Friends and followers go into separate caches, keyed by user id, page size and
                // cursor.
                SinaWeiboUtils.cacheSinaWeiboFriends(snsUserList, userId, PAGE_SIZE, cursor);
                loadFinished();
            }
        });
    }

    private void getSinaWeiboFollowerList(final int cursor) {
        if (sinaWeiboAuth == null) {
            L.e("sina weibo not authorized.");
            sns.authorize(this);
            return;
        }

        final String accessToken = sinaWeiboAuth.accessToken;
        final String userId = sinaWeiboAuth.uid;
        if (accessToken == null || userId == null) {
            L.e("sina weibo not authorized.", sinaWeiboAuth);
            sns.authorize(this);
            return;
        }

        SocialService.getSinaWeiboFollowerList(this, userId, accessToken, PAGE_SIZE, cursor, new RequestListener() {

            @Override
            public void onTimeout() {
                loadFailed();
            }

            @Override
            public void onError(String message) {
                loadFailed();
            }

            @Override
            public void onComplete(String response) {
                snsUserList = SinaWeiboUtils.toSinaWeiboUserList(response);
                // Same as the friend path, but the parsed page goes into the follower cache.
                SinaWeiboUtils.cacheSinaWeiboFollowers(snsUserList, userId, PAGE_SIZE, cursor);
                loadFinished();
            }
        });
    }

    /**
     * Same dispatch by the selected filter entry as the type 1 path, for type 2.
     */
    private void getQQWeiboContactList(int cursor) {
        final int menuId = getFilterMenu().getSelectedMenu();
        if (menuId == R.string.my_follower) {
            getQQWeiboFriendList(cursor);
        } else if (menuId == R.string.my_fans) {
            getQQWeiboFollowerList(cursor);
        }
    }

    private void getQQWeiboFriendList(final int cursor) {
        if (qqWeiboAuth == null) {
            L.e("QQ weibo not authorized.");
            sns.authorize(this);
            return;
        }

        final String accessToken = qqWeiboAuth.accessToken;
        final String openId = qqWeiboAuth.openId;
        final String openKey = qqWeiboAuth.openKey;
        // The open key must be present even though only the token and open id are passed to the
        // request.
        if (accessToken == null || openId == null || openKey == null) {
            L.e("QQ weibo not authorized.", qqWeiboAuth);
            sns.authorize(this);
            return;
        }

        SocialService.getQQWeiboFriendList(this, accessToken, openId, PAGE_SIZE, cursor, new RequestListener() {

            @Override
            public void onTimeout() {
                loadFailed();
            }

            @Override
            public void onError(String message) {
                loadFailed();
            }

            @Override
            public void onComplete(String response) {
                snsUserList = QQWeiboUtils.toQQWeiboUserList(response, PAGE_SIZE, cursor);
                // The cache key is the authorized account's name, read when the response arrives.
                QQWeiboUtils.cacheQQWeiboFriends(snsUserList, qqWeiboAuth.name, PAGE_SIZE, cursor);
                loadFinished();
            }
        });
    }

    private void getQQWeiboFollowerList(final int cursor) {
        if (qqWeiboAuth == null) {
            L.e("QQ weibo not authorized.");
            sns.authorize(this);
            return;
        }

        final String accessToken = qqWeiboAuth.accessToken;
        final String openId = qqWeiboAuth.openId;
        final String openKey = qqWeiboAuth.openKey;
        if (accessToken == null || openId == null || openKey == null) {
            L.e("QQ weibo not authorized.", qqWeiboAuth);
            sns.authorize(this);
            return;
        }

        SocialService.getQQWeiboFollowerList(this, accessToken, openId, PAGE_SIZE, cursor, new RequestListener() {

            @Override
            public void onTimeout() {
                loadFailed();
            }

            @Override
            public void onError(String message) {
                loadFailed();
            }

            @Override
            public void onComplete(String response) {
                snsUserList = QQWeiboUtils.toQQWeiboUserList(response, PAGE_SIZE, cursor);
                // Same as the friend path, but the parsed page goes into the follower cache, again
                // keyed by account name.
                QQWeiboUtils.cacheQQWeiboFollowers(snsUserList, qqWeiboAuth.name, PAGE_SIZE, cursor);
                loadFinished();
            }
        });
    }

    /**
     * Posted to the handler so the view changes run on the handler's thread, not on the thread
     * that delivered the response.
     */
    private void loadFinished() {
        getHandler().post(new SafeRunnable() {

            @Override
            public void runUnsafe() {
                hideLoadingView();
                // An invalid or missing page leaves the list as it was; only the loading view is
                // hidden.
                if (SnsUserList.isValid(snsUserList)) {
                    update();
                    // After the list is shown, the loaded contacts are matched against known
                    // users, and the callback reports how many matched and where the jump target
                    // is.
                    MatchFriendHelper.matchFriends(getApplicationContext(), getHandler(), snsType, snsUserList.friendList, adapter, new MatchFriendHelper.MatchFriendCallback() {
                        @Override
                        public void update(int matchedCount, final int matchedIndex) {
                            if (matchedCount > 0) {
                                showView(matchedFriendText);
                                final String tipsContent = CommonUtils.getMatchedFriendTipsContent(getApplicationContext(), matchedCount);
                                matchedFriendText.setText(tipsContent);
                                matchedFriendText.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the tip scrolls to the list position the matcher
                                        // reported and then hides the tip.
                                        listView.setSelection(matchedIndex);
                                        hideView(matchedFriendText);
                                    }
                                });
                            } else {
                                hideView(matchedFriendText);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A timeout or error only removes the loading view; the previous page, if any, stays in the
     * list and in snsUserList.
     */
    private void loadFailed() {
        getHandler().post(new SafeRunnable() {

            @Override
            public void runUnsafe() {
                hideLoadingView();
            }
        });
    }

    protected void update() {
        adapter.setContentList(snsUserList);

        // With no contacts, the index bar is not attached and keeps whatever visibility it had
        // before.
        if (snsUserList.friendList == null || snsUserList.friendList.isEmpty()) {
            listView.hideBottomShadow();
        } else {
            indexBar.setSectionIndexer(adapter);
            indexBar.setVisibility(View.VISIBLE);
            listView.showBottomShadow();
        }

        // The pager is shown when either cursor is positive, so a single-page result hides it. For
        // example, previousCursor 0 and nextCursor 30 show it.
        if (snsUserList.previousCursor > 0 || snsUserList.nextCursor > 0) {
            showView(layoutPager);
        } else {
            hideView(layoutPager);
        }
        // Each new page starts scrolled to the top.
        listView.setSelection(0);
        listView.invalidate();
    }

    private void toSingleSelectMode() {
        // Does nothing outside multi-select mode. It hides the invite panel, shows the invite
        // button again and empties the selection list.
        if (multiInviteMode) {
            showImageRight();
            hideView(layoutInvite);
            multiInviteMode = false;
            if (selectedFriendList != null) {
                selectedFriendList.clear();
            }
            adapter.setMultiSelectMode(false);
        }
    }

    private void toMultiSelectMode() {
        // Multi-select starts only when the list has items, and it seeds the invite box with the
        // default invite text that mentions are later appended to.
        if (!multiInviteMode && adapter.getCountUnsafe() > 0) {
            hideImageRight();
            showView(layoutInvite);
            final String content = CommonUtils.getInviteContent(this);
            editText.setText(content);
            multiInviteMode = true;
            adapter.setMultiSelectMode(true);
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.image_right) {
            toMultiSelectMode();
        } else if (viewId == R.id.text_send) {
            sendMultiInvite();
        } else if (viewId == R.id.text_cancel) {
            toSingleSelectMode();
        } else if (viewId == R.id.image_previous) {
            // Type 3 cursors are page numbers and are passed on as they are; a previousCursor of 0
            // means there is no earlier page.
            if (snsType == 3) {
                if (snsUserList.previousCursor > 0) {
                    getRenrenContactList(snsUserList.previousCursor);
                } else {
                    SharedApplication.makeShortToast(R.string.already_first_page);
                }
            } else {
                // For types 1 and 2, the previous offset is previousCursor minus one page. For
                // example, previousCursor 60 requests cursor 30, while previousCursor 0 gives -30
                // and shows the first-page notice.
                final int previousCursor = snsUserList.previousCursor - PAGE_SIZE;
                if (previousCursor >= 0) {
                    if (snsType == 1) {
                        getSinaWeiboContactList(previousCursor);
                    } else if (snsType == 2) {
                        getQQWeiboContactList(previousCursor);
                    }
                } else {
                    SharedApplication.makeShortToast(R.string.already_first_page);
                }
            }
        } else if (viewId == R.id.image_next) {
            // The next cursor is used as it is for every type; zero or less means the last page
            // was reached.
            if (snsUserList.nextCursor > 0) {
                if (snsType == 1) {
                    getSinaWeiboContactList(snsUserList.nextCursor);
                } else if (snsType == 2) {
                    getQQWeiboContactList(snsUserList.nextCursor);
                } else if (snsType == 3) {
                    getRenrenContactList(snsUserList.nextCursor);
                }
            } else {
                SharedApplication.makeShortToast(R.string.already_last_page);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The network object decides whether this result completed authorization; on success the
        // saved authorization is read back and the first page is loaded as in initAuth.
        boolean isSuccess = sns.onActivityResult(requestCode, resultCode, data);
        if (isSuccess) {
            if (snsType == 1) {
                sinaWeiboAuth = SocialPreferenceUtils.getSinaWeiboAuth();
                getSinaWeiboContactList(0);
            } else if (snsType == 2) {
                qqWeiboAuth = SocialPreferenceUtils.getQQWeiboAuth();
                getQQWeiboContactList(0);
            } else if (snsType == 3) {
                renrenAuth = SocialPreferenceUtils.getRenrenAuth();
                getRenrenContactList(1);
            }
        } else {
            hideLoadingView();
            L.e("Authorizing failed.");
            // A failed authorization closes the screen, since there is nothing to list.
            finish();
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            hideView(loadingView);
            // Clearing the field makes later calls no-ops, so the loading view only covers the
            // first load and never reappears for paging.
            loadingView = null;
        }
    }

    @Override
    public void onDestroyUnsafe() {
        super.onDestroyUnsafe();
        sns.destroy();
        if (dialogText != null) {
            final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Removes the overlay window added in initDialogText so that it does not outlive the
            // activity.
            windowManager.removeView(dialogText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object clickedItem = adapter.getItemUnsafe(position);
        // Items that are not contacts are ignored.
        if (clickedItem != null && clickedItem instanceof Contact) {
            final Contact clickedFriend = (Contact) clickedItem;
            if (multiInviteMode) {
                // In multi-select mode, only contacts with no id can be toggled; contacts with an
                // id do nothing here.
                if (clickedFriend.id == null) { // not doyou friend
                    // Selecting is refused once the limit is reached, but deselecting is always
                    // allowed. For example, with 5 selected, a click on an unselected sixth gives
                    // 5 + 1 > 5 and shows the notice, while a click on one of the five removes it.
                    if (((getSelectedFriendList().size() + 1) > MAX_MULTI_SELECT_COUNT) && !clickedFriend.selected) {
                        SharedApplication.makeShortToast(R.string.multi_invite_notice);
                    } else {
                        clickedFriend.selected = !clickedFriend.selected;
                        if (clickedFriend.selected) {
                            getSelectedFriendList().add(clickedFriend);
                        } else {
                            getSelectedFriendList().remove(clickedFriend);
                        }
                        adapter.notifyDataSetChanged();
                        // Keeps the invite text in step with the selection change just made.
                        onMultiSelect(clickedFriend);
                    }
                }
            } else {
                // In single-select mode, only contacts with an id open a home page.
                if (clickedFriend.id != null) { // is doyou friend
                    getActivityTransponder().startHomePageActivity(this, clickedFriend);
                }
            }
        }
    }

    private LinkedList<Contact> getSelectedFriendList() {
        if (selectedFriendList == null) {
            selectedFriendList = new LinkedList<Contact>();
        }
        return selectedFriendList;
    }

    private void onMultiSelect(Contact clickedFriend) {
        // Only types 1 and 2 put mentions into the text; for type 3 the text is left unchanged.
        if (snsType == 1 || snsType == 2) {
            if (clickedFriend.selected) {
                appendInvite(clickedFriend.nickname);
            } else {
                removeInvite(clickedFriend.nickname);
            }
        }
    }

    private void appendInvite(String nickname) {
        if (StrUtils.notEmpty(nickname)) {
            final String content = editText.getText().toString() + " @" + nickname;
            editText.setText(content);
        }
    }

    private void removeInvite(String nickname) {
        String content = editText.getText().toString();
        // String.replace removes every occurrence of "@" plus the nickname but leaves the space
        // appendInvite put before it, so "Hi @Ann @Bo" becomes "Hi  @Bo" after removing Ann.
        content = content.replace("@" + nickname, "");
        editText.setText(content);
    }

    private void sendMultiInvite() {
        final String content = editText.getText().toString();
        if (StrUtils.isEmpty(content)) {
            SharedApplication.makeShortToast(R.string.write_something);
            return;
        }

        // A copy: toSingleSelectMode below empties the selection list before the invite is sent.
        final List<Contact> selectedFriendList = new ArrayList<Contact>(getSelectedFriendList());
        final int totalSelectedCount = selectedFriendList.size();
        if (totalSelectedCount == 0) {
            SharedApplication.makeShortToast(R.string.multi_invite_no_selected_friend);
        } else {
            // Only one invite request may be pending; a second send before the requester answers
            // just shows a notice.
            if (inviting) {
                SharedApplication.makeShortToast(R.string.time_interval_limit);
            } else {
                inviting = true;
                // The sent notice and the return to single-select mode happen before the result is
                // known; failure is reported later by its own notice.
                SharedApplication.makeShortToast(R.string.invite_content_sended);
                toSingleSelectMode();

                final List<String> accountList = new ArrayList<String>(totalSelectedCount);
                SocialRequester requester = new SocialRequester() {

                    @Override
                    public void onSuccess() {
                        inviting = false;
                        SharedApplication.makeShortToast(R.string.tip_operate_success);
                        // Marking contacts as invited is posted to the handler so the adapter is
                        // changed and refreshed on the handler's thread.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (Contact friend : selectedFriendList) {
                                    friend.invited = true;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // On failure, only the flag is reset; the contacts are not marked, and the
                        // selection made earlier is already gone.
                        inviting = false;
                        SharedApplication.makeShortToast(R.string.tip_invent_failed);
                    }
                };
                if (snsType == 1) {
                    // The account list holds each selected contact's uid, in selection order.
                    for (Contact friend : selectedFriendList) {
                        accountList.add(friend.uid);
                    }
                    adapter.getSocialHandler().inviteSinaWeiboFriend(content, accountList, CommonUtils
                            .getDoyouDownloadUrl(this), requester);
                } else if (snsType == 2) {
                    String replacedContent = content;
                    for (Contact friend : selectedFriendList) {
                        // The text shows nicknames, but this type's request is given names: the
                        // first "@nickname" for each contact is swapped for "@name". Quoting makes
                        // both sides literal, so a nickname like "a.b" only matches itself. For
                        // example, nickname "Bo" with name "bo_1" turns "Hi @Bo" into "Hi @bo_1".
                        replacedContent = replacedContent.replaceFirst(Pattern.quote("@" + friend.nickname),
                                Matcher.quoteReplacement("@" + friend.name));
                        accountList.add(friend.uid);
                    }
                    adapter.getSocialHandler().inviteQQWeiboFriend(replacedContent, accountList,
                            CommonUtils.getDoyouDownloadUrl(this), requester);
                } else if (snsType == 3) {
                    for (Contact friend : selectedFriendList) {
                        accountList.add(friend.uid);
                    }
                    // Unlike types 1 and 2, no download link is passed for type 3.
                    adapter.getSocialHandler().inviteRenrenFriend(content, accountList, requester);
                }
            }
        }
    }
}
