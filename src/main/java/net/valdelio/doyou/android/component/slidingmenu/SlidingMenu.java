package net.valdelio.doyou.android.component.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Holds two views: the menu ("behind") and the screen content ("above"), which lies over the menu.
 * showBehind slides the content to the right by the menu's width and uncovers the menu beneath it;
 * showAbove slides the content back over the menu. The content is never dragged: the menu opens
 * and closes from code only (the header's left image or the back key). The app turns fading,
 * touch slides and the shadow off, so none of them is made.
 */
public class SlidingMenu extends ViewGroup {

	private static final int SLIDE_DURATION = 250;

	private final FrameLayout viewBehind;
	private final FrameLayout viewAbove;
	private boolean behindShowing = false;
	private int behindOffset = 0;

	public SlidingMenu(Context context) {
		super(context);
		viewBehind = new FrameLayout(context);
		viewAbove = new FrameLayout(context);
		// The menu is hidden under the content until showBehind. An invisible view gets no touches,
		// so taps on empty parts of the content cannot reach the menu.
		viewBehind.setVisibility(View.INVISIBLE);
		// The menu is added first so that the content is drawn over it.
		addView(viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces the content (the view above the menu).
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		viewAbove.removeAllViews();
		viewAbove.addView(view, params);
	}

	/**
	 * Replaces the menu (the view behind the content).
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		viewBehind.removeAllViews();
		viewBehind.addView(view, params);
	}

	/**
	 * The container of the content view.
	 */
	public ViewGroup getCustomViewAbove() {
		return viewAbove;
	}

	/**
	 * @param offset
	 *            the width in pixels of the content strip that stays on screen while the menu is
	 *            shown; 0 lets the menu fill the whole screen.
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	/**
	 * The menu never fades.
	 */
	public void setFadeEnabled(boolean enabled) {
	}

	/**
	 * Touching the content never starts a slide.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/**
	 * No shadow is drawn.
	 */
	public void setShadowWidth(int width) {
	}

	public boolean isBehindShowing() {
		return behindShowing;
	}

	/**
	 * Slides the content aside and shows the menu.
	 */
	public void showBehind() {
		if (behindShowing) {
			return;
		}
		behindShowing = true;
		viewBehind.setVisibility(View.VISIBLE);
		slide(-getOpenedLeft());
	}

	/**
	 * Slides the content back over the menu.
	 */
	public void showAbove() {
		if (!behindShowing) {
			return;
		}
		behindShowing = false;
		// The menu is invisible from now on; its animation keeps it drawn while the content slides
		// back over it.
		viewBehind.setVisibility(View.INVISIBLE);
		slide(getOpenedLeft());
	}

	/**
	 * Moves the content to its new place at once (the next layout pass puts it there) and animates
	 * the way from the old place. Until the view has a size there is nothing to animate.
	 */
	private void slide(int fromXDelta) {
		requestLayout();
		if (getWidth() == 0) {
			return;
		}
		Animation aboveAnimation = new TranslateAnimation(fromXDelta, 0f, 0f, 0f);
		aboveAnimation.setDuration(SLIDE_DURATION);
		viewAbove.startAnimation(aboveAnimation);

		Animation behindAnimation = new AlphaAnimation(1f, 1f);
		behindAnimation.setDuration(SLIDE_DURATION);
		viewBehind.startAnimation(behindAnimation);
	}

	/**
	 * The left edge of the content while the menu is shown.
	 */
	private int getOpenedLeft() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		viewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int behindWidth = Math.max(0, width - behindOffset);
		viewBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		viewBehind.layout(0, 0, Math.max(0, width - behindOffset), height);
		int aboveLeft = behindShowing ? Math.max(0, width - behindOffset) : 0;
		viewAbove.layout(aboveLeft, 0, aboveLeft + width, height);
	}
}
