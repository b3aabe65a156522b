/*
 * Extends the image-aware list with a section header pinned over the top of the list, and a
 * loading footer shown while more pages may exist. setAdapter registers this view both as the
 * adapter's page listener and as its own scroll listener. Each scroll passes the first visible
 * position to configureHeaderView, which asks the adapter for a header state, places the header
 * and records whether dispatchDraw should paint it. The header is never added as a child, so
 * onMeasure and onLayout size and place it by hand.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import net.valdelio.doyou.android.component.adapter.GroupScrollAdapter;

public class GroupScrollListView extends ImagedListView implements GroupScrollAdapter.HasMorePagesListener {
	private GroupScrollAdapter adapter;
	private boolean isHeaderVisible;
	private View header;
	/**
	 * True while loadingView has been added as a footer. It keeps mayHaveMorePages from adding the
	 * footer twice.
	 */
	private boolean isLoadingViewVisiable = false;
	private View loadingView;
	/**
	 * The measured header size is -1 until onMeasure runs with a header set, and every later
	 * header layout reuses it.
	 */
	private int headerWidth = -1;
	private int headerHeight = -1;

	public GroupScrollListView(Context context) {
		super(context);
	}

	public GroupScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		header = view;

		if (header != null) {
			setFadingEdgeLength(0);
		}

		// Relayout so that onMeasure and onLayout size and place the new header.
		requestLayout();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (header != null) {
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
			headerWidth = header.getMeasuredWidth();
			headerHeight = header.getMeasuredHeight();
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (header != null) {
			header.layout(0, 0, headerWidth, headerHeight);
			// Reapplies the header state after each layout, using the current first visible
			// position.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		// Without a header or an adapter nothing changes, so isHeaderVisible keeps its last value.
		if (header == null || adapter == null) {
			return;
		}

		int state = adapter.getPinnedHeaderState(position);
		switch (state) {
			// header gone
			case 0: {
				isHeaderVisible = false;
				break;
			}
	
			// header fully visible
			case 1: {
				adapter.configurePinnedHeader(header, position, 255);
				// Relayouts only when the header was moved away from the top, for example after a
				// state 2 push.
				if (header.getTop() != 0) {
					header.layout(0, 0, headerWidth, headerHeight);
				}
				isHeaderVisible = true;
				break;
			}

			// header being pushed up by the next section
			case 2: {
				// If no child is attached, the header and its visibility flag are left as they
				// were.
				View firstView = getChildAt(0);
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int itemHeight = header.getHeight();
					int y;
					int alpha;
					
					// The header slides up by the part of its height that the first child no
					// longer covers, and it fades in step. With itemHeight 60 and bottom 30, y is
					// -30, the header spans -30 to 30, and alpha is 255*30/60 = 127 after integer
					// division.
					if (bottom < itemHeight) {
						y = (bottom - itemHeight);
						alpha = 255 * (itemHeight + y) / itemHeight;
					} else {
						y = 0;
						alpha = 255;
					}

					adapter.configurePinnedHeader(header, position, alpha);
					if (header.getTop() != y) {
						header.layout(0, y, headerWidth, itemHeight + y);
					}
					isHeaderVisible = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isHeaderVisible) {
			// Drawn after the children so that it paints over the top rows.
			drawChild(canvas, header, getDrawingTime());
		}
	}

	public void setLoadingView(View listFooter) {
		this.loadingView = listFooter;
	}
	
	public View getLoadingView() {
		return loadingView;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter also fails this check, so the list cannot be cleared through setAdapter.
		if (!(adapter instanceof GroupScrollAdapter)) {
			throw new IllegalArgumentException(GroupScrollListView.class.getSimpleName() + 
					" must use adapter of type " + GroupScrollAdapter.class.getSimpleName());
		}
		// Detaches the old adapter so that its page callbacks no longer reach this view.
		if(this.adapter != null){
			this.adapter.setHasMorePagesListener(null);
			setOnScrollListener(null);
		}
		this.adapter = (GroupScrollAdapter) adapter;
		this.adapter.setHasMorePagesListener(this);
		setOnScrollListener(this);
		// The ListView setter is called last, after both listeners are in place.
		super.setAdapter(adapter);		
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof GroupScrollListView) {
			((GroupScrollListView)view).configureHeaderView(firstVisibleItem);
		}
	}
	/**
	 * Hands the state to the inherited helper, which toggles the adapter's busy flag.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(scrollState);
	}

	@Override
	public GroupScrollAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void noMorePages() {
		if (loadingView != null) {
			// Removes the footer whatever the flag says. The flag is then cleared so that a later
			// mayHaveMorePages can add the footer again.
			removeFooterView(loadingView);
		}
		isLoadingViewVisiable = false;
	}

	@Override
	public void mayHaveMorePages() {
		if (!isLoadingViewVisiable && loadingView != null) {
			addFooterView(loadingView);
			isLoadingViewVisiable = true;
		}
	}
	
	public boolean isLoadingViewVisible(){
		return isLoadingViewVisiable;
	}

}
