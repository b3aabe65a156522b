/*
 * Robolectric tests for downloads and the settings screens around them. Each test starts with the
 * setting preferences cleared and a small amount of free space registered. Helpers click a view,
 * check which screen was started and build it: `starts` leaves the screen uncreated, while `open`
 * and `downloadSettings` set it up. `slowNetwork` is a local HTTP server that sends half of every
 * file and holds back the rest until a latch is released. This keeps downloads in flight long
 * enough to check the notification, the list rows, the count limit and cancelling.
 * `downloadUpdatePackage` fetches the package named in `stubs/data.json` from the test server and
 * blocks until the downloader is done.
 */
package net.valdelio.doyou.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.SettingPreferenceUtils;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.module.setting.FinishedDownloadedActivity;
import net.valdelio.doyou.android.module.setting.NowDownloadActivity;
import net.valdelio.doyou.android.module.setting.SettingAppDownloadManageActivity;
import net.valdelio.doyou.android.module.setting.SettingAppManageActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.resource.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Downloads: progress, the settings' limits, the lists of downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Reassigned before each test, because Robolectric gives every test its own application.
	 */
	private Application app;

	@Before
	public void defaults() {
		app = RuntimeEnvironment.getApplication();
		// `commit` writes at once, so every setting is back to its default before a screen reads
		// it. For example, the download count field shows "3" in
		// `downloadSettingsAreSavedAndShownAgain`.
		SettingPreferenceUtils.getSharedPreferences().edit().clear().commit();
		// the device has 4 MB free
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 1000, 1000);
	}

	/**
	 * Runs the tasks queued on the main looper, such as the toasts and list updates that click
	 * handlers post.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen a click starts, built but not yet created. */
	static <T extends Activity> ActivityController<T> starts(View clicked, Class<T> screen) {
		// Clearing first makes sure the intent read below is the one this click started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		clicked.performClick();
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails when the click started a different screen; if nothing was started, the intent is
		// null and this line throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent);
	}

	/**
	 * `setup` takes the screen through create, start, resume and visible.
	 */
	static <T extends Activity> ActivityController<T> open(View clicked, Class<T> screen) {
		return starts(clicked, screen).setup();
	}

	/** The download settings, opened from the settings' home screen. */
	static ActivityController<SettingAppDownloadManageActivity> downloadSettings() {
		Activity home = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
		return open(home.findViewById(R.id.tbrow_download), SettingAppDownloadManageActivity.class);
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The next started activity with this action, skipping others. */
	Intent started(String action) {
		// Reads the started intents until the queue is empty. Intents with other actions are taken
		// off the queue and lost. The result is null when none matches, which the download test
		// relies on in `assertNull`.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static Resource resource(String pkg, String url, int versionCode) {
		Resource r = new Resource();
		r.packageName = pkg;
		// The name is the package's last dotted part: "net.example.alpha" gives "alpha". A package
		// without a dot gives the whole string, since -1 + 1 = 0.
		r.name = pkg.substring(pkg.lastIndexOf('.') + 1);
		r.versionCode = versionCode;
		r.downloadUrl = url;
		return r;
	}

	/** Downloads the app's update package, the one the server's data file names, and waits for it. */
	File downloadUpdatePackage() throws Exception {
		JSONObject version = data().getJSONObject("version");
		// The URL and version code come from the "version" entry of the stub data file, so the
		// package matches what the test server serves.
		final Resource r = resource(app.getPackageName(), "dy:" + version.getLong("fileId") + ".apk",
				version.getInt("versionCode"));
		new ResourceHandler(app).download(r);
		// Waits until the downloader no longer tracks the resource. `idle` then runs the
		// completion work the download posted to the main thread.
		TestSupport.waitUntil("the download", () -> !ResourceDownloader.getInstance().isDownloading(r));
		idle();
		return new File(CacheUtils.getDownloadAppFilePath(r.packageName, r.versionCode));
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The percentage the download notification shows, if there is one. */
	String notificationProgress() {
		for (Notification n : notifications()) {
			// Takes the first notification built on the download layout and inflates its remote
			// view to read the progress text.
			if (n.contentView != null && n.contentView.getLayoutId() == R.layout.notification_item_download) {
				return text(n.contentView.apply(app, null).findViewById(R.id.text_progress));
			}
		}
		return null;
	}

	/** A slow network: sends the first half of every file, the rest once released. */
	static HttpServer slowNetwork(final CountDownLatch release) throws Exception {
		HttpServer network = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		network.createContext("/", exchange -> {
			// The declared length of 8000 tells the client the total. After the first 4000 bytes
			// the progress is 4000 / 8000 = 50%, the value the test waits for.
			exchange.sendResponseHeaders(200, 8000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4000]);
			out.flush();
			try {
				// Holds the response open until the test releases the latch. The cached thread
				// pool gives each parallel request its own thread to block on.
				release.await();
			} catch (InterruptedException e) {
				// When interrupted, the response is left unfinished.
				return;
			}
			out.write(new byte[4000]);
			out.close();
		});
		network.setExecutor(Executors.newCachedThreadPool());
		network.start();
		return network;
	}

	void showsEmptyTip(Activity now) {
		// The list fills asynchronously, so the check polls until the tip shows the empty text.
		TestSupport.waitUntil("the empty tip", () -> now.findViewById(R.id.layout_tips).getVisibility() == View.VISIBLE
				&& app.getString(R.string.tip_downloading_empty).equals(text(now.findViewById(R.id.text_tips))));
		assertEquals(View.GONE, now.findViewById(R.id.listcontent_downloading).getVisibility());
	}

	@Test
	public void downloadsInFlightShowTheirProgressKeepToTheCountAndCanBeCancelled() throws Exception {
		TestSupport.startApp();
		// A limit of two makes the third request below be refused. With install-on-finish off, a
		// finished download starts no view intent.
		SettingPreferenceUtils.setDownLoadCount(2);
		SettingPreferenceUtils.setDownLoadInstall(false);
		TestSupport.waitUntil("the settings", () -> SettingPreferenceUtils.getDownloadCount() == 2
				&& !SettingPreferenceUtils.getDownLoadInstall());
		CountDownLatch release = new CountDownLatch(1);
		HttpServer network = slowNetwork(release);
		// Port 0 let the system pick a free port, which is read back here.
		String url = "http://localhost:" + network.getAddress().getPort() + "/";
		ResourceHandler handler = new ResourceHandler(app);
		Activity settings = downloadSettings().get();
		// nothing downloading yet: the screen says so
		showsEmptyTip(open(settings.findViewById(R.id.tbrow_now_downloading), NowDownloadActivity.class).get());
		Activity now;
		try {
			handler.download(resource("net.example.alpha", url + "alpha.apk", 1));
			// Alpha must be in flight, holding at 50%, before the others are queued.
			TestSupport.waitUntil("the notification at 50%", () -> "50%".equals(notificationProgress()));
			handler.download(resource("net.example.beta", url + "beta.apk", 1));
			// Gamma is the third download while two are in flight, so it is refused with the
			// count-limit toast.
			handler.download(resource("net.example.gamma", url + "gamma.apk", 1));
			idle();
			assertTrue(ShadowToast.showedToast(app.getString(R.string.tip_download_count_limit)));

			now = open(settings.findViewById(R.id.tbrow_now_downloading), NowDownloadActivity.class).get();
			final ListView list = (ListView) now.findViewById(R.id.listcontent_downloading);
			TestSupport.waitUntil("both rows at 50", () -> list.getChildCount() == 2
					&& "50".equals(text(list.getChildAt(0).findViewById(R.id.text_progress)))
					&& "50".equals(text(list.getChildAt(1).findViewById(R.id.text_progress))));
			View alpha = list.getChildAt(0);
			assertEquals("alpha", text(alpha.findViewById(R.id.text_resource_name)));
			assertEquals(50, ((ProgressBar) alpha.findViewById(R.id.progress_bar)).getProgress());
			// Cancelling alpha while the server still holds its second half.
			alpha.findViewById(R.id.button_cancel_download).performClick();
			idle();
			assertEquals(app.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
		} finally {
			// Releasing in `finally` lets the server threads and beta finish even when an
			// assertion above fails.
			release.countDown();
		}
		// The map empties once beta has finished and the cancelled alpha is gone.
		TestSupport.waitUntil("the end", () -> ResourceDownloader.getInstance().getMapDownloading().isEmpty());
		showsEmptyTip(now);
		// beta ends with a sound and a notification that installs it; alpha was cancelled
		assertNull(started(Intent.ACTION_VIEW));
		Notification done = null;
		for (Notification n : notifications()) {
			// Keeps the last notification whose title is the "downloaded" text.
			done = app.getString(R.string.downloaded).equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : done;
		}
		assertEquals("beta" + app.getString(R.string.download_finished), done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_SOUND, done.defaults);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		// The install intent points at beta's cached package file for version code 1.
		assertEquals(CacheUtils.getDownloadAppFilePath("net.example.beta", 1), install.getData().getPath());
		network.stop(0);
	}

	@Test
	public void downloadSettingsAreSavedAndShownAgain() {
		TestSupport.startServer();
		ActivityController<SettingAppDownloadManageActivity> controller = downloadSettings();
		Activity settings = controller.get();
		// "3" is the count shown with the preferences cleared in `defaults`.
		assertEquals("3", text(settings.findViewById(R.id.text_download_count)));
		((EditText) settings.findViewById(R.id.text_download_count)).setText("5");
		((EditText) settings.findViewById(R.id.text_limit_size)).setText("20");
		// Tapping the rows toggles their check boxes: the sound notice goes from checked to
		// unchecked, and delete-after-install goes on.
		settings.findViewById(R.id.tbrow_downloaded_sound_notify).performClick();
		settings.findViewById(R.id.tbrow_installed_delete_file).performClick();
		// The screen saves its fields when it is taken down, so the test waits for the stored
		// values after `destroy`.
		controller.pause().stop().destroy();
		TestSupport.waitUntil("the settings to be saved", () -> SettingPreferenceUtils.getDownloadCount() == 5
				&& SettingPreferenceUtils.getLimitSize() == 20 && SettingPreferenceUtils.getDownLoadDelete());

		settings = downloadSettings().get();
		assertEquals("5", text(settings.findViewById(R.id.text_download_count)));
		// The limit is stored as 20 and shown with an "M" suffix.
		assertEquals("20M", text(settings.findViewById(R.id.text_limit_size)));
		assertFalse(checked(settings, R.id.check_downloaded_sound_notify));
		assertTrue(checked(settings, R.id.check_downloaded_install_notify));
		assertTrue(checked(settings, R.id.check_installed_delete_file));
	}

	@Test
	public void finishedDownloadsCanBeDeletedAndInstalledOnesGoWhenSet() throws Exception {
		TestSupport.startApp();
		// The package is the app's own update, so its app counts as installed, and the row's menu
		// offers start or delete.
		File apk = downloadUpdatePackage();
		Activity settings = downloadSettings().get();
		Activity finished = open(settings.findViewById(R.id.tbrow_finished_download), FinishedDownloadedActivity.class).get();
		final ListView list = (ListView) finished.findViewById(R.id.listcontent_downloaded);
		TestSupport.waitUntil("the downloaded package", () -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Doyou", text(row.findViewById(R.id.text_resource_name)));
		assertEquals("1.0", text(row.findViewById(R.id.text_version_name)));
		// its app is installed: the menu starts it or deletes the file
		row.findViewById(R.id.image_arrow_menu).performClick();
		idle();
		// The row is read again after the menu click and `idle`, since the list may have rebuilt
		// its rows.
		row = list.getChildAt(0);
		row.findViewById(ResourceHandler.MENU_ID_DELETE).performClick();
		idle();
		assertEquals(app.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());
		// Deleting the file also removes its row.
		assertEquals(0, list.getChildCount());

		// with "delete the installed packages' files" set, the list deletes them itself
		SettingPreferenceUtils.setDownLoadDelete(true);
		TestSupport.waitUntil("the setting", () -> SettingPreferenceUtils.getDownLoadDelete());
		final File again = downloadUpdatePackage();
		// (not laid out: the screen's thread changes the list's rows outside the UI thread)
		starts(settings.findViewById(R.id.tbrow_finished_download), FinishedDownloadedActivity.class).create().start().resume();
		TestSupport.waitUntil("the file to be deleted", () -> !again.exists());
	}

	static void install(String pkg, String label, boolean onSdCard) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Only the external-storage flag decides which of the two management lists the app lands
		// in.
		info.applicationInfo.flags = onSdCard ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Ticks the app's row in the list, as a tap on it does. */
	static void tick(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (label.equals(text(list.getChildAt(i).findViewById(R.id.text_apptitle)))) {
				// Clicks row i with position i and id i, as a tap would.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// Fails the test when no row shows the label.
		throw new AssertionError(label + " not listed");
	}

	@Test
	public void appManagementListsTheInstalledAppsToUninstallOrShowTheirDetails() {
		TestSupport.startServer();
		// Twelve phone apps plus one on the SD card. The phone list is checked with at least 12,
		// since other installed packages may be listed too.
		for (int i = 1; i <= 12; i++) {
			install("net.example.app" + i, "App" + i, false);
		}
		install("net.example.stored", "Stored", true);
		Activity home = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
		Activity manage = open(home.findViewById(R.id.tbrow_app_move), SettingAppManageActivity.class).get();
		final ListView phone = (ListView) manage.findViewById(R.id.list_app_inphone);
		final ListView sdCard = (ListView) manage.findViewById(R.id.list_app_insdcard);
		TestSupport.waitUntil("the lists", () -> phone.getAdapter().getCount() >= 12 && sdCard.getAdapter().getCount() == 1);
		// inside the page's scroll view each list shows all its rows
		assertEquals(phone.getAdapter().getCount(), phone.getChildCount());

		View uninstall = manage.findViewById(R.id.textview_uninstall);
		// Nothing is ticked yet, so the uninstall button only shows the not-selected toast.
		uninstall.performClick();
		idle();
		assertEquals(app.getString(R.string.app_manager_not_select_resource), ShadowToast.getTextOfLatestToast());

		tick(phone, "App12");
		// With App12 ticked, move-to-SD-card opens the system details screen for that package.
		manage.findViewById(R.id.textview_move_to_sdcard).performClick();
		assertEquals("package:net.example.app12", started("android.settings.APPLICATION_DETAILS_SETTINGS").getDataString());
		uninstall.performClick();
		assertEquals("package:net.example.app12", started(Intent.ACTION_DELETE).getDataString());

	}

	static JSONObject data() throws Exception {
		// The path is relative to the working directory the tests run in.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
	}
}
