/*
 * Fills a grid with user avatars and nicknames, one page at a time, and can end it with a
 * placeholder "more" entry. That entry carries the id MORE_USER_BUTTON_ID and is drawn with a
 * fixed image. setContentList appends the first page and may add the placeholder, and later pages
 * are inserted just before the last entry. Each non-empty load then resets userCount to the list
 * size and refreshes the grid. removeMoreButton drops the placeholder when the server reports
 * nothing more, and gridId is only returned through getGridId.
 */
package net.valdelio.doyou.android.module.resource.assist;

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

public class ResourceUserGridAdapter extends ImagedListAdapter {
	
	//---------------------------------------------------------------------------------------------
	//	 Predefined variables
	//---------------------------------------------------------------------------------------------
	public final static Long 		MORE_USER_BUTTON_ID = -1L;
	
	/**
	 * Holds the real users, plus the placeholder entry at the end when one has been added.
	 */
	private LinkedList<UserSummary> userList			= new LinkedList<UserSummary>();

	/**
	 * This is the row count given to the grid; it is reset to userList.size() after each non-empty
	 * load and lowered by one when the placeholder is removed.
	 */
	private int		 				userCount			= 0;
	
	private Integer 				gridId;
	
	/**
	 * Decides both when the placeholder is added and, through userCount % pageCount, when it is
	 * dropped; a zero value would make that modulo throw ArithmeticException.
	 */
	private int 					pageCount;
	
	//---------------------------------------------------------------------------------------------
	//	 Generated constructor
	//---------------------------------------------------------------------------------------------

	public ResourceUserGridAdapter(Context context, GridView gridView, Integer gridId, int pageCount) {
		super(context, gridView);
		
		this.gridId = gridId;
		this.pageCount = pageCount;
	}

	//---------------------------------------------------------------------------------------------
	// Operation methods
	//---------------------------------------------------------------------------------------------

	public void setContentList(UserSummary[] users, boolean hasMore) {
		// Null or empty input changes nothing, unless hasMore is false, in which case the
		// placeholder is removed.
		if (users != null && users.length > 0) {
			int size = 0;
			
			// 首次拉取数据
			if (userCount == 0) {
				// On the first load, when userCount is 0, users are appended in the order given.
				int localUserCount = 0;
				
				for (UserSummary uu : users) {
					userList.add(uu);
					
					size ++;
					
					localUserCount++;
					
					if (localUserCount >= pageCount) {
					}
				}
				
				// 拉取前是第一页，且拉取到的数据正好满一页，则还有更多用户数据，比pageCount小，没有更多数据
				if (size == pageCount - 1) {
					// With pageCount 10, exactly 9 users on the first load adds the placeholder,
					// so userList holds 10 entries.
					addMoreButton();
				}
			} 
			// 添加到中间的位置
			else {
				// Later pages are inserted from index userCount - 1, which is just before the
				// current last entry, so a trailing placeholder stays last; with 10 entries, new
				// users go to indexes 9, 10 and so on.
				int startPosition = userCount - 1;
				
				for (UserSummary uu : users) {
					userList.add(startPosition, uu);
					
					startPosition ++;
				}
			}
			
			userCount = userList.size();
			
			// 只要第一页不满，总是承认其后面的是“更多”按钮，重新刷新的时候移除
			if (userCount % pageCount != 0) {
				// When the total isn't a multiple of pageCount and the last entry is the
				// placeholder, it is dropped; for example, 10 entries plus 3 inserted makes 13, 13
				// % 10 is 3, and 12 rows remain.
				UserSummary lastUser = userList.getLast();
				
				if (lastUser.id.equals(MORE_USER_BUTTON_ID)) {
					userList.removeLast();
					userCount--;
				}
			}
			
			notifyDataSetChanged();
		}
		// 服务器返回空的，则结束
		else if (!hasMore) {
			removeMoreButton();
		}
	}
	
	/**
	 * Removes the last entry only if it is the placeholder, so a repeat call, or a call on a list
	 * without one, does nothing.
	 */
	public void removeMoreButton() {
		if (!userList.isEmpty()) {
			UserSummary lastUser = userList.getLast();
		
			if (lastUser.id.equals(MORE_USER_BUTTON_ID)) {
				userList.removeLast();
				userCount--;
				
				notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Builds a synthetic user with the placeholder id and the localized "more" string as its
	 * nickname; it does not update userCount or notify the grid, since setContentList resets the
	 * count and refreshes afterwards.
	 */
	private void addMoreButton() {
		UserSummary lastUser = new UserSummary();
		
		lastUser.id = MORE_USER_BUTTON_ID;
		lastUser.nickname = context.getString(R.string.more);
		
		userList.add(lastUser);
	}
	
	@Override
	public int getCountUnsafe() {
		return userCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		// A position at or beyond userCount returns null instead of throwing.
		if (userList != null && position < userCount) {
			return userList.get(position);
		}

		return null;
	}
	
	public UserSummary getUser(int position) {
		if (userList != null && position < userCount) {
			return userList.get(position);
		}
		
		return null;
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
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_user_item, null);
			
			holder = new ImageTextViewHolder();
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_avatar);
			holder.textView = (TextView) convertView.findViewById(R.id.text_nickname);
			
			convertView.setTag(holder);
		}
		
		UserSummary user = userList.get(position);
		
		setText(holder.textView, user.nickname);
		
		// The placeholder is recognised by its id and gets a fixed image, and a real user without
		// an avatar URL gets the default avatar, so a recycled cell never keeps an old picture.
		if (MORE_USER_BUTTON_ID.equals(user.id)) {
			holder.imageView.setImageResource(R.drawable.more_user);
		}
		else if (user.avatarUrl != null) {
			super.loadUserAvatar(getPoolImageLoader(), holder.imageView, user.avatarUrl, NumberUtils.valueOf(user.id) + position, user.authType);
		}
		else {
			holder.imageView.setImageDrawable(getDefaultAvatar());
		}
		
		return convertView;
	}

	/**
	 * Returns the id given to the constructor; nothing inside this adapter reads it.
	 */
	public Integer getGridId() {
		return gridId;
	}

}
