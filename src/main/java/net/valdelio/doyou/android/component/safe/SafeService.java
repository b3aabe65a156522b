/*
 * Service base that routes onBind, onCreate, onStart and onDestroy through overridable Unsafe
 * methods and passes any Throwable to SystemUtil.handleException. A throwing onBindUnsafe makes
 * onBind return null, the same as the default.
 */
package net.valdelio.doyou.android.component.safe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.valdelio.doyou.android.utility.SystemUtil;

public class SafeService extends Service {
	public IBinder onBindUnsafe(Intent intent) {
		return null;
	}

	@Deprecated
	@Override
	public final IBinder onBind(Intent intent) {
		IBinder binder = null;
		try {
			binder = onBindUnsafe(intent);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
		return binder;
	}

	public void onCreateUnsafe() {
		super.onCreate();
	}

	@Deprecated
	@Override
	public final void onCreate() {
		try {
			onCreateUnsafe();
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	/**
	 * onStart is the older start callback that Service's default onStartCommand still calls, so
	 * start requests reach onStartUnsafe unless onStartCommand is overridden.
	 */
	public void onStartUnsafe(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Deprecated
	@Override
	public final void onStart(Intent intent, int startId) {
		try {
			onStartUnsafe(intent, startId);
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}

	public void onDestroyUnsafe() {
		super.onDestroy();
	}

	@Override
	public void onDestroy() {
		try {
			onDestroyUnsafe();
		} catch (Throwable ex) {
			SystemUtil.handleException(this, ex);
		}
	}
}
