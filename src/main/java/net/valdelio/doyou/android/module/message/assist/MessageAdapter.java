/*
 * Binds a list of Message records to rows and handles row and avatar clicks for MessageActivity.
 * Each row is drawn either as a system message, with a fixed icon, title and content, or as a
 * user-related message, with an avatar, a nickname and a composed reply or follow text; read
 * messages are grayed. In multi-select mode, clicks toggle each message's selectedStatus (1
 * selected, 2 unselected, null treated as unselected). Those clicks keep selectedCount, the delete
 * label and the activity's mask and select-all label in step. deleteSelectedItems removes the
 * selected messages from the list at once and from storage asynchronously. Outside that mode, a
 * click opens a screen chosen by message type and marks the message read.
 */
package net.valdelio.doyou.android.module.message.assist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.utility.OpenHelper;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.DynamicDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.Message;
import net.valdelio.doyou.android.data.auto.MyFriendActivityParameter;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.message.MessageActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class MessageAdapter extends ImagedListAdapter implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Held by reference and edited in place; a deletion removes entries from this list before they
     * are removed from storage.
     */
    private List<Message> messageList;
    private TextView deleteTextView;
    /**
     * Obtained by casting the constructor's context, so the adapter must be built with a
     * MessageActivity or the cast throws ClassCastException.
     */
    private MessageActivity messageActivity;
    
    private boolean multiSelectMode = false;
    /**
     * Set for the duration of deleteSelectedItems so that a nested call returns early.
     */
    private boolean deleting = false;
    /**
     * Mirrors how many messages have selectedStatus 1; every mutating method updates it by hand
     * rather than recounting.
     */
    private int selectedCount = 0;
    
    /**
     * Filled from resources on first use, then reused for every row that has no title of its own.
     */
    private String defaultTitle = null;
    private String replyDynamicDefaultContent = null;
    private String newFansDefaultContent = null;
    /**
     * Maps a dynamic type (1, 5, 6, 7 or 8) to the phrase shown before the resource name in reply
     * text; other types fall back to the dynamic's own content.
     */
    private HashMap<Integer,String> resourceRelatedMap;
    
    private String strDelete;
    
    public MessageAdapter(Context context,ListView listView,List<Message> messageList,TextView deleteTextView) {
        super(context,listView);
        
        this.messageList = messageList;
        this.deleteTextView = deleteTextView;
        
        this.messageActivity = (MessageActivity)context;
        
        resourceRelatedMap = new HashMap<Integer,String>(5);
        resourceRelatedMap.put(1, context.getString(R.string.using));
        resourceRelatedMap.put(5, context.getString(R.string.shared));
        resourceRelatedMap.put(6, context.getString(R.string.updated_resource));
        resourceRelatedMap.put(7, context.getString(R.string.added_resource));
        resourceRelatedMap.put(8, context.getString(R.string.removed_resource));
        
        strDelete = context.getString(R.string.delete);
    }
    
    public void setMultiSelectMode(boolean isMultiSelectMode){
        this.multiSelectMode = isMultiSelectMode;
        // Any mode change resets the count. Entering the mode only rewrites the delete label,
        // while leaving it turns every selected message (1) back to unselected (2) so the marks do
        // not carry into the next session.
        selectedCount = 0;
        if (isMultiSelectMode) {
            updateDeleteTextView();
        } else {
           for(Message message: messageList){
               if(message.selectedStatus != null && message.selectedStatus == 1){
                   message.selectedStatus = 2;
               }
           }
        }
        
        notifyDataSetChanged();
    }
    
    public void deleteSelectedItems(){
        if(!multiSelectMode || deleting){
            return;
        }
        
        deleting = true;
        
        // Walking backwards means remove(i) shifts only entries already visited. Example: with
        // five messages and indices 1 and 3 selected, index 3 is removed first, so index 1 still
        // points at the right message.
        final List<Long> deletedMessageIds = new ArrayList<Long>(4); 
        Message message;
        for(int i=messageList.size()-1;i>=0;i--){
            message = messageList.get(i);
            if(message.selectedStatus != null && message.selectedStatus == 1){
                message = messageList.remove(i);
                
                deletedMessageIds.add(message.id);
            }
        }
        
        // The list changes at once while the storage delete runs through
        // SharedApplication.postAsync; nothing is posted when no message was selected.
        if(deletedMessageIds.size() >0){
            SharedApplication.postAsync(new Runnable(){
                @Override
                public void run(){
                    OpenHelper.deleteMessages(deletedMessageIds);
                }
            });
        }
        
        // Everything selected has just been removed, so the count restarts at 0 and the label
        // loses its count suffix.
        selectedCount = 0;
        updateDeleteTextView();
        
        notifyDataSetChanged();
        
        deleting = false;
    }
    
    public void selectAllItems(){
        // Outside multi-select mode or on an empty list this does nothing and leaves the count
        // unchanged; deselectAllItems follows the same rule.
        if(!multiSelectMode || messageList.size() <= 0){
            return;
        }
        
        for(Message message: messageList){
            message.selectedStatus = 1;
        }
        
        selectedCount = messageList.size();
        
        updateDeleteTextView();
        
        notifyDataSetChanged();
    }
    
    public void deselectAllItems(){
        if(!multiSelectMode || messageList.size() <= 0){
            return;
        }
        
        for(Message message: messageList){
            message.selectedStatus = 2;
        }
        
        selectedCount = 0;
        
        updateDeleteTextView();
        
        notifyDataSetChanged();
    }
    
    public int getSelectedCount(){
        return selectedCount;
    }
    
    @Override
    public int getCountUnsafe() { 
        // The row count is the list size, so deletions shrink what the list shows once
        // notifyDataSetChanged runs.
        return messageList.size();
    }

    @Override
    public Object getItemUnsafe(int position) { 
        return messageList.get(position);
    }

    @Override
    public View getViewUnsafe(int position, View convertView, ViewGroup parent) { 
        ViewHolder holder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so a recycled
        // row must have every field rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_layout,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        } 
        
        Message message = messageList.get(position);
        if(multiSelectMode){
            showView(holder.selectImage);
            
            // Any non-null status other than 2 draws the pressed icon; null and 2 draw the normal
            // one.
            if(message.selectedStatus != null && message.selectedStatus != 2){
                holder.selectImage.setImageResource(R.drawable.icon_select_pressed);
            }else{
                holder.selectImage.setImageResource(R.drawable.icon_select_normal);
            }
        }else{
            hideView(holder.selectImage);
        }
        
        // Types 3 and 4 get the avatar layout; types 1 and 2, any other value and null get the
        // system layout.
        if(message.type != null){
            if(message.type == 1 ||
                    message.type == 2){
                
                processSystemMessageView(message, holder);
                
            }else if(message.type == 4){
                processRelatedUserMessageView(message,holder,position);
                
            }else if(message.type == 3){
                processRelatedUserMessageView(message,holder,position);
                
            } else {
                processSystemMessageView(message,holder);
            }
        }else{
            processSystemMessageView(message,holder);
        }
        
        // Only types 1 and 2 let the content wrap over several lines; every other row is cut to
        // one line.
        if((message.type != null 
                && (message.type == 1 
                || message.type == 2))){
            holder.contentText.setSingleLine(false);
        } else {
            holder.contentText.setSingleLine(true);
        }
        
        // Both null and 2 count as unread; unread rows are black and read rows light gray.
        boolean unread = (message.status == null || message.status == 2);
        if(unread){
            holder.titleText.setTextColor(Color.BLACK);
            holder.contentText.setTextColor(Color.BLACK);
            holder.createdTimeText.setTextColor(Color.BLACK);
        }else{
            holder.titleText.setTextColor(Color.LTGRAY);
            holder.contentText.setTextColor(Color.LTGRAY);
            holder.createdTimeText.setTextColor(Color.LTGRAY);
        }

        return convertView;
    }
    
    private void processRelatedUserMessageView(Message message,ViewHolder holder,int position){
        String avatarUrl = null;
        UserSummary relatedUser = message.relatedUser;
        // The title comes, in order, from the related user's nickname, then for type 4 from the
        // nickname of the dynamic's creator, and otherwise from a fixed placeholder name. The
        // avatar URL is taken only in the first case and stays null in the other two.
        if(relatedUser != null && relatedUser.nickname != null){
            avatarUrl = relatedUser.avatarUrl;
            setText(holder.titleText,relatedUser.nickname);
        }else if(message.type == 4
                && message.relatedDynamic != null
                && message.relatedDynamic.createUser != null
                && message.relatedDynamic.createUser.nickname != null){
            setText(holder.titleText,message.relatedDynamic.createUser.nickname);
        }else{
            setText(holder.titleText,"路人甲");
        } 
         
        if(message.type == 4){
            // Reply text may carry font markup, so it is rendered through Html.fromHtml; the
            // user-supplied parts are HTML-encoded when the text is built.
            String contentText = getReplyDynamicContentText(message);
            holder.contentText.setText(Html.fromHtml(contentText));
        }else{
            setText(holder.contentText,getNewFansContentText(message));
        } 
        
        if(message.createdTime != null){
            setText(holder.createdTimeText,TimeUtils.getTimeDescription(context,message.createdTime));
        }else{
            setText(holder.createdTimeText,"");
        }
        
        holder.iconImage.setBackgroundResource(R.drawable.default_avatar_72_bg);
        holder.iconImage.setOnClickListener(this);
        // The related user is stored under the icon's id as the tag key so onClick can read it
        // back. It may be null, which onClick ignores.
        holder.iconImage.setTag(holder.iconImage.getId(), relatedUser);
        
        // The image-loader key combines the message id with the row position.
        super.loadUserAvatar(getPoolImageLoader(),holder.iconImage,avatarUrl,NumberUtils.valueOf(message.id)+position,null);
    }
    
    private void processSystemMessageView(Message message,ViewHolder holder){
        // A recycled row may have been a user row, so the avatar background and click listener are
        // cleared here.
        holder.iconImage.setBackgroundDrawable(null);
        holder.iconImage.setImageResource(R.drawable.message_icon_system);
        holder.iconImage.setOnClickListener(null);
        
        setText(holder.titleText,getContentTitle(message));
         
        setText(holder.contentText,StrUtils.valueOf(message.content));
        
        if(message.createdTime != null){
            setText(holder.createdTimeText,TimeUtils.getTimeDescription(context,message.createdTime));
        }else{
            setText(holder.createdTimeText,"");
        }
    }
    
    private void updateDeleteTextView() {
        // Example: with selectedCount 3 the label becomes the delete string followed by "(3)";
        // with 0 no count is shown.
        StringBuilder content = new StringBuilder(strDelete);
        if (selectedCount > 0) {
            content.append("(").append(selectedCount).append(")");
        }
        setText(deleteTextView,content.toString());
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        Message message = messageList.get((int)id);
        if(multiSelectMode){
            // Toggling keeps selectedCount in step. The activity then shows the mask when nothing
            // is selected and offers "deselect all" only when every message is selected.
            if(message.selectedStatus != null && message.selectedStatus != 2){
                message.selectedStatus = 2;
                
                selectedCount--;
            }else{
                message.selectedStatus = 1;
                
                selectedCount++;
            }
            updateDeleteTextView();
            
            notifyDataSetChanged();
            
            if(selectedCount == 0){
                messageActivity.showDeleteMask();
            }else{
                messageActivity.hideDeleteMask();
            }
            
            if(selectedCount != getCountUnsafe()){
                messageActivity.showSelectAll();
            }else{
                messageActivity.showDeselectAll();
            }
        }else{
            if(message.type != null){
                if(message.type == 1){
                    // open webview
                    onSystemActivityItemClick(message);
                }else if(message.type == 2){
                    // download update
                    onVersionUpdateItemClick(message);
                }else if(message.type == 4){
                    // dynamic detail
                    onDynamicReplyItemClick(message);
                }else if(message.type == 3){
                    // new fans
                    onNewFansItemClick(message);
                }
            }
            
            // Outside multi-select mode, a message is marked read in storage and in memory only if
            // it has an id and is unread. The row is not redrawn here; MessageActivity.onResume
            // redraws it.
            if(message.id != null){
                if(message.status == null || message.status == 2){
                    OpenHelper.setMessageRead(message.id);
                    message.status = 1;
                }
            }
        }
    }
    
    private void onNewFansItemClick(Message message){
        
        // With a known related user, their home page opens with viewType 3; without one, the
        // friend list opens with actionType 2 and friendType 1.
        if(message.relatedUser != null && message.relatedUser.id != null){
            HomePageActivityParameter parameter = new HomePageActivityParameter();
            parameter.viewType = 3;
            parameter.userId = message.relatedUser.id;
            parameter.userSummary = message.relatedUser;
            
            Intent intent = new Intent();
            parameter.setIntentParameter(intent);
            getActivityTransponder().startActivity(context,intent, ActivityType.HomePage);
        }else{
            Intent intent = new Intent();
            MyFriendActivityParameter parameter = new MyFriendActivityParameter();
            parameter.actionType = 2;
            parameter.friendType = 1;
            parameter.setIntentParameter(intent);
            getActivityTransponder().startActivity(context,intent,ActivityType.MyFriend);
        }
        
    }
    
    private void onDynamicReplyItemClick(Message message){
        // No screen opens when the reply has no dynamic or the dynamic has no id.
        if(message.relatedDynamic == null || message.relatedDynamic.id == null){
            return;
        }
        
        Intent intent = new Intent();
        DynamicDetailActivityParameter parameter = new DynamicDetailActivityParameter();
        parameter.dynamic = message.relatedDynamic;
        parameter.showType = 1;
        parameter.setIntentParameter(intent);
        getActivityTransponder().startActivity(context,intent, ActivityType.DynamicDetail);
    }
    
    private void onSystemActivityItemClick(Message message){
        // Without a url no screen opens.
        if(message.url == null){
            return;
        }
        
        Intent intent = new Intent();
        WebviewActivityParameter parameter = new WebviewActivityParameter();
        parameter.url = message.url;
        parameter.setIntentParameter(intent);
        getActivityTransponder().startActivity(context,intent,ActivityType.Webview);
    }
    
    private void onVersionUpdateItemClick(Message message){
        Resource self;
        // Builds a Resource describing this app itself, using the message's url and a version code
        // one above the installed one (e.g. 41 becomes 42), and hands it to ResourceDownloader. A
        // message without a url does nothing.
        if(message.url != null){
            self = new Resource();
            self.downloadUrl = message.url;
            self.packageName = SharedApplication.getDoyouPackageName();
            self.name = SharedApplication.getDoyouOfficialName();
            self.versionCode = SharedApplication.getDoyouVersionCode() +1;
            
            ResourceDownloader.getInstance().download(SharedApplication.getInstance(), self);
        }
    }
    
    public String getDefaultTitle(){
        if(defaultTitle == null){
            defaultTitle = context.getString(R.string.message_title);
        }
        return defaultTitle;
    }
    
    private String getNewFansContentText(Message message){
        String contentText;
        // The message's own content wins; otherwise the cached follow phrase, loaded on first use,
        // is shown.
        if(message.content != null){
            contentText = message.content;
        }else{
            if(newFansDefaultContent == null){
                newFansDefaultContent = context.getString(R.string.followed_you);
            }
            contentText = newFansDefaultContent;
        }
        return contentText;
    }
    
    private String getReplyDynamicContentText(Message message){
        String contentText;
        // Non-null content is returned as it is. Otherwise the text is built from the related
        // dynamic of the replied dynamic, and a missing link anywhere in that chain falls back to
        // the generic reply string.
        if(message.content != null){
            contentText = message.content;
        }else{
            if(replyDynamicDefaultContent == null){
                replyDynamicDefaultContent = context.getString(R.string.reply_your_something);
            }
            
            if(message.relatedDynamic == null){
                contentText = context.getString(R.string.reply_your_dynamic);
            }else if(message.relatedDynamic.relatedDynamic == null 
                    || message.relatedDynamic.relatedDynamic.type == null){
                contentText = context.getString(R.string.reply_your_dynamic);
            }else{
                Dynamic relatedDynamic = message.relatedDynamic.relatedDynamic;
                Integer type = relatedDynamic.type;
                // For a mapped type the text is the default prefix, a quote, the type phrase and
                // the resource name in a colored font tag, then a closing quote. For example, type
                // 5 with resource name "A&B" puts "A&amp;B" inside the tag. An unmapped type
                // quotes the dynamic's content instead, with the resource name in front when there
                // is one.
                String typeDescription = resourceRelatedMap.get(type);
                if(typeDescription == null){
                    if(relatedDynamic.content != null){
                        StringBuilder sb = new StringBuilder();
                        sb.append(replyDynamicDefaultContent).append("\"");
                        if(relatedDynamic.relatedResource != null
                                && relatedDynamic.relatedResource.name != null){
                            sb.append("<font color='#74ad38'>").append(TextUtils.htmlEncode(relatedDynamic.relatedResource.name)).append("</font> ");
                        }
                        sb.append(TextUtils.htmlEncode(relatedDynamic.content)).append("\"");
                        contentText = sb.toString();
                    }else{
                        contentText = context.getString(R.string.reply_your_dynamic);
                    }
                }else{
                    ResourceSummary relatedResource = relatedDynamic.relatedResource;
                    if(relatedResource != null
                            && relatedResource.name != null){
                        contentText = new StringBuilder(replyDynamicDefaultContent)
                        .append("\"")
                        .append(typeDescription)
                        .append(" <font color='#74ad38'>").append(
                                TextUtils.htmlEncode(relatedResource.name)).append("</font>\"")
                        .toString();
                    }else{
                        contentText = context.getString(R.string.reply_your_dynamic);
                    }
                }
            }
        }
        return contentText;
    }
    
    private String getContentTitle(Message message){
        return (message.title != null)? message.title: getDefaultTitle();
    }

    @Override
    public void onClick(View v){
        int viewId = v.getId();
        // An avatar click opens the user's home page only outside multi-select mode, and only when
        // a user was tagged on the icon.
        if(viewId == R.id.image_icon){
            if(!multiSelectMode){
                UserSummary user = (UserSummary) v.getTag(viewId);
                if(user != null){
                    getActivityTransponder().startHomePageActivity(context,user);
                }
            }
        }
    }
    
    /**
     * Caches a row's child views so getViewUnsafe looks them up only once per inflated row.
     */
    public class ViewHolder {

        public ImageView iconImage;
        public TextView titleText;
        public TextView contentText;
        public TextView createdTimeText;
        public ImageView selectImage;
        public View messageLayout;

        public ViewHolder(View convertView) {
            iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
            titleText = (TextView) convertView.findViewById(R.id.text_title);
            contentText = (TextView) convertView.findViewById(R.id.text_content);
            createdTimeText = (TextView) convertView.findViewById(R.id.text_created_time);
            selectImage = (ImageView) convertView.findViewById(R.id.image_select);
            messageLayout = convertView.findViewById(R.id.message_layout);
        }
    }
}
