package net.valdelio.doyou.android;

import net.valdelio.doyou.android.global.SharedApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app runs a nested Looper.loop() on its main thread to restart it after a crash. Robolectric
 * runs the main looper from the test's own thread, where that loop would never return: under the
 * tests it returns at once, and the test drives the looper.
 */
@Implements(SharedApplication.class)
public class ShadowSharedApplication extends ShadowApplication {

	@Implementation
	public boolean loopUnsafe() {
		return false;
	}
}
