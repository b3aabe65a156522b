/*
 * Lists UserRelation entries for a contact screen, filling rows from the base class's friendList
 * and itemCount and routing avatar, action-button and row clicks. setContentList appends or
 * replaces the list, and setFriendRelationChanged applies a relation change for one user.
 * selectedTypeResourceId, set by the caller, decides whether such a change or a cancelled follow
 * drops the row instead of updating it.
 */
package net.valdelio.doyou.android.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.auto.UserRelation;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

public class FriendAdapter extends FriendAdapterBase implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String defaultNick = "";
	
	public FriendAdapter(Context context, PullRefreshListView listView, int contactType) {
		super(context, listView, contactType);
		
		defaultNick = context.getString(R.string.visitor);
	}

	/**
	 * A null list empties the adapter; otherwise clearList chooses between replacing and
	 * appending. itemCount is recomputed from the list size so getCountUnsafe stays in step with
	 * friendList.
	 */
	public void setContentList(List<UserRelation> friendList, boolean clearList) {
		if (friendList != null) {
			if (clearList) {
				this.friendList.clear();
			}
			
			this.friendList.addAll(friendList);
			
			itemCount = this.friendList.size();
		}
		else {
			this.friendList.clear();
			
			itemCount = 0;
		}

		notifyDataSetChanged();
	}

	public void clear() {
		friendList.clear();
		
		itemCount = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * On the follower and mutual lists, any new relation other than 1 or 3 removes the user's row,
	 * and the view refreshes only if a row was found. Elsewhere only the first matching entry is
	 * updated, with a refresh only when its relation actually differs.
	 */
	public void setFriendRelationChanged(Long userId, Integer relation) {
		if (userId == null || relation == null) {
			return;
		}
		
		if (selectedTypeResourceId != null && (selectedTypeResourceId == R.string.my_follower || selectedTypeResourceId == R.string.follow_each_other) 
				&& relation != 3 && relation != 1) {
			if (removeItem(userId)) {
				notifyDataSetChanged();
			}
			
			return;
		}
		
		for (UserRelation friend : friendList) {
			if (userId.equals(friend.id)) {
				if (!relation.equals(friend.relation)) {
					friend.relation = relation;
					notifyDataSetChanged();
				}
				
				break;
			}
		}
	}
	
	@Override
	public int getCountUnsafe() {
		return itemCount;

	}

	@Override
	public Object getItemUnsafe(int position) {
		return friendList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		
		if (convertView != null) {
			holder = (FriendViewHolder)convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_user_list_item, null);
			holder = new FriendViewHolder(convertView);
			
			convertView.setTag(holder);
		}
		
		UserRelation user = friendList.get(position);
		// An empty or missing nickname falls back to the visitor string read once in the
		// constructor.
		if (StrUtils.notEmpty(user.nickname)) {
			setText(holder.nicknameText, user.nickname);
		}
		else {
			setText(holder.nicknameText, defaultNick);
		}
		
		CommonUtils.setGenderView(holder.genderImage, user.gender);
		
		handleUserCluster(holder, user.clusters, user.signature);
		
		// The row position, converted to a long, is passed with the avatar URL and auth type to
		// the base class's image loading.
		loadUserAvatar(getPoolImageLoader(), holder.avatarImage, user.avatarUrl, Long.parseLong("" + position), user.authType);
		
		// The user is stored with the avatar view's own id as tag key, which onClick reads back
		// with v.getTag(v.getId()).
		holder.avatarImage.setTag(holder.avatarImage.getId(), user);
		holder.avatarImage.setOnClickListener(this);
		
		// The base class sets the button's label, background, user tag and this adapter as
		// listener.
		handleFriendWithListener(holder.handleFriendText, user, this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both clickable views carry their user under their own view id, so the id both selects
		// the branch and serves as the tag key.
		if (id == R.id.image_avatar) {
			UserRelation user = (UserRelation) v.getTag(id);
			if (user != null) {
				getActivityTransponder().startHomePageActivity(context, user);
			}
		}
		else if(id == R.id.text_handle_friend) {
			final UserRelation user = (UserRelation) v.getTag(id);
			if (user != null) {
				handleFriend(v, user, getSelectedTypeResourceId());
			}
		}
	}

	public Long getSelectedTypeResourceId() {
		return selectedTypeResourceId;
	}

	public void setSelectedTypeResourceId(Long selectedTypeResourceId) {
		this.selectedTypeResourceId = selectedTypeResourceId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The long id reported by the ListView is cast back to an index into friendList.
		UserRelation user = friendList.get((int)id);
		if(user != null && user.id != null){
			getActivityTransponder().startHomePageActivity(context, user);
		}
	}

	private Long selectedTypeResourceId;
}
