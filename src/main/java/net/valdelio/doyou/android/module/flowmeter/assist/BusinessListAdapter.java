/*
 * Turns a list of ResourceSummary items into ListView rows, using the unsafe-suffixed callbacks of
 * ResourceListAdapter. setResourceList appends items and notifies the view. getViewUnsafe reuses a
 * row's BusinessViewHolder from its tag or inflates a new row, then setData binds the name, either
 * an icon or a position number, and an optional handler button. The showHandler flag decides
 * whether rows show that button, which passes the item id to getResourceHandler().handleDataPlan.
 */
package net.valdelio.doyou.android.module.flowmeter.assist;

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

public class BusinessListAdapter extends ResourceListAdapter {
	/**
	 * Backing list indexed by row position; this class adds to it but never clears it.
	 */
	private List<ResourceSummary> contents = new ArrayList<ResourceSummary>();
	private boolean showHandler = false;

	public BusinessListAdapter(Context context) {
		super(context);
	}

	/**
	 * Appends rather than replaces: calling it twice with a three-item list gives six rows.
	 */
	public void setResourceList(List<ResourceSummary> list) {
		contents.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Does not notify the view, so the change shows only when rows are bound again.
	 */
	public void setShowHandler(boolean showHandler) {
		this.showHandler = showHandler;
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
		// Row ids equal positions, so they change if items shift.
		return position;
	}

	@Override
	public View getViewUnsafe(int position, View convertView,
			ViewGroup parent) {
		BusinessViewHolder viewHolder = null;
		if (convertView != null) {
			// The tag is the holder stored when this row was first inflated.
			viewHolder = (BusinessViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.resource_business_item, null);
			viewHolder = new BusinessViewHolder();
			viewHolder.imageBusiness = (ImageView) convertView
					.findViewById(R.id.imageview_icon);
			viewHolder.textviewIconBusiness = (TextView) convertView
					.findViewById(R.id.textview_icon);
			viewHolder.textViewBusiness = (TextView) convertView
					.findViewById(R.id.textview_business);
			viewHolder.viewHandlerBusiness = (TextView) convertView
					.findViewById(R.id.view_handler);
			convertView.setTag(viewHolder);
		}

		ResourceSummary businessInfo = (ResourceSummary) getItemUnsafe(position);
		setData(businessInfo, viewHolder, position);
		return convertView;
	}

	private void setData(final ResourceSummary resourceSummary,
			BusinessViewHolder viewHolder, int position) {
		// A null name clears the text the recycled row showed last.
		if (resourceSummary.name != null) {
			viewHolder.textViewBusiness.setText(resourceSummary.name);
		} else {
			viewHolder.textViewBusiness.setText("");
		}

		// Exactly one of the image and the number label is visible per row; with no icon URL,
		// position 0 shows "1", position 1 shows "2".
		if (resourceSummary.iconUrl != null) {
			// The key argument combines the item id, converted by NumberUtils.valueOf, with the
			// row position.
			super.loadDataPlanIcon(getPoolImageLoader(), viewHolder.imageBusiness,
					resourceSummary.iconUrl,
					NumberUtils.valueOf(resourceSummary.id) + position);
			viewHolder.imageBusiness.setVisibility(View.VISIBLE);
			viewHolder.textviewIconBusiness.setVisibility(View.GONE);
		} else {
			viewHolder.imageBusiness.setVisibility(View.GONE);
			viewHolder.textviewIconBusiness.setText(String.valueOf(position + 1));
			viewHolder.textviewIconBusiness.setVisibility(View.VISIBLE);
		}
		if (this.showHandler) {
			viewHolder.viewHandlerBusiness.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so a recycled row acts on its current item's
			// id, not the one it first showed.
			viewHolder.viewHandlerBusiness
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getResourceHandler().handleDataPlan(
									resourceSummary.id);
						}
					});
		} else {
			viewHolder.viewHandlerBusiness.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's four child views so rebinding avoids findViewById lookups.
	 */
	public final class BusinessViewHolder {
		public ImageView imageBusiness = null;
		public TextView textviewIconBusiness = null;
		public TextView textViewBusiness = null;
		public TextView viewHandlerBusiness = null;
	}
}
