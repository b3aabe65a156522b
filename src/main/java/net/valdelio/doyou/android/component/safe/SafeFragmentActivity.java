/*
 * Support-library FragmentActivity base that routes onCreate, onPostCreate, onKeyUp and onDestroy
 * through overridable Unsafe methods and passes any Throwable to SystemUtil.handleException. Each
 * default calls the matching FragmentActivity method, so overrides must call their super Unsafe
 * method to keep framework behaviour. Only onDestroy carries a flag that makes a nested call, made
 * while it runs, return immediately.
 */
package net.valdelio.doyou.android.component.safe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import net.valdelio.doyou.android.utility.SystemUtil;

public class SafeFragmentActivity extends FragmentActivity {

	private boolean onDestroyInProcessing = false;

	public void onCreateUnsafe(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Deprecated
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
			onCreateUnsafe(savedInstanceState);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public void onPostCreateUnsafe(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Deprecated
	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		try {
			onPostCreateUnsafe(savedInstanceState);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public boolean onKeyUpUnsafe(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Deprecated
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// False, the value kept when onKeyUpUnsafe throws, reports the key event as not handled.
		boolean result = false;
		try {
			result = onKeyUpUnsafe(keyCode, event);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return result;
	}

	protected void onDestroyUnsafe() {
		super.onDestroy();
	}

	@Deprecated
	@Override
	protected void onDestroy() {
		try {
			// A second onDestroy arriving while one is still running logs and returns without
			// calling onDestroyUnsafe again.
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
