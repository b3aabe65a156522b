/*
 * Adds a pull-down refresh header and a pull-up load-more footer to a list. During a drag, finger
 * movement divided by OFFSET_RADIO grows either the header's visible height or the footer's bottom
 * margin. On release past a threshold, the matching refreshing or loading flag is set and the
 * PullRefreshListViewListener is called. A Scroller then animates the header or footer back, frame
 * by frame, in computeScroll. The view passes itself to the parent's scroll-listener registration
 * and forwards each scroll callback to the listener given to setOnScrollListener. A refresh or
 * load stays active until stopRefresh, stopLoadMore or stopAll is called.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import net.valdelio.doyou.android.component.safe.SafeOnClickListener;
import net.valdelio.doyou.android.resource.R;

public class PullRefreshListView extends ImagedListView {

	/**
	 * -1 means no gesture is being tracked. It is set back to -1 on release, and the next touch
	 * event stores its raw Y here.
	 */
	private float mLastY = -1; // save event y

	// the interface to trigger refresh and load more.
	private PullRefreshListViewListener mListViewListener;

	// -- header view
	private PullRefreshListViewHeader header;

	// header view content, use it to calculate the Header's height. And hide
	// it when disable pull refresh.
	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Measured once from headerContent after the first layout pass and 0 until then. It is the
	 * height the header must exceed before a release starts a refresh.
	 */
	private int headerHeight; // header view's height
	private boolean isPullRefreshEnabled = true; // 是否允许下拉刷新和显示下拉刷新试图
	private boolean isPullRefreshing = false; // is refreashing.

	// -- footer view
	private PullRefreshListViewFooter footer;
	private View bottomShadow;
	private boolean isPullLoadEnabled = true; // 是否允许上拉加载更多和显示上拉加载试图
	private boolean isPullLoading = false; // is loading more?
	private boolean isFooterAdded = false;

	/**
	 * Total item count from the latest onScroll call. It is compared with getLastVisiblePosition()
	 * to decide whether the footer is being pulled.
	 */
	private int itemCount; // the item count
	/**
	 * Tells computeScroll whether the running Scroller animation drives the header height or the
	 * footer margin.
	 */
	private int scrollBack; // use for footer or header view
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Footer bottom margin, in pixels, that must be exceeded for a release to start loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 30; // when pull up > 30px
	/**
	 * Finger travel is divided by this value, so a 90 px drag changes the header height or footer
	 * margin by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // support iOS like pull

	private Scroller scroller; // used for pull back
	/**
	 * Set by the overridden setOnScrollListener and called from onScroll and onScrollStateChanged
	 * after this view's own handling.
	 */
	private OnScrollListener mScrollListener; // user's scroll listener 
	private boolean isBottomShadowEnable = false;

	// the interface to trigger refresh and load more.
	public interface PullRefreshListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Its onListScrolling is called on each header drag step and on each computeScroll frame while
	 * the Scroller runs.
	 */
	public interface OnListScrollListener extends OnScrollListener {
		public void onListScrolling(View view);
	}

	public PullRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// make sure this view receives the scroll callbacks itself
		super.setOnScrollListener(this);

		// init header view
		header = new PullRefreshListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.layout_header_content);

		headerTime = (TextView) header.findViewById(R.id.text_latest_update_time);

		addHeaderView(header);
		// init footer view
		footer = new PullRefreshListViewFooter(context);
		// init header height
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself after the first layout pass, so the height
						// is read once. Later changes to the content's height are not picked up.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}
	
	public void hideHeaderTime(){
		if(headerTime!=null)headerTime.setVisibility(View.GONE);
	}

	/**
	 * Prepares the list for a first load. The header is in refreshing mode, load-more is off and
	 * the footer is hidden. The listener is not called, and stopRefresh ends this state later.
	 */
	public void initLoadingView() {

		hideHeaderTime();
		footer.hide();
		setPullRefreshEnable(true);
		setPullRefreshing(true);
		setPullLoadEnable(false);

	}
	
	/**
	 * Only stores the flag; it takes effect through showBottomShadow, hideBottomShadow and
	 * initShadowView.
	 */
	public void setBottomShadowEnable(boolean isEnable){
		this.isBottomShadowEnable = isEnable;
	}
	
	public void hideBottomShadow(){
		if(this.isBottomShadowEnable && this.bottomShadow!=null){
			this.bottomShadow.setVisibility(View.GONE);
		}
	}
	
	public void showBottomShadow(){
		if(this.isBottomShadowEnable && this.bottomShadow!=null){
			this.bottomShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the footer in its loading state with pull refresh off, without calling the listener.
	 * stopLoadMore or stopAll ends it.
	 */
	public void initPullLoadingView() {
		setPullLoadEnable(true);
		setPullLoading(true);
		setPullRefreshEnable(false);
		setPullRefreshing(false);
		footer.setState(PullRefreshListViewFooter.STATE_LOADING);
	}
	
	/**
	 * Makes the shadow visible or gone to match the flag; stopAll calls it.
	 */
	private void initShadowView(){
		if(this.bottomShadow!=null){
			if(this.isBottomShadowEnable)
				this.bottomShadow.setVisibility(View.VISIBLE);
			else
				this.bottomShadow.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure the footer is the last footer view, and only add once.
		if (!isFooterAdded) {
			isFooterAdded = true;
			// The shadow and footer are created and added only on the first setAdapter call; later
			// adapters reuse them. The shadow starts hidden.
			this.bottomShadow = LayoutInflater.from(this.getContext()).inflate(R.layout.top_shadow, null);
			this.bottomShadow.setVisibility(View.GONE);
			addFooterView(this.bottomShadow);
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public PullRefreshListViewHeader getHeader() {
		return header;
	}

	public PullRefreshListViewFooter getFooter(){
		return footer;
	}

	/**
	 * is refreshing.
	 */
	public boolean isPullRefreshing() {
		return isPullRefreshing;
	}

	/**
	 * set refreshing status.
	 */
	public void setPullRefreshing(boolean isPullRefreshing) {
		this.isPullRefreshing = isPullRefreshing;
	}

	/**
	 * is loading more
	 */
	public boolean isPullLoading() {
		return isPullLoading;
	}

	/**
	 * set loading more status.
	 */
	public void setPullLoading(boolean isPullLoading) {
		this.isPullLoading = isPullLoading;
	}

	/**
	 * enable or disable pull refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {

		this.isPullRefreshEnabled = enable;

		if (!this.isPullRefreshEnabled) {
			headerContent.setVisibility(View.GONE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {

		// Enabling also clears isPullLoading, resets the footer to its normal state and makes a
		// tap on it start loading. Disabling collapses the footer and drops its click listener.
		isPullLoadEnabled = enable;

		if (!isPullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			isPullLoading = false;
			footer.show();
			footer.setState(PullRefreshListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new SafeOnClickListener() {
				@Override
				public void onClickUnsafe(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void stopRefresh() {
		// isPullRefreshing must be cleared before resetHeaderHeight. If it were still true, the
		// reset would either keep the header at full height or return early instead of hiding it.
		if (isPullRefreshing == true) {
			isPullRefreshing = false;
			resetHeaderHeight();
			headerTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void stopLoadMore() {
		if (isPullLoading == true) {
			isPullLoading = false;
			footer.setState(PullRefreshListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Ends both operations and then enables load-more, so the footer ends up visible and tappable.
	 */
	public void stopAll(){
		stopRefresh();
		stopLoadMore();
		setPullLoadEnable(true);
		initShadowView();
	}
	
	/**
	 * Refresh is turned off and the footer stays available for further loads.
	 */
	public void pullLoadFinished(){
		stopAll();
		setPullRefreshEnable(false);
		setPullLoadEnable(true);
	}

	/**
	 * Turns off both features, hiding the header content and collapsing the footer.
	 */
	public void loadFinished(){
		stopAll();
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnListScrollListener) {
			OnListScrollListener l = (OnListScrollListener) mScrollListener;
			l.onListScrolling(this);
		}
	}

	/**
	 * The header clamps negative heights to 0, so dragging up past it just collapses it. The arrow
	 * state changes only while no refresh is running.
	 */
	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());

		if (isPullRefreshEnabled && !isPullRefreshing) { // 未处于刷新状态，更新箭头
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(PullRefreshListViewHeader.STATE_READY);
			} else {
				header.setState(PullRefreshListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list scrolled to its top while the header grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		// Refreshing with height 150 and headerHeight 100 animates from 150 to 100. Not refreshing
		// with height 80 animates from 80 to 0. Refreshing with height 90 or less leaves the
		// header where it is.
		int height = header.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (isPullRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (isPullRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		// Must be set before startScroll so computeScroll applies the animated values to the
		// header.
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// A positive delta means the user pulled up. With margin 20 and delta 15, the height is
		// 35, above 30, so the footer shows READY. A negative result is ignored by
		// setBottomMargin, which leaves the old margin in place.
		int height = footer.getBottomMargin() + (int) delta;
		if (isPullLoadEnabled && !isPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke load
												// more.
				footer.setState(PullRefreshListViewFooter.STATE_READY);
			} else {
				footer.setState(PullRefreshListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		// Animates the margin back to 0, and only when the footer has been pulled out.
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	public void startPullRefresh() {
		// Guards against starting twice, so onRefresh runs once per refresh until stopRefresh
		// clears the flag.
		if (!isPullRefreshEnabled || isPullRefreshing)
			return;
		isPullRefreshing = true;
		header.setState(PullRefreshListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void startLoadMore() {
		// Guards against starting twice, so onLoadMore runs once per load until stopLoadMore
		// clears the flag.
		if (!isPullLoadEnabled || isPullLoading)
			return;
		isPullLoading = true;
		footer.setState(PullRefreshListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last Y when a gesture's first event is not ACTION_DOWN, so the first move does
		// not measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header check runs first. A visible header keeps absorbing movement in either
			// direction until it collapses back to 0.
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				if (isPullRefreshEnabled) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					invokeOnScrolling();
				}
			} else if (getLastVisiblePosition() == itemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				if (isPullLoadEnabled) {
					// The delta is negated so an upward finger move, which has a negative deltaY,
					// grows the footer margin.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture.
		default:
			mLastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (isPullRefreshEnabled
						&& header.getVisiableHeight() > headerHeight) {
					startPullRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == itemCount - 1) {
				// invoke load more.
				if (isPullLoadEnabled
						&& footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// Not loading or loading, the footer margin is animated back to 0 after release.
				resetFooterHeight();
			}
			break;
		}
		// The event always goes to the parent as well, so normal list scrolling still works during
		// a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value. postInvalidate asks for the next frame
		// until computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}

		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored here. The registration with the parent is the one made in initView with this
		// view.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(scrollState);
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// itemCount is updated before the user listener is called.
		itemCount = totalItemCount;

		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setPullRefreshListViewListener(
			PullRefreshListViewListener l) {
		mListViewListener = l;
	}
}
