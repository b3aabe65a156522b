package net.valdelio.doyou.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.guide.GuideActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server of stubs/ and the app from its launcher activity,
 * twice in one process. The first start ends in the guide, which it pages through to the main
 * menu; the next start ends in the main menu, with the device the first start registered. Prints
 * each screen reached with its texts and saves it as a PNG under the build directory (target/).
 * Not a test of its own (its name is outside surefire's default pattern):
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();

		Activity screen = launch("start-1");
		show("first start", screen, "start-1");
		if (screen instanceof GuideActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.testViewPager);
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page, false);
				idle();
			}
			show("guide, last page", screen, "start-1-guide-end");
			screen.findViewById(R.id.imageview_open).performClick();
			screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			show("after the guide", screen, "start-1-menu");
		}

		screen = launch("start-2");
		show("next start", screen, "start-2");

		// asks the server to start the device with the session token the app keeps
		LocalDevice device = SharedApplication.getInstance().getLocalDevice();
		if (device == null || device.sessionToken == null) {
			System.out.println("the device is not registered");
		} else {
			ResultEx started = DeviceService.startDevice(screen, screen.getWindowManager());
			System.out.println("device " + device.id + " (session token " + device.sessionToken + ") "
					+ (started.isSuccess() ? "is registered on the server" : "is refused by the server: " + started.message));
		}
	}

	/** Starts the launcher activity as the home screen does and returns the screen it opens. */
	private Activity launch(String name) throws Exception {
		SharedApplication app = SharedApplication.getInstance();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity loading = open(launcher);
		show("launcher", loading, name + "-loading");
		TestSupport.waitUntil("the loading screen to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return loading;
		}
		return open(next);
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(String when, Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println(when + ": " + screen.getClass().getName() + " shows " + texts);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(buildDirectory(), "appstart-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("  saved " + png);
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The build directory (target/ unless -Dbuild.dir says otherwise), where aapt's package lies. */
	private static File buildDirectory() throws Exception {
		Properties config = new Properties();
		InputStream in = AppStart.class.getClassLoader()
				.getResourceAsStream("com/android/tools/test_config.properties");
		try {
			config.load(in);
		} finally {
			in.close();
		}
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
