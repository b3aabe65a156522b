/*
 * A list header whose inner inflated layout has its height set directly, so PullRefreshListView
 * can reveal it gradually while dragging. setState switches between an arrow, a progress bar and
 * hint texts. Rotate animations flip the arrow between the normal and ready states. The state
 * starts as STATE_REFRESHING, and a call with the current state returns without changes.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.valdelio.doyou.android.resource.R;

public class PullRefreshListViewHeader extends LinearLayout {

	private LinearLayout headerLayout;
	private ImageView arrowImage;
	private TextView headerHint;
	private ProgressBar progressBar;

	private Animation mRotateDownAnim;

	private final int ROTATE_ANIM_DURATION = 180;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	/**
	 * Because of this start value, a first setState(STATE_REFRESHING) returns without touching the
	 * views.
	 */
	private int mState = STATE_REFRESHING;

	public PullRefreshListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public PullRefreshListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 顶部刷新试图
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_refresh_listview_header, null);
		this.addView(headerLayout, lp);
		// Aligns the inner layout to the bottom of this view.
		this.setGravity(Gravity.BOTTOM);
		setOrientation(LinearLayout.VERTICAL); 

		arrowImage = (ImageView) findViewById(R.id.image_arrow);
		headerHint = (TextView) findViewById(R.id.text_header_hint);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Rotates half a turn about the image centre. fillAfter keeps the arrow flipped after the
		// animation ends.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Going back from READY rotates the arrow down again. Coming from REFRESHING only
			// clears the leftover animation.
			if (mState == STATE_READY) {
				arrowImage.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowImage.clearAnimation();
			}
			headerHint.setText(R.string.pull_can_refresh);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnim);
				headerHint.setText(R.string.loosen_will_refresh);
			}
			break;
		case STATE_REFRESHING:
			headerHint.setText(R.string.loading);
			break;
		default:
		}

		mState = state;
	}

	/**
	 * set header view's visible height.
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// A drag that shrinks the header by more than its current height ends at 0 instead of a
		// negative height.
		if (height < 0)
			height = 0;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout
				.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
	}

	/**
	 * get header view's visible height
	 */
	public int getVisiableHeight() {
		// Returns the height from the last layout pass, so a read right after setVisiableHeight
		// can still give the old value.
		return headerLayout.getHeight();
	}
	/**
	 * Assigned in initView together with mRotateDownAnim.
	 */
	private Animation rotateUpAnim;
}
