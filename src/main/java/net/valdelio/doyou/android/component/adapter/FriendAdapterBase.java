/*
 * Shared logic for friend list adapters: it owns the friendList and itemCount that subclasses
 * render and decides per user whether the action button shows follow, cancel, invite or nothing.
 * It also carries out those actions. Follow and cancel go through CommonUtils with a
 * ServiceRequester; on success they update the user's relation, post notifyDataSetChanged through
 * the application Handler and broadcast "friend_relation_changed" with the user id and new
 * relation. Invites either send an SMS or open a CommentPopupWindow whose send button validates
 * the text and then calls the SocialHandler for the chosen network. contactType matters only for
 * users whose relation is null.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.dialog.CommentPopupWindow;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.sns.SocialHandler;
import net.valdelio.doyou.android.component.utility.sns.SocialRequester;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.Cluster;
import net.valdelio.doyou.android.data.auto.FriendRelationChangedParameter;
import net.valdelio.doyou.android.data.auto.InviteLink;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public abstract class FriendAdapterBase extends ImagedListAdapter {
	
	public final static int CONTACT_TYPE_VIEW_FRIEND = 1;

	public final static int CONTACT_TYPE_INVITE_FRIEND = 2;
	
	/**
	 * Defaults to invite; the no-argument constructor leaves it at that.
	 */
	private int contactType = CONTACT_TYPE_INVITE_FRIEND;
	
	/**
	 * Kept equal to friendList.size() by the code that edits the list; removeItem decrements it.
	 */
	protected int itemCount = 0;
	
	protected LinkedList<UserRelation> friendList = new LinkedList<UserRelation>();
	
	public FriendAdapterBase () {
		
	}
	
	public FriendAdapterBase(Context context, ListView listView) {
		super(context, listView);
		
		contactType = CONTACT_TYPE_INVITE_FRIEND;
	}

	public FriendAdapterBase(Context context, ListView listView, int contactType) {
		super(context, listView);
		
		this.contactType = contactType;
	}
	
	/**
	 * Removes only the first entry with this id and reports whether one was found; the caller must
	 * refresh the view. A null id returns false. The loop is bounded by getCountUnsafe, so it
	 * relies on that value matching friendList's size.
	 */
	public boolean removeItem(Long userId) {
		if (userId != null) {
			UserRelation userRelation;
			for (int i =0 ; i< getCountUnsafe(); i++) {
				userRelation = friendList.get(i);
				if (userId.equals(userRelation.id)) {
					friendList.remove(i);
					itemCount--;
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Shows up to three cluster names in the holder's three fixed TextViews, hiding all of them
	 * first so slots this row does not use stay hidden on a recycled view. For example, five
	 * clusters show the first three, and one cluster shows only the first slot. With no clusters
	 * the signature takes their place, or both are hidden when the signature is empty.
	 */
	protected void handleUserCluster(FriendViewHolder holder, Cluster[] clusters, String sinature) {
		if (clusters != null && clusters.length > 0) {
			showView(holder.clusterLayout);
			hideView(holder.noClusterInfoText);
			
			TextView[] clusterTextArray = holder.clusterTextArray;
			
			ViewUtils.hideViews(clusterTextArray);
			
			int clusterCount = clusters.length;
			if (clusterCount > 3) {
				clusterCount = 3;
			}
			for (int i = 0; i < clusterCount; i++) {
				setText(clusterTextArray[i], clusters[i].name);
				showView(clusterTextArray[i]);
			}
		}
		else {
			hideView(holder.clusterLayout);
			if (StrUtils.notEmpty(sinature)){
				setText(holder.noClusterInfoText, sinature);
				showView(holder.noClusterInfoText);
			}
			else {
				hideView(holder.noClusterInfoText);
			}
		}
	}
	
	/**
	 * The view's id-keyed tag holds the user for the click listener, while the plain tag holds the
	 * computed button type.
	 */
	protected void handleFriendWithListener(TextView handleFriendText, UserSummary user, View.OnClickListener clickListener) {
		showView(handleFriendText);
		int handleFriendType = getHandleFriendType(user);

		if (handleFriendType == HANDLE_FRIEND_TYPE_FOLLOW) {
			showFollowButton(handleFriendText);
		}
		else if (handleFriendType == HANDLE_FRIEND_TYPE_CANCEL) {
			showCancelButton(handleFriendText);
		}
		else if (handleFriendType == HANDLE_FRIEND_TYPE_INVITE) {
			showInviteButton(handleFriendText);
		}
		else if (handleFriendType == HANDLE_FRIEND_TYPE_DISABLE) {
			hideView(handleFriendText);
		}
		else {
			hideView(handleFriendText);
		}
		
		handleFriendText.setTag(handleFriendText.getId(), user);
		handleFriendText.setOnClickListener(clickListener);
		handleFriendText.setTag(handleFriendType);
	}

	/**
	 * Matching the local user forces the disabled type by overwriting the user's relation.
	 * Relations 1 and 3 give cancel, 4 gives disabled, and any other non-null value gives follow.
	 * A null relation gives invite on an invite-type list and follow otherwise.
	 */
	private int getHandleFriendType(UserSummary user) {
		int type = HANDLE_FRIEND_TYPE_DISABLE;

		// relation 4 marks the local user himself
		LocalUser localUser = SharedApplication.getInstance().getLocalUser();
		if (localUser != null && localUser.id != null && user.id != null && localUser.id.equals(user.id)) {
			user.relation = 4;
		}
		
		Integer relation = user.relation;
		if (relation != null) {
			if (relation == 1 || relation == 3) {
				type = HANDLE_FRIEND_TYPE_CANCEL;
			}
			else if (relation == 2 || relation == 5) {
				type = HANDLE_FRIEND_TYPE_FOLLOW;
			}
			else if (relation != 4) {
				type = HANDLE_FRIEND_TYPE_FOLLOW;
			}
		}
		else {
			if (contactType == CONTACT_TYPE_INVITE_FRIEND) {
				type = HANDLE_FRIEND_TYPE_INVITE;
			}
			else {
				type = HANDLE_FRIEND_TYPE_FOLLOW;
			}
		}
		
		return type;
	}
	
	private void showCancelButton(TextView handleFriendText) {
		handleFriendText.setText(R.string.cancel);
		handleFriendText.setBackgroundResource(R.drawable.cancel_follow_button_bg);
	}

	private void showFollowButton(TextView handleFriendText) {
		handleFriendText.setText(R.string.focus);
		handleFriendText.setBackgroundResource(R.drawable.follow_user_button_bg);
	}
	
	private void showInviteButton(TextView handleFriendText) {
		handleFriendText.setText(R.string.invite);
		handleFriendText.setBackgroundResource(R.drawable.invite_button_bg);
	}
	
	/**
	 * The type is recomputed from the user's current relation; the invite and disabled types do
	 * nothing here.
	 */
	protected void handleFriend(View view, UserSummary user, Long selectedTypeResourceId) {
		int handleFriendType = getHandleFriendType(user);
		
		if (handleFriendType == HANDLE_FRIEND_TYPE_FOLLOW) {
			followUser(view, user);
		}
		else if (handleFriendType == HANDLE_FRIEND_TYPE_CANCEL){
			cancelFollow(view, user, selectedTypeResourceId);
		}
	}
	
	/**
	 * Button types returned by getHandleFriendType and stored in the button's plain tag.
	 */
	protected static final int HANDLE_FRIEND_TYPE_FOLLOW = 1;
	
	protected static final int HANDLE_FRIEND_TYPE_CANCEL = 2;
	
	protected static final int HANDLE_FRIEND_TYPE_INVITE = 3;
	
	protected static final int HANDLE_FRIEND_TYPE_DISABLE = 4;
	
	protected void followUser(View view, UserSummary user) {
		// Without both a relation and an id, nothing is requested and no toast appears.
		if (!checkParameter(user)) {
			return;
		}

		CommonUtils.followUser(context, view, user.relation, user.id, new ServiceRequester() {

			@Override
			public void onErrorUnsafe(String errorMessage) {
				handleFinished(R.string.tip_flow_failed);
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {

					handleFinished(R.string.tip_flow_success);
					
					// Trace: relation 2 becomes 3 and 5 becomes 1, both values that
					// getHandleFriendType maps to cancel, so the row then shows the cancel button.
					if (user.relation == 2) {
						user.relation = 3;
					}
					else if (user.relation == 5) {
						user.relation = 1;
					}

					// The refresh is posted through the application Handler instead of being
					// called inline from the request callback.
					Handler handler = SharedApplication.getInstance().getHandler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}

					});
					
					sendFriendRelationChangedBroadcast(user.id, user.relation);
				} else {
					handleFinished(R.string.tip_flow_failed);
				}
			}

		});

	}
	
	/**
	 * Receivers get the user id and relation packed into the intent by
	 * FriendRelationChangedParameter; nothing is sent when either is null.
	 */
	private void sendFriendRelationChangedBroadcast(Long userId, Integer relation) {
		if (userId != null && relation != null) {
			Intent intent = new Intent("friend_relation_changed");
			FriendRelationChangedParameter parameter = new FriendRelationChangedParameter();
			parameter.userId = userId;
			parameter.relation = relation;
			
			parameter.setIntentParameter(intent);
			
			SharedApplication.getInstance().sendBroadcast(intent);
		}
	}
	
	protected void cancelFollow(View view, UserSummary user, Long selectedTypeResourceId) {
		if (!checkParameter(user)) {
			return;
		}

		CommonUtils.cancelFollow(context, view, user.relation, user.id, new ServiceRequester() {

			@Override
			public void onTimeoutUnsafe() {
				handleFinished(R.string.tip_cancel_flow_failed);
			}

			@Override
			public void onErrorUnsafe(String errorMessage) {
				handleFinished(R.string.tip_cancel_flow_failed);
			}

			@Override
			public void onResultUnsafe(ResultEx resultEx) {
				if (resultEx.isSuccess()) {

					handleFinished(R.string.tip_cancel_flow_success);
					
					// Inverse of the follow trace: 1 becomes 5 and 3 becomes 2, both of which map
					// back to follow.
					if (user.relation == 1) {
						user.relation = 5;
					}
					else if (user.relation == 3) {
						user.relation = 2;
					}
					
					// On the follower and mutual lists the user's row is removed at once, before
					// the posted refresh runs.
					if (selectedTypeResourceId != null && (selectedTypeResourceId == R.string.my_follower || selectedTypeResourceId == R.string.follow_each_other)) {
						removeItem(user.id);
					}
					
					Handler handler = SharedApplication.getInstance().getHandler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}

					});
					
					sendFriendRelationChangedBroadcast(user.id, user.relation);
				} else {
					handleFinished(R.string.tip_cancel_flow_failed);
				}
			}

		});
	}

	private boolean checkParameter(UserSummary user) {
		return !(user.relation == null || user.id == null);

	}

	private void handleFinished(int resourceId) {
		SharedApplication.makeShortToast(resourceId);
	}
	
	/**
	 * A stored invite link with a download URL is used; otherwise a link is built from the default
	 * download URL string resource.
	 */
	protected void inviteFriend(Contact friend, Integer snsType) {
		
		InviteLink inviteLink = SocialPreferenceUtils.getInviteLink();
		if (inviteLink != null && inviteLink.downloadUrl != null) {
			showInvite(friend, snsType, inviteLink);
			return;
		}
		
		showDefaultInvite(friend, snsType);
	}
	
	private void showDefaultInvite(Contact friend, Integer snsType) {
		InviteLink inviteLink = new InviteLink();
		inviteLink.downloadUrl = context.getString(R.string.default_doyou_download_url);
		
		showInvite(friend, snsType, inviteLink);
	}

	/**
	 * Non-SMS invites open the dialog through the application Handler; the failure toast is
	 * reached only when inviteLink is null.
	 */
	private void showInvite(Contact friend, Integer snsType, InviteLink inviteLink) {
		// type 4 is a phone contact, invited by SMS
		if (snsType == 4) {
			CommonUtils.sendInviteSms(context, friend.phoneNumber);
		}
		else if (inviteLink != null) {
			Handler handler = SharedApplication.getInstance().getHandler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					showInviteDialog(friend, snsType, inviteLink);
				}

			});
		}
		else {
			SharedApplication.makeShortToast(R.string.tip_invent_failed);
		}
	}
	
	/**
	 * One popup is created lazily and reused, and each call replaces its send listener and
	 * prefilled content.
	 */
	private void showInviteDialog(Contact friend, Integer snsType, final InviteLink inviteLink) {
		if (popupWindow == null) {
			popupWindow = new CommentPopupWindow(context);
		}
		
		SendInviteClickListener sendInviteClickListener = new SendInviteClickListener(friend, snsType, inviteLink);
		popupWindow.setOnSendClickListener(sendInviteClickListener);
		
		final String content = getSocialHandler().processInviteContent(friend, snsType);
		popupWindow.setContent(content);
		
		popupWindow.show();
	}
	
	private CommentPopupWindow popupWindow;

	private class SendInviteClickListener implements View.OnClickListener {

		public SendInviteClickListener(Contact friend, Integer snsType, InviteLink inviteLink) {
			super();
			this.friend = friend;
			this.snsType = snsType;
			this.inviteLink = inviteLink;
		}

		private Contact friend;
		
		private Integer snsType;
		
		private InviteLink inviteLink;
		
		@Override
		public void onClick(View v) {
			// Checks run in order: the popup's time-interval rule, a non-empty comment, then the
			// per-network length limit from SocialHandler. Only when all three pass is the popup
			// dismissed and the invite sent.
			if(!popupWindow.isTimeIntervalValid()){
				SharedApplication.makeShortToast(R.string.time_interval_limit);
				return ;
			}
			
			final String content = popupWindow.getComment();
			if (StrUtils.isEmpty(content)) {
				SharedApplication.makeShortToast(R.string.write_something);
			} else {
				if (getSocialHandler().isInviteContentOutOfRange(content, snsType)) {
					SharedApplication.makeShortToast(R.string.tip_comment_too_much);
				}
				else {
					popupWindow.dismiss();
					SharedApplication.makeShortToast(R.string.invite_content_sended);
					doInivteFriend(friend, snsType, content, inviteLink);
				}
			}
		}

	}

	/**
	 * The single target account is the contact's uid.
	 */
	private void doInivteFriend(final Contact friend, final Integer snsType, final String content, final InviteLink inviteLink) {
		List<String> accountList = new ArrayList<String>(1);
		accountList.add(friend.uid);
		
		SocialRequester requester = new SocialRequester() {

			@Override
			public void onSuccess() {
				// On success the contact is marked invited, and the posted runnable records the
				// sent text and current time on the popup and refreshes the list.
				friend.invited = true;
				
				Handler handler = SharedApplication.getInstance().getHandler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						popupWindow.setLastContent(content);
						popupWindow.setLastTime(System.currentTimeMillis());
						notifyDataSetChanged();
					}

				});
				
				SharedApplication.makeShortToast(R.string.tip_invent_success);
			}

			@Override
			public void onFailed() {
				SharedApplication.makeShortToast(R.string.tip_invent_failed);
			}
			
		};
		
		// snsType 1, 2 and 3 each use a different SocialHandler invite call; only 3 omits the
		// download URL, and 2 first rewrites "@nickname" to "@name" in the text. Any other type
		// only shows the failure toast.
		if (snsType == 1) {
			getSocialHandler().inviteSinaWeiboFriend(content, accountList, inviteLink.downloadUrl, requester);
		}
		else if (snsType == 2) {
			getSocialHandler().inviteQQWeiboFriend(content.replace("@" + friend.nickname, "@" + friend.name), accountList, inviteLink.downloadUrl, requester);
		}
		else if (snsType == 3) {
			getSocialHandler().inviteRenrenFriend(content, accountList, requester);
		}
		else {
			SharedApplication.makeShortToast(R.string.tip_invent_failed);
		}
	}

	private SocialHandler socialHandler;
	
	/**
	 * Created on first use and reused afterwards.
	 */
	public SocialHandler getSocialHandler() {
		if (socialHandler == null) {
			socialHandler = new SocialHandler(context);
		}

		return socialHandler;
	}
}
