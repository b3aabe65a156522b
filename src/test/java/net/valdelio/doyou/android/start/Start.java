package net.valdelio.doyou.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.global.localcache.GlobalCacheUtils;
import net.valdelio.doyou.android.global.localcache.GlobalPreferenceCacheUtils;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the start tests share: a new install, and the launcher screen. */
public final class Start {

	private Start() {
	}

	/**
	 * The app keeps its preferences, device and router in statics for the life of the process,
	 * and the tests of one JVM share that process: forget them, as on a new install.
	 */
	public static void freshInstall() throws Exception {
		for (Class<?> type : new Class<?>[] { StatePreferenceUtils.class, GlobalPreferenceCacheUtils.class,
				GlobalCacheUtils.class }) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		forgetAppInfo();
	}

	/** SharedApplication reads the package's version and meta-data once per process. */
	static void forgetAppInfo() {
		ReflectionHelpers.setStaticField(SharedApplication.class, "doyouAppInfo", null);
		ReflectionHelpers.setStaticField(SharedApplication.class, "ROUTER_SERVICE_URLS", null);
	}

	/** The app writes its preferences on its async thread: waits until what was put is written. */
	static void written() {
		final boolean[] done = { false };
		SharedApplication.postAsync(() -> done[0] = true);
		TestSupport.waitUntil("the preferences to be written", () -> done[0]);
	}

	/** Starts the launcher screen and leaves it running. */
	static LoadingActivity launch() {
		TestSupport.startServer();
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	/** Waits for the launcher screen to finish; the screen it started, or null. */
	static Intent next(final Activity loading) {
		TestSupport.waitUntil("the loading screen to finish", () -> loading.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Class<?> screen(Intent intent) throws ClassNotFoundException {
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<T>) screen(intent), intent).setup().get();
	}
}
