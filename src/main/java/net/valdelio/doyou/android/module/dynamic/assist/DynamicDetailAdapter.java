/*
 * Supplies list rows for dynamic entries, each showing content text, the creator's nickname and
 * avatar, and a relative creation time. setContentList merges incoming batches into one linked
 * list, at the front for new entries or after the current count otherwise, then refreshes the
 * list. Rows are recycled through a ViewHolder kept as the view's tag. Tapping an avatar reads the
 * user stored under the avatar's id tag and opens that user's home page through the activity
 * transponder.
 */
package net.valdelio.doyou.android.module.dynamic.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.StrUtils;

public class DynamicDetailAdapter extends ImagedListAdapter implements View.OnClickListener {
	private LinkedList<DynamicSummary> dynamicList = new LinkedList<DynamicSummary>();
	/**
	 * Equals dynamicList.size() after each non-null setContentList; it is both the count reported
	 * to the list and the insertion point for non-new batches.
	 */
	private int itemCount = 0;
	
	/**
	 * Caches the four child views of an inflated row so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public TextView contentText;
		public TextView timeInfoText;
		public TextView nicknameText;
		public ImageView avatarImage;
	}

	public DynamicDetailAdapter(Context context, ListView listView) {
		super(context, listView);
	}
	
	/**
	 * A null list is ignored without a refresh. Example: with 10 entries, a batch of 5 and
	 * isNewDynamic false lands at indices 10 to 14; with true it lands at 0 to 4 and the old
	 * entries shift to 5 to 14; either way itemCount becomes 15.
	 */
	public void setContentList(List<DynamicSummary> parameterDynamicList, boolean isNewDynamic) {

		if (parameterDynamicList != null) {

			if (isNewDynamic) {
				this.dynamicList.addAll(0, parameterDynamicList);
			} else {
				// itemCount equals the list size here, so this insert appends at the end.
				this.dynamicList.addAll(this.itemCount, parameterDynamicList);
			}
			
			// Updated before notifyDataSetChanged so the list reads the new count when it redraws.
			itemCount = dynamicList.size();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCountUnsafe() {
		return this.itemCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return this.dynamicList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView != null) {

			// A recycled row already carries the holder set as its tag when it was inflated below.
			viewHolder = (ViewHolder) convertView.getTag();

		} else {

			convertView = LayoutInflater.from(this.context).inflate(R.layout.dynamic_detail_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.image_avatar);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.text_nickname);
			viewHolder.timeInfoText = (TextView) convertView.findViewById(R.id.text_timeinfo);

			convertView.setTag(viewHolder);
		}

		DynamicSummary dynamic = this.dynamicList.get(position);

		if (null == dynamic.content) {
			
			convertView = null;

		} else {

			setText(viewHolder.contentText, dynamic.content);

			UserSummary user = dynamic.createUser;
			ImageView avatarImage = viewHolder.avatarImage;

			if (user != null) {

				// Falls back to the visitor label when StrUtils reports the nickname as empty.
				if (StrUtils.notEmpty(user.nickname)) {
					setText(viewHolder.nicknameText, user.nickname);
				} else {
					setText(viewHolder.nicknameText, context.getString(R.string.visitor));
				}

				super.loadUserAvatar(getImageLoader(), avatarImage, dynamic.createUser.avatarUrl,
					NumberUtils.valueOf(dynamic.createUser.id) + position, dynamic.createUser.authType);

				// Stores the user under the avatar view's id as the key; onClick reads it back
				// with that same key.
				avatarImage.setTag(avatarImage.getId(), user);
				avatarImage.setOnClickListener(this);

			} else {

				// With no creator, the recycled avatar is reset: default image, both tags cleared
				// and the click listener removed, so a tap cannot open a user left over from the
				// row's previous binding.
				avatarImage.setImageDrawable(this.getDefaultAvatar());
				avatarImage.setTag(avatarImage.getId(), null);
				avatarImage.setTag(null);
				avatarImage.setOnClickListener(null);

				setText(viewHolder.nicknameText, context.getString(R.string.visitor));
			}
			setText(viewHolder.timeInfoText, TimeUtils.getTimeDescription(this.context, dynamic.createTime));
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Only avatar taps act, and the tag is null for rows bound without a creator, so those
		// taps do nothing.
		if (id == R.id.image_avatar) {

			UserSummary user = (UserSummary)v.getTag(id);

			if (user != null) {
				getActivityTransponder().startHomePageActivity(context, user);
			}
		}
	}
}
