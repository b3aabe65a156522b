/*
 * Shows topic summaries in a pull-to-refresh list. Each row has the author's avatar and nickname,
 * the content, a relative time and a comment count. Tapping a row opens that topic's detail page,
 * and tapping an avatar opens the author's home page. Data comes in through setContentList, which
 * appends, and setHeaderDynamic, which prepends. Both keep topicCount equal to the list size and
 * refresh the list, and the Unsafe overrides give the ImagedListAdapter base the row count, the
 * items and the row views.
 */
package net.valdelio.doyou.android.module.resource.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.auto.DynamicSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

/**
 * 应用话题列表
 */
public class ResourceTopicListAdapter extends ImagedListAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
	//---------------------------------------------------------------------------------------------
	//	 Inner class
	//---------------------------------------------------------------------------------------------
	public class ViewHolder {
		public ImageView avatarImage;
		public TextView	 nicknameText;
		public TextView	 contentText;
		public TextView	 timeInfoText;
		public TextView	 commentCountText;

		/**
		 * Looks up each row widget once, when the row is inflated, so a recycled row reuses these
		 * references instead of searching its view tree on every bind.
		 */
		public ViewHolder(View convertView) {
			avatarImage = (ImageView) convertView.findViewById(R.id.image_avatar);
			nicknameText = (TextView) convertView.findViewById(R.id.text_nickname);
			contentText = (TextView) convertView.findViewById(R.id.text_content);
			timeInfoText = (TextView) convertView.findViewById(R.id.text_time_info);
			commentCountText = (TextView) convertView.findViewById(R.id.text_comment_count);
		}
	}

	//---------------------------------------------------------------------------------------------
	//	 Predefined variables
	//---------------------------------------------------------------------------------------------
	private LinkedList<DynamicSummary>	topicList	= new LinkedList<DynamicSummary>();

	/**
	 * This cached size of topicList is the row count; each mutator updates it along with the list,
	 * so any new way of editing topicList must update it too.
	 */
	private int							topicCount	= 0;

	//---------------------------------------------------------------------------------------------
	//	 Generated constructor
	//---------------------------------------------------------------------------------------------

	public ResourceTopicListAdapter(Context context, PullRefreshListView listView) {
		super(context, listView);
	}

	//---------------------------------------------------------------------------------------------
	// Operation methods
	//---------------------------------------------------------------------------------------------

	public void setContentList(List<DynamicSummary> contentList) {
		// A null list is ignored; otherwise items are appended after the ones already held and
		// never replace them, so 10 held plus 5 given gives 15 rows.
		if (contentList != null) {
			topicList.addAll(contentList);

			topicCount = topicList.size();

			notifyDataSetChanged();
		}
	}

	public void setHeaderDynamic(DynamicSummary dynamicSummary) {
		if (dynamicSummary != null) {
			// Inserting at index 0 puts this item above all earlier topics, and adding one to the
			// count keeps it equal to the list size without reading the size again.
			topicList.addFirst(dynamicSummary);

			topicCount++;

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCountUnsafe() {
		return topicCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemIdUnsafe(int position) {
		// The row id is just the position, so every id shifts by one when setHeaderDynamic inserts
		// at the top.
		return position;
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled row already carries its ViewHolder as a tag; only a new row is inflated and
		// given one.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_topic_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		final DynamicSummary topic = topicList.get(position);

		setText(holder.contentText, topic.content);
		setText(holder.timeInfoText, TimeUtils.getTimeDescription(context, topic.createTime));
		// Adding an empty string turns the number from NumberUtils.valueOf into text for setText.
		setText(holder.commentCountText, NumberUtils.valueOf(topic.commentCount) + "");

		final ImageView avatarImage = holder.avatarImage;
		final UserSummary createUser = topic.createUser;

		if (createUser != null) {
			setText(holder.nicknameText, createUser.nickname);

			// The last number passed is the user id plus the row position; for example, user 42 in
			// row 3 gives 45.
			super.loadUserAvatar(getPoolImageLoader(), avatarImage, createUser.avatarUrl, NumberUtils.valueOf(createUser.id) + position, createUser.authType);

			// The user is stored under the avatar's own view id as the key, which is the same key
			// onClick uses with getTag(id) to read it back.
			avatarImage.setTag(avatarImage.getId(), createUser);
			avatarImage.setOnClickListener(this);
		}
		else {
			// A recycled row may still hold the previous author's tags and listener, so both tags
			// and the listener are cleared and the default avatar is shown.
			avatarImage.setImageDrawable(getDefaultAvatar());
			avatarImage.setTag(null);
			avatarImage.setTag(avatarImage.getId(), null);
			avatarImage.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// need to remove the header position
		final DynamicSummary topic = topicList.get(position - 1);

		// With one header row, list position 1 reads topicList index 0; a topic with a null id is
		// not opened.
		if (topic != null && topic.id != null) {
			getActivityTransponder().startTopicDetailActivity(context, topic);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();

		// A user tag reaches here only from getViewUnsafe, and a null tag, as on a row without an
		// author, is ignored.
		if (id == R.id.image_avatar) {
			UserSummary user = (UserSummary) v.getTag(id);

			if (user != null) {
				getActivityTransponder().startHomePageActivity(context, user);
			}
		}
	}

}
