/*
 * Lists the device's filtered contacts once the phonebook feature is enabled in the state
 * preferences; otherwise it shows a guide whose enable text starts the same flow. readPhonebook,
 * posted to the activity handler, wraps the contacts in an SnsUserList for a GroupContactAdapter.
 * For a non-empty list it also asks MatchFriendHelper to match them, and the callback shows a tip
 * with the matched count that scrolls to the first match when tapped. The enabled flag is stored
 * once any contact list is read, so later visits go straight to the list.
 */
package net.valdelio.doyou.android.module.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.DeviceUtils;

public class PhonebookImportActivity extends SharedDetailActivity implements View.OnClickListener {

    /**
     * listView and adapter are assigned only in showListView, so it must run before readPhonebook.
     */
    private PullRefreshListView listView;
    private GroupContactAdapter adapter;
    private TextView matchedFriendText;

    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) {
        super.onCreateUnsafe(savedInstanceState);
        setContentView(R.layout.activity_friend_phonebook);
        initTopBanner(R.string.phonebook_import);
        initView();
    }

    private void initView() {
        // Once enabled, the guide is skipped and contacts are read right away.
        if (StatePreferenceUtils.isPhonebookEnabled()) {
            showListView();
            readPhonebook();
        } else {
            showGuideView();
        }

        hideImageMiddle();
        hideImageRight();
    }

    private void showListView() {
        View guideView = findViewById(R.id.layout_enable_phonebook_guide);
        hideView(guideView);

        listView = (PullRefreshListView) findViewById(R.id.list_view);
        // The loading view stays until readPhonebook calls loadFinished, on every path.
        listView.initLoadingView();
        listView.setBottomShadowEnable(true);
        showView(listView);
        adapter = new GroupContactAdapter(this, listView, 4);
        listView.setAdapter(adapter);
        matchedFriendText = (TextView) findViewById(R.id.text_tips_content);

        CommonUtils.initInviteLink(this);
    }

    private void showGuideView() {
        View guideView = findViewById(R.id.layout_enable_phonebook_guide);
        TextView enableText = (TextView) guideView.findViewById(R.id.text_enable_phonebook);
        // Only wires the enable link; tapping it runs the same steps as the enabled path.
        enableText.setOnClickListener(this);
    }

    private void readPhonebook() {
        // Handler.post defers the contact read until after the current message, so onCreateUnsafe
        // finishes first.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                List<Contact> list = DeviceUtils.getFilteredContacts(getApplicationContext());
                // A null contact list leaves the adapter empty and does not store the enabled
                // flag.
                if (list != null) {
                    SnsUserList resultList = new SnsUserList();
                    resultList.friendList = (list);
                    adapter.setContentList(resultList);
                    if (list.isEmpty()) {
                        hideView(listView);
                        listView.hideBottomShadow();
                    } else {
                        showView(listView);
                        listView.showBottomShadow();
                        MatchFriendHelper.matchFriends(getApplicationContext(), getHandler(),
                                4, list, adapter,
                                new MatchFriendHelper.MatchFriendCallback() {

                                    @Override
                                    public void update(int count, final int firstIndex) {
                                        // A count of zero hides the tip, for example when an
                                        // update reports no matches.
                                        if (count > 0) {
                                            showView(matchedFriendText);
                                            String text = CommonUtils.getMatchedFriendTipsContent(
                                                    getApplicationContext(), count);
                                            matchedFriendText.setText(text);
                                            matchedFriendText.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // firstIndex comes from the match callback; tapping
                                                    // jumps to that row and dismisses the tip.
                                                    listView.setSelection(firstIndex);
                                                    hideView(matchedFriendText);
                                                }
                                            });
                                        } else {
                                            hideView(matchedFriendText);
                                        }
                                    }
                                });

                    }
                    // Stored for an empty list too, since only a null result skips it.
                    StatePreferenceUtils.setPhonebookEnabled();

                } else {
                    listView.hideBottomShadow();
                }
                // Ends the loading state whether or not contacts were found.
                listView.loadFinished();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Does not store the enabled flag itself; readPhonebook does that once contacts are read.
        if (id == R.id.text_enable_phonebook) {
            showListView();
            readPhonebook();
        }
    }
}
