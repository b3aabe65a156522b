/*
 * Runs subclass work through a final run() that catches every Throwable from runUnsafe() and
 * passes it to SystemUtil.handleException.
 */
package net.valdelio.doyou.android.utility.safe;

import net.valdelio.doyou.android.utility.SystemUtil;

public abstract class SafeRunnable implements Runnable {

	@Override
	@Deprecated
	public final void run() {
		try {
			runUnsafe();
		}
		catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public abstract void runUnsafe();
}
