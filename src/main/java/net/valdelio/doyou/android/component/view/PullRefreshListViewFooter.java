/*
 * A list footer whose inner content view shows a hint text or a progress bar, chosen by setState.
 * PullRefreshListView reads and sets the content view's bottom margin as the pull distance, and
 * hide and show collapse or restore the footer's height.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

public class PullRefreshListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View progressBar;
	private TextView footerHint;

	private View footer;

	public PullRefreshListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public PullRefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Any value other than READY or LOADING is handled as NORMAL.
	 */
	public void setState(int state) {
		if (state == STATE_READY) {
			progressBar.setVisibility(View.INVISIBLE);
			footerHint.setText(R.string.loosen_load_more);
			footerHint.setVisibility(View.VISIBLE);
		} else if (state == STATE_LOADING) {
			footerHint.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {// not ready, normal,
			progressBar.setVisibility(View.INVISIBLE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.view_more);
		}
	}

	/**
	 * Negative heights are ignored, so the margin never drops below 0; a negative input keeps the
	 * previous margin rather than setting 0.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		lp.bottomMargin = height;
		footer.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/** normal status */
	public void normal() {
		footerHint.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/** loading status */
	public void loading() {
		footerHint.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/** hide footer when disable pull load more */
	public void hide() {
		// Setting the height to 0 as well as GONE makes the footer take no space in the list; show
		// restores a wrap-content height.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		lp.height = 0;
		footer.setLayoutParams(lp);
		footer.setVisibility(View.GONE);
	}

	/** show footer */
	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		footer.setLayoutParams(lp);
		footer.setVisibility(View.VISIBLE);
	}

	private void initView(Context context) {
		RelativeLayout moreView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.pull_refresh_listview_footer, null);
		RelativeLayout.LayoutParams moreViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(moreView, moreViewLayoutParams);
		
		footer = moreView.findViewById(R.id.layout_footer_content);
		progressBar = moreView.findViewById(R.id.progressbar);
		footerHint = (TextView) moreView.findViewById(R.id.text_footer_hint);
	}

}
