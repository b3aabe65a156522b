/*
 * Pager adapter over a fixed array of prebuilt page views. Each page is added to the ViewPager
 * when it is instantiated and removed when it is destroyed, and the view itself serves as the page
 * key.
 */
package net.valdelio.doyou.android.component.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import net.valdelio.doyou.android.component.safe.SafePagerAdapter;

public class ViewPageAdapter extends SafePagerAdapter {

	private View[] pageViews;
	/**
	 * Taken from the array length once, in the constructor; a null array makes the constructor
	 * throw.
	 */
	private int pageViewCount = 0;

	public ViewPageAdapter(View[] pageViews) {
		this.pageViews = pageViews;
		pageViewCount = pageViews.length;
	}

	@Override
	public int getCountUnsafe() {// 获得page的个数
		return pageViewCount;
	}

	@Override
	public boolean isViewFromObjectUnsafe(View view, Object obj) {// 判断是否由对象生成界面
		// The identity check works because instantiateItemUnsafe returns the page view itself as
		// the key.
		return view == obj;
	}

	@Override
	public int getItemPositionUnsafe(Object object) {
		return super.getItemPositionUnsafe(object);
	}

	@Override
	public void destroyItemUnsafe(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews[position]);
	}

	@Override
	public Object instantiateItemUnsafe(View container, int position) {
		((ViewPager) container).addView(pageViews[position]);
		return pageViews[position];
	}

}
