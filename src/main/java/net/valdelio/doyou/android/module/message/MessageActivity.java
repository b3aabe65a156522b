/*
 * Shows the stored messages in a pull-refresh list and lets the user switch into a multi-select
 * mode to delete them. onCreateUnsafe builds the views, loads the data and registers a receiver.
 * Each "message_update" broadcast reloads the list through initData, which builds a fresh
 * MessageAdapter from OpenHelper and carries the current multiSelectMode into it. While items are
 * toggled, the adapter calls back into showDeleteMask, hideDeleteMask, showSelectAll and
 * showDeselectAll. The activity's top-right button flips between showNormalView and
 * showDeleteView, and when actionType is 2 the left button and the back key go to showLoadingMenu.
 */
package net.valdelio.doyou.android.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.valdelio.doyou.android.component.activity.SharedDetailActivity;
import net.valdelio.doyou.android.component.utility.MessageNotification;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.data.auto.MessageActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.message.assist.MessageAdapter;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.ViewUtils;

public class MessageActivity extends SharedDetailActivity implements View.OnClickListener { 
    
    private PullRefreshListView listView;
    private MessageAdapter adapter;
    
    /**
     * Read from the launching intent in initView; a value of 2 makes the left banner image and the
     * back key go to showLoadingMenu instead of the default back behavior.
     */
    private Integer actionType;
    
    /**
     * Kept so onDestroyUnsafe can unregister the same instance that registerMessageReceiver
     * registered.
     */
    private BroadcastReceiver broadcastReceiver;
    
    private View deleteLayout;
    private TextView deleteTextView;
    private View selectAllView;
    private TextView selectTextView; 
    private View deleteMaskView;
    
    /**
     * Held here as well as in the adapter because initData replaces the adapter on every reload
     * and must pass the current mode on to the new one.
     */
    private boolean multiSelectMode = false;
    
    @Override
    public void onCreateUnsafe(Bundle savedInstanceState) { 
        super.onCreateUnsafe(savedInstanceState);
        
        setContentView(R.layout.activity_message);
           
        initView();
        
        initData();
        
        registerMessageReceiver();
    }
    
    private void registerMessageReceiver(){
        broadcastReceiver = new BroadcastReceiver(){
            
            @Override
            public void onReceive(Context context,Intent intent){
                String action = intent.getAction();
                // An update re-reads the whole list and builds a fresh adapter, and the message
                // notification is cancelled again since this screen already shows the new
                // messages.
                if("message_update".equals(action)){
                    initData();
                    
                    MessageNotification.cancel();
                }
            }
        };
        this.registerReceiver(broadcastReceiver,new IntentFilter("message_update"));
    }
    
    private void initView() { 
        hideImageMiddle();
        
        initTopBanner(R.string.system_message);
        
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        listView.initLoadingView();
        
        deleteLayout = findViewById(R.id.layout_delete);
        deleteTextView = (TextView) deleteLayout.findViewById(R.id.text_delete_all);
        deleteTextView.setOnClickListener(this);
        
        selectAllView = deleteLayout.findViewById(R.id.select_all_layout);
        selectAllView.setOnClickListener(this);
        selectTextView = (TextView) selectAllView.findViewById(R.id.text_select_all);
        
        deleteMaskView = findViewById(R.id.layout_delete_mask);
        deleteMaskView.setOnClickListener(this);
        
        MessageActivityParameter activityParameter = new MessageActivityParameter();
        activityParameter.parseIntentParameter(getIntent());
        actionType = activityParameter.actionType; 
        // This activity becomes the left image's click listener only for actionType 2; onClick
        // then sends that click to showLoadingMenu.
        if(actionType != null && actionType.intValue() == 2){
            getImageLeft().setOnClickListener(this);
        }
        
        // Opening the screen clears any pending message notification, and below it broadcasts
        // "message_read" to any registered receivers.
        MessageNotification.cancel();
        
        getImageRight().setImageResource(R.drawable.topmenu_delete);
        getImageRight().setOnClickListener(this);
        
        sendBroadcast(new Intent("message_read"));
    }
    
