/*
 * Checks the start sequence of LoadingActivity. Each test begins with Start.freshInstall, ends
 * with Start.forgetAppInfo, and calls Start.written after changing stored state before the next
 * start. TestSupport.startApp starts the app, and Start.screen tells which screen it opened next.
 * The tests then check the session token, the device and the stored start state. The router URL
 * list is swapped through reflection on SharedApplication's static ROUTER_SERVICE_URLS.
 */
package net.valdelio.doyou.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.ShortCutUtils;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.data.auto.LocalDevice;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.guide.GuideActivity;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** LoadingActivity's start: router, device, guide or menu, splash image, no network, shortcut. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The router at this URL answers, and registration goes through with it.
	 */
	private static final String ROUTER = "http://router-a.example:10600/route/service/getServiceRouter";
	/**
	 * Alone in the list, this router gives no session token, so it serves as the failing first
	 * URL.
	 */
	private static final String NO_ROUTER = "http://router-x.example:10600/route/service/getServiceRouter";

	private final SharedApplication app = SharedApplication.getInstance();

	@Before
	public void newInstall() throws Exception {
		Start.freshInstall();
	}

	@After
	public void forget() {
		Start.forgetAppInfo();
	}

	@Test
	public void firstStartRegistersAndGuidesLaterStartsShowTheSplashImage() throws Exception {
		// The first start opens the guide and registers a device, which yields a session token.
		assertEquals(GuideActivity.class, Start.screen(TestSupport.startApp()));
		Long device = app.getLocalDevice().id;
		assertNotNull(app.getSessionToken());

		// the splash image list is fetched on a start with a session token, shown from the cache after
		StatePreferenceUtils.setFirstStartApplication(false);
		Start.written();
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));
		File cache = new File(app.getLoadingPath());
		// Two entries: the list and one image.
		TestSupport.waitUntil("the splash image list and image", () -> cache.list() != null && cache.list().length == 2);
		// The next launch shows the cached image as the layout's background.
		LoadingActivity loading = Start.launch();
		assertTrue(loading.findViewById(R.id.layout_loading).getBackground() instanceof BitmapDrawable);
		assertEquals(LoadingMenuActivity.class, Start.screen(Start.next(loading)));
		// The device id stays the same across starts.
		assertEquals(device, app.getLocalDevice().id);
	}

	@Test
	public void deviceStartsOnALaterDayAndOneTheServerForgotGoesOnUnchecked() throws Exception {
		TestSupport.startApp();
		String token = app.getSessionToken();
		int today = TimeUtils.getTodayDayCount();
		// Setting the last start day to yesterday makes this start a later day; the day moves to
		// today and the token is kept.
		StatePreferenceUtils.setLastStartDeviceDay(today - 1);
		Start.written();
		TestSupport.startApp();
		assertEquals(token, app.getSessionToken());
		assertEquals(today, (int) StatePreferenceUtils.getLastStartDeviceDay());

		// a token the server does not know: not ready, so no version check (an update is due) either
		LocalDevice stale = new LocalDevice();
		stale.sessionToken = "forgotten";
		app.setLocalDevice(stale);
		StatePreferenceUtils.setLastStartDeviceDay(today - 1);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Start.forgetAppInfo();
		StatePreferenceUtils.setFirstStartApplication(false);
		Start.written();
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));
		// The day stays yesterday: the forgotten token left the start not ready, yet it still
		// reaches the menu.
		assertEquals(today - 1, (int) StatePreferenceUtils.getLastStartDeviceDay());
	}

	@Test
	public void routerFallsBackToTheNextUrlAndWithoutOneGoesOnUnregistered() throws Exception {
		setRouters(NO_ROUTER);
		assertEquals(GuideActivity.class, Start.screen(TestSupport.startApp()));
		// With only the failing router there is no token, yet the start still goes on to the
		// guide.
		assertNull(app.getSessionToken());

		// The failing URL comes first, so the start has to fall back to the second to get a router
		// and a token.
		setRouters(NO_ROUTER, ROUTER);
		TestSupport.startApp();
		assertNotNull(app.getServiceRouter().defaultRouter);
		assertNotNull(app.getSessionToken());
	}

	@Test
	public void withoutNetworkItSaysSoAndGoesOnToTheMenu() throws Exception {
		StatePreferenceUtils.setFirstStartApplication(false);
		Start.written();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the network as unavailable.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));
		assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		// Without a network no device is registered, so there is no session token.
		assertNull(app.getSessionToken());
	}

	@Test
	public void shortcutIsAddedOnce() {
		// as a new install reads it (this test's app has started once already)
		StatePreferenceUtils.setFirstInstallApp(true);
		Start.written();
		shadowOf(app).clearBroadcastIntents();
		// as SharedApplication.onCreate on two starts
		ShortCutUtils.addShortcut(app);
		Start.written();
		ShortCutUtils.addShortcut(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Two calls send one broadcast: the first clears the first-install flag (checked last), so
		// the second sends nothing.
		assertEquals(1, sent.size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals(app.getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut opens LoadingActivity.
		assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
		assertFalse(StatePreferenceUtils.isFirstInstallApp());
	}

	private static void setRouters(String... urls) {
		ReflectionHelpers.setStaticField(SharedApplication.class, "ROUTER_SERVICE_URLS", urls);
	}
}
