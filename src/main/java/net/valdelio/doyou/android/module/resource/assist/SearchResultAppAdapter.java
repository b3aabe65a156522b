/*
 * Lists resource search results. Each row shows the name, version, usage count, comment count and
 * icon, and shows an operation menu when the item's isMenuShown flag is true. setContentList
 * appends or replaces, depending on refresh, and clear empties the list; appCount follows the list
 * size and is the row count. A click on the icon or on the row opens the resource's detail page,
 * and a click on the menu arrow goes to the ResourceListAdapter base.
 */
package net.valdelio.doyou.android.module.resource.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.component.adapter.UserAppViewHolder;
import net.valdelio.doyou.android.component.view.OperateCell;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

/**
 * 应用搜索结果列表
 */
public class SearchResultAppAdapter extends ResourceListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	//---------------------------------------------------------------------------------------------
	//	 Predefined variables
	//---------------------------------------------------------------------------------------------
	private LinkedList<ResourceSummary> resourceList = new LinkedList<ResourceSummary>();

	/**
	 * This cached size of resourceList is the row count; setContentList and clear both reset it.
	 */
	private int							appCount	 = 0;

	//---------------------------------------------------------------------------------------------
	//	 Generated constructor
	//---------------------------------------------------------------------------------------------

	public SearchResultAppAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	//---------------------------------------------------------------------------------------------
	// Operation methods
	//---------------------------------------------------------------------------------------------

	public void setContentList(List<ResourceSummary> parameterResourceList, boolean refresh) {
		// With refresh true the current results are replaced, and with false a further page is
		// appended; 20 shown plus 10 gives 30 on append and 10 on refresh. A null list always
		// empties the adapter, whatever refresh is.
		if (parameterResourceList != null) {
			if (refresh) resourceList.clear();

			resourceList.addAll(parameterResourceList);

			appCount = resourceList.size();
		}
		else {
			resourceList.clear();

			appCount = 0;
		}

		notifyDataSetChanged();
	}

	/**
	 * Empties the results and resets the count, then refreshes so the list shows no rows.
	 */
	public void clear() {
		resourceList.clear();
		appCount = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return appCount;
	}

	@Override
	public Object getItemUnsafe(int position) {
		return resourceList.get(position);
	}

	@Override
	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		UserAppViewHolder holder = null;

		// A recycled row keeps its UserAppViewHolder as a tag, and only a new row is inflated and
		// given one.
		if (convertView != null) {
			holder = (UserAppViewHolder) convertView.getTag();
		}
		else {
			convertView = LayoutInflater.from(context).inflate(R.layout.resource_item_user_resource, null);

			holder = new UserAppViewHolder(convertView);
			convertView.setTag(holder);
		}

		ResourceSummary resource = resourceList.get(position);

		OperateView menuView = holder.menuView;

		// isMenuShown is a Boolean, and checking for null first avoids unboxing a null. The menu
		// cells are rebuilt on every bind, so a recycled row shows this resource's options, and
		// otherwise the menu is hidden so it doesn't carry over.
		if (resource.isMenuShown != null && resource.isMenuShown == true) {
			showView(menuView);
			menuView.setResource(resource);
			List<OperateCell> menus = getMenuData(menuView, resource, getResourceMenuClickListener());
			menuView.setOpData(menus);
		}
		else {
			hideView(menuView);
		}

		setText(holder.resourceNameText, resource.name);
		setText(holder.versionNameText, resource.versionName);
		holder.hotView.setStatistic(NumberUtils.valueOf(resource.usingCount));
		setText(holder.commentCountText, NumberUtils.valueOf(resource.commentCount) + "");

		// The last number passed is the resource id plus the row position; for example, resource 7
		// in row 2 gives 9.
		super.loadResourceIcon(getPoolImageLoader(), holder.resourceIconImage, resource.iconUrl, NumberUtils.valueOf(resource.id) + position);

		ImageView resourceIconImage = holder.resourceIconImage;
		// The resource is stored under the icon's own view id as the key, which onClick reads
		// back; the menu arrow gets the resource as its plain tag and is passed whole to the base
		// handler.
		resourceIconImage.setTag(resourceIconImage.getId(), resource);
		resourceIconImage.setOnClickListener(this);

		holder.resourceMenuImage.setTag(resource);
		holder.resourceMenuImage.setOnClickListener(this);

		return convertView;
	}


	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// Dispatches on the clicked view's id, because this adapter is the click listener for both
		// the menu arrow and the icon.
		if (id == R.id.image_arrow_menu) {
			super.onResourceMenuImageCliked(v);
		}
		else if (id == R.id.image_resource_icon) {
			ResourceSummary resource = (ResourceSummary) v.getTag(id);

			if (resource != null && resource.id != null) {
				getActivityTransponder().startResourceDetailActivity(context, resource);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's id argument, cast to int, is the index into resourceList; a resource with a
		// null id is not opened.
		ResourceSummary resourceSummary = resourceList.get((int) id);

		if (resourceSummary != null && resourceSummary.id != null) {
			getActivityTransponder().startResourceDetailActivity(context, resourceSummary);
		}
	}

}
