/*
 * Base list view for adapters that load images. Subclasses implement both scroll callbacks and
 * pass scroll states to the protected helper. The helper marks an ImagedListAdapter busy only
 * while the list is flinging, then refreshes the adapter.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.valdelio.doyou.android.component.adapter.ImagedListAdapter;

/**
 * Any {@link ListView} needs to know when the scrolling state changed so as to
 * update the background image
 */
public abstract class ImagedListView extends ListView implements AbsListView.OnScrollListener {

	public ImagedListView(Context context) {
		super(context);
	}

	public ImagedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Marks the adapter busy while the list is flinging and refreshes it.
	 */
	protected void onScrollStateChanged(int scrollState) {
		Object object = getAdapter();
		// Any adapter that is not an ImagedListAdapter is ignored.
		if (object == null || !(object instanceof ImagedListAdapter)) {
			return;
		}

		ImagedListAdapter adapter = (ImagedListAdapter) object;
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE: {
				adapter.setBusy(false);
				break;
			}

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				adapter.setBusy(false);
				break;
			}
	
			case OnScrollListener.SCROLL_STATE_FLING: {
				adapter.setBusy(true);
				break;
			}

			// Unknown states return before notifyDataSetChanged, so no refresh happens for them.
			default:
				return;
		}
		// Refreshes after each known state so that rows redraw with the new busy flag, for example
		// when a fling ends at idle.
		adapter.notifyDataSetChanged();
	}

	@Override
	public abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	@Override
	public abstract void onScrollStateChanged(AbsListView view, int scrollState);
}
