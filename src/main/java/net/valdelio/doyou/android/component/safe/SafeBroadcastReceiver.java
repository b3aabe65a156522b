/*
 * Receiver base whose final onReceive runs the subclass's onReceiveUnsafe and hands any Throwable
 * to SystemUtil.handleException, so a failing handler does not propagate out of onReceive.
 */
package net.valdelio.doyou.android.component.safe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
	@Deprecated
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			onReceiveUnsafe(context, intent);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public abstract void onReceiveUnsafe(Context context, Intent intent);
}
