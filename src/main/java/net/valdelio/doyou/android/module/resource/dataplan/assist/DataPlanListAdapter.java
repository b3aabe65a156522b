/*
 * Adapts a list of ResourceSummary entries into rows that show a name and a remotely loaded icon.
 * setResourceList appends the given entries to the held list and asks the list view to redraw.
 * getViewUnsafe either reuses a recycled row or inflates a new one, keeping its views in a holder
 * stored in the row's tag. setData then fills those views from the entry at that position.
 */
package net.valdelio.doyou.android.module.resource.dataplan.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.NumberUtils;

public class DataPlanListAdapter extends ResourceListAdapter {

	/**
	 * Only ever grows: setResourceList appends, so passing the same list twice shows every entry
	 * twice.
	 */
	private List<ResourceSummary> contents = new ArrayList<ResourceSummary>();

	public DataPlanListAdapter(Context context) {
		super(context);
	}

	public void setResourceList(List<ResourceSummary> resourceList) {
		this.contents.addAll(resourceList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCountUnsafe() {
		return contents.size();
	}

	@Override
	public Object getItemUnsafe(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemIdUnsafe(int position) {
		// The id is the position itself, so it follows the row rather than the entry.
		return position;
	}

	@Override
	public View getViewUnsafe(final int position, View convertView,
			ViewGroup parent) {
		BusinessViewHolder viewHolder;
		// A recycled row carries the holder set at inflation time, which avoids repeating
		// findViewById for every bind.
		if (convertView != null) {
			viewHolder = (BusinessViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.resource_dataplan_item, null);
			viewHolder = new BusinessViewHolder();
			viewHolder.imageBusiness = (ImageView) convertView
					.findViewById(R.id.imageview_icon);
			viewHolder.textViewBusiness = (TextView) convertView
					.findViewById(R.id.textview_business);
			convertView.setTag(viewHolder);
		}

		ResourceSummary data = (ResourceSummary) getItemUnsafe(position);
		setData(data, viewHolder, position);

		return convertView;
	}

	private void setData(ResourceSummary data, BusinessViewHolder viewHolder,
			int position) {
		// A null name or icon URL clears whatever the recycled row showed before.
		if (data.name != null) {
			viewHolder.textViewBusiness.setText(data.name);
		} else {
			viewHolder.textViewBusiness.setText("");
		}
		if (data.iconUrl != null) {
			// The icon goes through the superclass loader with the pool image loader and a key
			// built from the entry id and the row position.
			super.loadDataPlanIcon(this.getPoolImageLoader(),
					viewHolder.imageBusiness, data.iconUrl, 
					NumberUtils.valueOf(data.id)+position);
		} else {
			viewHolder.imageBusiness.setImageDrawable(null);
		}
	}

	public final class BusinessViewHolder {
		public ImageView imageBusiness = null;
		public TextView textViewBusiness = null;
	}

}
