/*
 * Base adapter that holds the Resource list its subclasses draw. setAppList replaces the list and
 * triggers a redraw, and the count and item lookups treat a null list as empty.
 */
package net.valdelio.doyou.android.module.setting.assist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.component.adapter.ResourceListAdapter;
import net.valdelio.doyou.android.data.auto.Resource;

public abstract class SharedSettingListAdapater extends ResourceListAdapter {

	protected Context context;
	private List<Resource> appList = new ArrayList<Resource>();

	public SharedSettingListAdapater(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show only after
	 * another notifyDataSetChanged.
	 */
	public void setAppList(List<Resource> appList) {
		this.appList = appList;
		notifyDataSetChanged();
	}

	public List<Resource> getAppList() {
		return appList;
	}

	@Override
	public int getCountUnsafe() {
		return appList != null ? appList.size() : 0;
	}

	@Override
	public Object getItemUnsafe(int position) {
		// A null list gives null; a position outside the list throws from List.get.
		return appList != null ? appList.get(position) : null;
	}

	@Override
	public long getItemIdUnsafe(int position) {
		return position;
	}
}
