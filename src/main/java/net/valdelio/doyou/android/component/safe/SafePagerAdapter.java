/*
 * ViewPager adapter base in which each final PagerAdapter method delegates to a private Safe
 * method, which calls an overridable Unsafe method and passes any Throwable to
 * SystemUtil.handleException. When the Unsafe method throws, the fallbacks are count 0,
 * isViewFromObject false, POSITION_UNCHANGED, no destroy action, and a null page object. The
 * defaults describe an empty pager: no pages, no view matches, and nothing is instantiated.
 */
package net.valdelio.doyou.android.component.safe;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class SafePagerAdapter extends PagerAdapter {
	public int getCountUnsafe() {
		return 0;
	}

	private final int getCountSafe() {
		int count = 0;
		try {
			count = getCountUnsafe();
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return count;
	}

	@Deprecated
	@Override
	public final int getCount() {
		return getCountSafe();
	}

	public boolean isViewFromObjectUnsafe(View view, Object object) {
		return false;
	}

	private final boolean isViewFromObjectSafe(View view, Object object) {
		boolean result = false;
		try {
			result = isViewFromObjectUnsafe(view, object);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return result;
	}

	@Deprecated
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return isViewFromObjectSafe(view, object);
	}

	/**
	 * Unlike the other defaults, this keeps PagerAdapter's own answer, which is
	 * POSITION_UNCHANGED.
	 */
	public int getItemPositionUnsafe(Object object) {
		return super.getItemPosition(object);
	}

	private final int getItemPositionSafe(Object object) {
		// Starting from POSITION_UNCHANGED means a throwing getItemPositionUnsafe leaves the page
		// where it is instead of having ViewPager remove it.
		int position = PagerAdapter.POSITION_UNCHANGED;
		try {
			position = getItemPositionUnsafe(object);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return position;
	}

	@Deprecated
	@Override
	public final int getItemPosition(Object object) {
		return getItemPositionSafe(object);
	}

	public void destroyItemUnsafe(View container, int position, Object object) {
	}

	private final void destroyItemSafe(View container, int position, Object object) {
		try {
			destroyItemUnsafe(container, position, object);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	@Deprecated
	@Override
	public final void destroyItem(View container, int position, Object object) {
		destroyItemSafe(container, position, object);
	}

	/**
	 * Only the older View-container overloads of instantiateItem and destroyItem are wrapped;
	 * PagerAdapter's ViewGroup overloads forward to these by default.
	 */
	public Object instantiateItemUnsafe(View container, int position) {
		return null;
	}

	private final Object instantiateItemSafe(View container, int position) {
		Object object = null;
		try {
			object = instantiateItemUnsafe(container, position);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return object;
	}

	@Deprecated
	@Override
	public final Object instantiateItem(View container, int position) {
		return instantiateItemSafe(container, position);
	}
}
