/*
 * Click listener base whose final onClick runs the subclass's onClickUnsafe and hands any
 * Throwable to SystemUtil.handleException, so nothing thrown reaches the dialog.
 */
package net.valdelio.doyou.android.component.safe;

import android.content.DialogInterface;

import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class DialogInterfaceSafeOnClickListener implements DialogInterface.OnClickListener {

	@Override
	@Deprecated
	public final void onClick(DialogInterface dialog, int which) {
		try {
			this.onClickUnsafe(dialog, which);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public abstract void onClickUnsafe(DialogInterface dialog, int which);
}
