package net.valdelio.doyou.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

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
}
