/*
 * View click listener base whose final onClick runs onClickUnsafe and hands any Throwable to
 * SystemUtil.handleException.
 */
package net.valdelio.doyou.android.component.safe;

import android.view.View;

import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class SafeOnClickListener implements View.OnClickListener {

	@Override
	@Deprecated
	public final void onClick(View view) {
		try {
			onClickUnsafe(view);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public abstract void onClickUnsafe(View view);
}
