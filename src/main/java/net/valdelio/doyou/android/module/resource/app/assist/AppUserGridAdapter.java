/*
 * Adapts a grid of user avatars that always ends with a synthetic "more" cell. The first
 * setContentList builds the list and appends that cell. Later calls insert each new batch just
 * before it and advance lastUserId for the next page. The more cell's image carries gridId as its
 * tag and gets the externally set click listener; user cells clear both.
 */
package net.valdelio.doyou.android.module.resource.app.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.data.ImageTextViewHolder;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

public class AppUserGridAdapter extends ImagedListAdapter {
	
	/**
	 * Sentinel id that marks the synthetic "more" entry, matched with equals in getViewUnsafe.
	 */
	private static final Long MORE_USER_BUTTON_ID = -1L;
	
	private LinkedList<UserSummary> userList;
	/**
	 * Counts the users plus the more entry. It stays 0 until the first setContentList, so the grid
	 * is empty before then.
	 */
	private int userCount = 0;
	// 用于刷新的对象
	private GridView gridView;
	private Integer gridId;
	// more button's click listener
	private View.OnClickListener moreUserClickListener;
	// the lastUserId field for requesting more users after a request finished.
	public java.lang.Long lastUserId;

	public AppUserGridAdapter(Context context, GridView gridView, Integer gridId) {
		super(context, gridView);
		this.gridView = gridView;
		this.gridId = gridId;
	}
	
	public void setContentList(UserSummary[] userArray) {
		// A null userList marks the first load. Example: 3 users give userCount 4 and the list
		// [u1, u2, u3, more].
		if (userList == null) {
			userCount = userArray.length + 1; // for more button
			userList = new LinkedList<UserSummary>();
			for (UserSummary user : userArray) {
				userList.add(user);
			}
			if (userArray.length > 0) {
				lastUserId = userArray[userArray.length - 1].id;
			}
			
			// add more button
			UserSummary userMoreButton = new UserSummary();
			userMoreButton.id = MORE_USER_BUTTON_ID;
			userMoreButton.nickname = context.getString(R.string.more);
			userList.add(userMoreButton);
		} else {
			// Example: with userCount 4, two new users go to indexes 3 and 4, the more entry moves
			// to index 5, and userCount becomes 6.
			int next = userCount - 1; // just before the more button
			// make sure more button at the last
			for (UserSummary user : userArray) {
				userList.add(next++, user);
			}
			if (userArray.length > 0) {
				lastUserId = userArray[userArray.length - 1].id;
			}
			userCount += userArray.length;
		}
		
		// 刷新
		gridView.invalidateViews();
		notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return userCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		// Positions at or past userCount yield null instead of reaching into the list.
		return (userList != null && position < userCount) ? userList.get(position) : null;
	}
	
	public UserSummary getUser(int position) {
		return (userList != null && position < userCount) ? userList.get(position) : null;
	}

	@Override
	public long getItemIdUnsafe(int position) {
		return position;
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		ImageTextViewHolder holder = null;
		if (convertView != null) {
			holder = (ImageTextViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_user_item, null);
			holder = new ImageTextViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.image_avatar);		
			holder.textView = (TextView) convertView.findViewById(R.id.text_nickname);	
			convertView.setTag(holder);
		}
		
		UserSummary user = userList.get(position);
		setText(holder.textView, user.nickname);

		// more button
		if (MORE_USER_BUTTON_ID.equals(user.id)) {
			holder.imageView.setImageResource(R.drawable.more_user);
			// The grid id tag lets the more button's click listener read which grid the click came
			// from.
			holder.imageView.setTag(gridId);
			if (moreUserClickListener != null) {
				holder.imageView.setOnClickListener(moreUserClickListener);
			}
			return convertView;
		}
		// A recycled "more" cell must not keep the button's listener or grid tag.
		holder.imageView.setOnClickListener(null);
		holder.imageView.setClickable(false);
		holder.imageView.setTag(null);
		if (user.avatarUrl != null) {
			super.loadUserAvatar(getPoolImageLoader(), holder.imageView,
					user.avatarUrl, NumberUtils.valueOf(user.id) + position, user.authType);
		} else {
			// Users without an avatarUrl get the default avatar instead of a pool load.
			holder.imageView.setImageDrawable(getDefaultAvatar());
		}

		return convertView;
	}
	
	public View.OnClickListener getMoreUserClickListener() {
		return moreUserClickListener;
	}

	public void setMoreUserClickListener(View.OnClickListener moreUserClickListener) {
		this.moreUserClickListener = moreUserClickListener;
	}
	
	public Integer getGridId() {
		return gridId;
	}

}
