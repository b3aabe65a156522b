package net.valdelio.doyou.android.component.slidingmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import net.valdelio.doyou.android.component.safe.SafeFragmentActivity;

/**
 * FragmentActivity whose window holds a SlidingMenu: the views given to setContentView become the
 * content above the menu, and the view given to setBehindContentView becomes the menu. The
 * SlidingMenu is made in onCreateUnsafe, so subclasses can set both views after calling super.
 */
public class SlidingFragmentActivity extends SafeFragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreateUnsafe(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// The menu is the window's content from the start, so findViewById reaches both the
		// content and the menu, and fragments can be added to containers in the menu.
		super.setContentView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, slidingMenu.getCustomViewAbove(), false);
		slidingMenu.setContent(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view, params);
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		slidingMenu.setMenu(view, layoutParams);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * True once onCreateUnsafe has made the sliding menu.
	 */
	public boolean isSlidingEnabled() {
		return slidingMenu != null;
	}

	@Override
	public void toggle() {
		if (slidingMenu.isBehindShowing()) {
			showAbove();
		} else {
			showBehind();
		}
	}

	@Override
	public void showAbove() {
		slidingMenu.showAbove();
	}

	@Override
	public void showBehind() {
		slidingMenu.showBehind();
	}
}
