/*
 * Fills a pull-to-refresh list with resource rows (name, version, usage count, icon and avatars of
 * users using it) and turns taps into navigation. setContentList appends to resourceList and
 * caches its size in resourceCount, which the getters read. getViewUnsafe binds one row through a
 * recycled view holder and bindClusterUsers. Clickable views carry their resource or user as a
 * tag, so onClick can read it back and open the right screen; row taps go through onItemClick.
 */
package net.valdelio.doyou.android.module.friend.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.utility.CacheManager;
import net.valdelio.doyou.android.component.utility.LazyImageLoader;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.auto.DataPlanDetailActivityParameter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;
import net.valdelio.doyou.android.utility.ViewUtils;

public class FriendUsingResourceAdapter extends ResourceListAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Source channel code; together with the resource type it picks the screen opened from the
	 * more-users button.
	 */
	private Integer channel;
	private LinkedList<ResourceSummary> resourceList = new LinkedList<>();
	private LazyImageLoader imageLoader;
	/**
	 * Cached size of resourceList, refreshed on each append and returned as the row count.
	 */
	private int resourceCount = 0;

	public FriendUsingResourceAdapter(Context context,
			PullRefreshListView listView, Integer channel) {
		super(context, listView);

		this.channel = channel;
		// Created once per adapter and shared by every row for both icons and avatars.
		imageLoader = new LazyImageLoader(this, 3);
		imageLoader.setCacheManager(new CacheManager());
	}

	/**
	 * 设置列表内容
	 */
	public void setContentList(List<ResourceSummary> parameterResourceList) {
		// A null list is ignored and leaves the rows as they were; otherwise items are appended,
		// never replaced, so repeated calls grow the list.
		if (parameterResourceList == null) {
			return;
		}
		resourceList.addAll(parameterResourceList);
		resourceCount = resourceList.size();

		notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return resourceCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return resourceList.get(position);
	}

	/**
	 * 使用潜在的id值来将对象完全捆绑，在这个例子中也就是将位置完全捆绑
	 */
	@Override
	public long getItemIdUnsafe(int position) {
		// Id equals position, which onItemClick relies on when it uses the id as an index into
		// resourceList.
		return position;
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		FriendUsingResourceViewHolder holder;

		// A recycled row already holds its view holder in its plain tag; a new row is inflated and
		// gets one stored there.
		if (convertView != null) {
			holder = (FriendUsingResourceViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.resource_item_reused, null);
			
			holder = new FriendUsingResourceViewHolder(convertView);
			convertView.setTag(holder);
		}

		ResourceSummary resource = resourceList.get(position);

		OperateView menuView = holder.menuView;
		// A null isMenuShown counts as hidden; the menu is rebound on every call because the
		// recycled row may have shown another resource.
		if (resource.isMenuShown != null && resource.isMenuShown) {
			showView(menuView);
			menuView.setResource(resource);
			List<OperateCell> menus = getMenuData(menuView, resource,
					getResourceMenuClickListener());
			menuView.setOpData(menus);
		} else {
			hideView(menuView);
		}

		setText(holder.resourceNameText, resource.name);
		setText(holder.versionNameText, resource.versionName);

		holder.hotView.setStatistic(NumberUtils.valueOf(resource.usingCount));

		super.loadResourceIcon(imageLoader, holder.resourceIconImage,
				resource.iconUrl, NumberUtils.valueOf(resource.id) + position);

		bindClusterUsers(resource, holder, position);

		// The resource is stored under the view's own id as key, so onClick can fetch it with
		// getTag(viewId); the menu image uses the plain tag instead.
		ImageView resourceIconImage = holder.resourceIconImage;
		resourceIconImage.setTag(resourceIconImage.getId(), resource);
		resourceIconImage.setOnClickListener(this);

		holder.resourceMenuImage.setTag(resource);
		holder.resourceMenuImage.setOnClickListener(this);

		return convertView;
	}

	private void bindClusterUsers(ResourceSummary resource,
			FriendUsingResourceViewHolder holder, int position) {
		// All avatar slots are hidden first so a recycled row shows no avatars left over from a
		// previous resource.
		ViewUtils.hideViews(holder.avatarImages);

		UserSummary[] users = resource.usingUsers;
		if (users == null || users.length <= 0) {
			hideView(holder.moreImage);
			return;
		}

		int userCount = users.length;
		// With four slots, six users show four avatars plus the more button; exactly four users
		// also show it, since the test is >=; two users show two and hide it.
		if (userCount >= holder.avatarImages.length) {
			userCount = holder.avatarImages.length;

			showView(holder.moreImage);
			holder.moreImage.setTag(resource);
			holder.moreImage.setOnClickListener(this);
		} else {
			hideView(holder.moreImage);
		}

		for (int i = 0; i < userCount; ++i) {
			ImageView avatarImage = holder.avatarImages[i];

			showView(avatarImage);
			avatarImage.setTag(avatarImage.getId(), users[i]);
			avatarImage.setOnClickListener(this);

			super.loadUserAvatar(imageLoader, avatarImage,
					users[i].avatarUrl, NumberUtils.valueOf(users[i].id)
							+ position, users[i].authType);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.image_resource_icon) {
			ResourceSummary resource = (ResourceSummary) v.getTag(viewId);
			// A resource without an id opens nothing.
			if (resource == null || resource.id == null) {
				return;
			}

			getActivityTransponder().startResourceDetailActivity(context,
					resource);

		} else if (viewId == R.id.image_more_user) {
			ResourceSummary resource = (ResourceSummary) v.getTag();
			if (resource == null) {
				return;
			}

			Integer type = NumberUtils.valueOf(resource.type);
			// The first test wins: channel 4 with type 1 opens the app-user detail, not the data
			// plan; a pair matching neither branch does nothing.
			if (channel == 2 || channel == 3 || type == 1) {
				getActivityTransponder().startResourceDetailActivity(context, resource, ActivityType.AppUser);
			}
			else if (channel == 4 || type == 4) {
				DataPlanDetailActivityParameter parameter = new DataPlanDetailActivityParameter();
				parameter.resourceSummary = resource;
				parameter.resourceId = resource.id;
				parameter.activityTypeName = ActivityType.DataPlanUser.toString();

				getActivityTransponder().startActivity(context, parameter, ActivityType.DataPlanDetail);
			}

		} else if (viewId == R.id.image_arrow_menu) {
			super.onResourceMenuImageCliked(v);

		} else if (viewId == R.id.image_avatar1 || viewId == R.id.image_avatar2
				|| viewId == R.id.image_avatar3 || viewId == R.id.image_avatar4) {
			UserSummary user = (UserSummary) v.getTag(viewId);
			if (user == null || user.id == null) {
				return;
			}

			getActivityTransponder().startHomePageActivity(context, user);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id comes from getItemIdUnsafe, so it is the adapter position.
		ResourceSummary resource = resourceList.get((int) id);
		if (resource == null || resource.id == null) {
			return;
		}

		getActivityTransponder().startResourceDetailActivity(context, resource);
	}

}
