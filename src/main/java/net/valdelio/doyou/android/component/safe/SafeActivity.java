/*
 * Activity base that routes onCreate and onDestroy through the overridable onCreateUnsafe and
 * onDestroyUnsafe, passing any Throwable to SystemUtil.handleException instead of letting it
 * escape the lifecycle callback. A per-callback flag makes a nested call to the same callback,
 * made while it is still running, return at once.
 */
package net.valdelio.doyou.android.component.safe;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import net.valdelio.doyou.android.utility.SystemUtil;

public class SafeActivity extends Activity {

	private boolean onCreateInProcessing = false;
	private boolean onDestroyInProcessing = false;

	/**
	 * Overrides must call super.onCreateUnsafe so Activity.onCreate still runs, which the platform
	 * requires.
	 */
	protected void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Deprecated
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		try {
			if (onCreateInProcessing) {
				Log.e("activity", "dead lock was detected and avoided.");
				return;
			}
			onCreateInProcessing = true;
			onCreateUnsafe(savedInstanceState);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		} finally {
			onCreateInProcessing = false;
		}
	}

	protected void onDestroyUnsafe() {
		super.onDestroy();
	}

	@Deprecated
	@Override
	protected void onDestroy() {
		try {
			if (onDestroyInProcessing) {
				Log.e("activity", "dead lock was detected and avoided.");
				return;
			}
			onDestroyInProcessing = true;
			onDestroyUnsafe();
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		} finally {
			onDestroyInProcessing = false;
		}
	}
}