    private void initData() { 
        // The work is posted to the activity's handler rather than run inline. Each run replaces
        // the adapter, so the list and its item-click listener are both bound again to the new
        // instance.
        getHandler().post(new Runnable(){
            @Override
            public void run(){
                List<Message> messageList = OpenHelper.getMessageList();
                // deleteTextView is passed in so the adapter can rewrite its label with the
                // selected count.
                adapter = new MessageAdapter(MessageActivity.this,listView,messageList,deleteTextView);
                
                adapter.setMultiSelectMode(multiSelectMode);
                
                // A fresh adapter starts with nothing selected, so in multi-select mode the delete
                // mask is shown and the toggle reads "select all" to match.
                if(multiSelectMode){
                    showDeleteMask();
                    
                    showSelectAll();
                }
                
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                
                listView.loadFinished();
                
                // With no messages the empty-state tips are shown and the right button is hidden,
                // since there is nothing to select or delete.
                if(adapter.getCountUnsafe() == 0){
                    showContentTips(R.drawable.tips_content,R.string.tips_no_message);
                    
                    hideImageRight();
                }else{
                    showView(listView);
                    
                    hideContentTips();
                    
                    showImageRight();
                }
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.image_right) {
            if (multiSelectMode) {
                showNormalView();
            } else {
                showDeleteView();
            }
        } else if(viewId == R.id.image_left){
            if(actionType != null && (actionType.intValue() == 2)){
                showLoadingMenu();
            }
        } else if (viewId == R.id.text_delete_all) { 
            if (adapter != null) {
                adapter.deleteSelectedItems();

                if (adapter.getCountUnsafe() == 0) {
                    hideView(listView);
                    
                    showContentTips(R.drawable.tips_content,R.string.tips_no_message);
                    
                    showNormalView();
                } else {
                    showView(listView);
                    
                    hideContentTips();
                    
                    showDeleteView();
                }
            }
        } else if (viewId == R.id.select_all_layout) {
            if (adapter != null) {
                // If any item is left unselected, all are selected and the label switches to
                // "deselect all"; only when every item is already selected are they cleared.
                // Example: 3 messages with 2 selected leads to all 3 selected.
                if(adapter.getSelectedCount() != adapter.getCountUnsafe()){
                    showDeselectAll();
                    
                    adapter.selectAllItems();
                }else{
                    showSelectAll();
                    
                    adapter.deselectAllItems();
                }
            }
        }
    }
    
    public void showDeselectAll(){
        selectTextView.setText(R.string.deselect_all);
    }
    
    public void showSelectAll(){
        selectTextView.setText(R.string.select_all);
    }
    
    public void showDeleteMask(){
        ViewUtils.showView(deleteMaskView);
    }
    
    public void hideDeleteMask(){
        ViewUtils.hideView(deleteMaskView);
    }
    
    /**
     * When SharedApplication reports only one activity, the activities below are cleared and
     * LoadingMenu is started before this one finishes; otherwise this activity just finishes.
     */
    private void showLoadingMenu(){
        if(SharedApplication.getInstance().onlyOneActivity()){
            SharedApplication.getInstance().clearBottomActivities();

            getActivityTransponder().startActivity(MessageActivity.this, ActivityType.LoadingMenu);
        }
        
        finish();
        
    }
    
    public void showNormalView() { 
        // Leaving the mode makes the adapter turn every selected mark back to unselected. The
        // right button stays hidden if the list is empty.
        multiSelectMode = false;
        
        if (adapter != null) {
            adapter.setMultiSelectMode(false);
        }

        hideView(deleteLayout);

        showView(getImageLeft());

        // Padding goes back to zero here and is set to 20 in showDeleteView, where the left image
        // is hidden.
        getTextTitle().setPadding(0, 0, 0, 0);
        
        setRightImageDrawable(R.drawable.topmenu_delete);
        
        hideDeleteMask();
        
        if(adapter.getCountUnsafe() == 0){
            hideImageRight();
        }else{
            showImageRight();
        }
    } 
    
    public void showDeleteView() {  
        multiSelectMode = true;
        
        if (adapter != null) {
            adapter.setMultiSelectMode(true);
        }

        showView(deleteLayout);

        hideView(getImageLeft());

        getTextTitle().setPadding(20, 0, 0, 0);
        
        setRightImageDrawable(R.drawable.topmenu_cancel);
        
        // The mask is shown while nothing is selected and hidden once at least one item is.
        if(adapter.getSelectedCount() == 0){
            showDeleteMask();
        }else{
            hideDeleteMask();
        }
    }
    
    @Override
    public void onBackPressed(){
        // In multi-select mode, back leaves the mode instead of closing the screen, unless the
        // list is empty.
        if (multiSelectMode) {
            if(adapter.getCountUnsafe() == 0){
                // back to LoadingMenu
                showLoadingMenu();
            }else{
                showNormalView();
            }
        } else if(actionType != null && (actionType.intValue() == 2)){
            // back to LoadingMenu
            showLoadingMenu();
        }else{
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroyUnsafe(){
        super.onDestroyUnsafe();
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver); 
        }
        
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // onItemClick marks a message read without notifying the adapter, so redrawing here on
        // return updates its text colors; an empty adapter is skipped.
        if(adapter != null && adapter.getCountUnsafe() >0){
            adapter.notifyDataSetChanged();
        }
    } 
}
