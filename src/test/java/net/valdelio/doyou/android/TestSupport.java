package net.valdelio.doyou.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.register.RegisterActivity;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;
import net.valdelio.doyou.android.resource.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the server of stubs/, and waiting on the app's threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the server of stubs/ once per JVM, outside Robolectric's sandbox. */
	public static void startServer() {
		try {
			Class.forName("stubserver.BackendServer", true, ClassLoader.getSystemClassLoader())
					.getMethod("start").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("server of stubs/ did not start", e);
		}
	}

	/** Runs the main looper (its clock too) until the condition holds; fails after 20 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from its launcher screen, as a user does; returns the screen it opens. */
	public static Intent startApp() {
		startServer();
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitUntil("the loading screen to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Registers a new user on the register screen (after the app's start); returns its id. */
	public static Long signUp(final String name) {
		if (SharedApplication.getInstance().getSessionToken() == null) {
			startApp();
		}
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.edittext_username)).setText(name);
		((EditText) register.findViewById(R.id.edittext_nickname)).setText(name);
		((EditText) register.findViewById(R.id.edittext_password)).setText("secret1");
		((EditText) register.findViewById(R.id.edittext_password_repreat)).setText("secret1");
		((CheckBox) register.findViewById(R.id.checkbox_privacy)).setChecked(true);
		register.findViewById(R.id.button_register).performClick();
		waitUntil("the user to be registered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				LocalUser user = SharedApplication.getInstance().getLocalUser();
				return user != null && name.equals(user.nickname);
			}
		});
		return SharedApplication.getInstance().getLocalUser().id;
	}
}
