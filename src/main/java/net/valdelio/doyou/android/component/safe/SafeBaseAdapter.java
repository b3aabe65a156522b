/*
 * List adapter base whose four final BaseAdapter methods each delegate to a Safe method, which
 * calls the matching overridable Unsafe method. If that method throws, the Safe method passes the
 * Throwable to SystemUtil.handleException and returns a fallback: count 0, item null, id 0, or an
 * empty view.
 */
package net.valdelio.doyou.android.component.safe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.valdelio.doyou.android.utility.SystemUtil;

public class SafeBaseAdapter extends BaseAdapter {
	public int getCountUnsafe() {
		return 0;
	}

	public Object getItemUnsafe(int position) {
		return null;
	}

	/**
	 * The default id is the position itself, so position 3 gives id 3.
	 */
	public long getItemIdUnsafe(int position) {
		return position;
	}

	public View getViewUnsafe(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public final int getCountSafe() {
		int count = 0;
		try {
			count = getCountUnsafe();
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return count;
	}

	public final Object getItemSafe(int position) {
		Object object = null;
		try {
			object = getItemUnsafe(position);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return object;
	}

	public final long getItemIdSafe(int position) {
		long id = 0;
		try {
			id = getItemIdUnsafe(position);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return id;
	}

	/**
	 * Returns an empty view when getViewUnsafe throws.
	 */
	public final View getViewSafe(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = getViewUnsafe(position, convertView, parent);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
			// With a null parent there is no Context to build the placeholder, so null is
			// returned; a null that getViewUnsafe returns without throwing is also passed through
			// unchanged.
			if (parent != null) {
				view = new View(parent.getContext());
			}
		}
		return view;
	}

	@Deprecated
	@Override
	public final int getCount() {
		return getCountSafe();
	}

	@Deprecated
	@Override
	public final Object getItem(int position) {
		return getItemSafe(position);
	}

	@Deprecated
	@Override
	public final long getItemId(int position) {
		return getItemIdSafe(position);
	}

	@Deprecated
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return getViewSafe(position, convertView, parent);
	}
}
