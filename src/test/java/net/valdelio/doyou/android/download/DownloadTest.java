package net.valdelio.doyou.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.SettingPreferenceUtils;
import net.valdelio.doyou.android.data.DoyouAppInfo;
import net.valdelio.doyou.android.data.auto.Resource;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.setting.FinishedDownloadedActivity;
import net.valdelio.doyou.android.module.setting.NowDownloadActivity;
import net.valdelio.doyou.android.module.setting.SettingAppDownloadManageActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;
import net.valdelio.doyou.android.resource.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Downloads: the update from the start, progress, the settings' limits, the lists of downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Application app;

	@Before
	public void defaults() {
		app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		SettingPreferenceUtils.getSharedPreferences().edit().clear().commit();
		// the device has 4 MB free
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 1000, 1000);
	}

	static <T extends Activity> T open(View clicked, Class<T> screen) {
		clicked.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The next started activity with this action, skipping others. */
	Intent started(String action) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	Resource resource(String pkg, String url) {
		Resource r = new Resource();
		r.packageName = pkg;
		r.name = pkg.substring(pkg.lastIndexOf('.') + 1);
		r.versionCode = 1;
		r.downloadUrl = url;
		return r;
	}

	/** Downloads the package the server's data file names (file 2) and waits for it to end. */
	File downloadServerPackage(String pkg) {
		final Resource r = resource(pkg, "dy:2.apk");
		new ResourceHandler(app).download(r);
		TestSupport.waitUntil("the download", () -> !ResourceDownloader.getInstance().isDownloading(r));
		return new File(CacheUtils.getDownloadAppFilePath(pkg, 1));
	}

	/** The percentage the download notification shows, if there is one. */
	String notificationProgress() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			return text(n.contentView.apply(app, null).findViewById(R.id.text_progress));
		}
		return null;
	}

	/** A slow network: sends the first half of every file, the rest once released. */
	static HttpServer slowNetwork(final CountDownLatch release) throws Exception {
		HttpServer network = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		network.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 8000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4000]);
			out.flush();
			try {
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			out.write(new byte[4000]);
			out.close();
		});
		network.setExecutor(Executors.newCachedThreadPool());
		network.start();
		return network;
	}

	@Test
	public void updateFromTheStartDownloadsThePackageAndOffersToInstallIt() throws Exception {
		TestSupport.startServer();
		DoyouAppInfo info = SharedApplication.getDoyouAppInfo();
		int installed = info.versionCode;
		info.versionCode = 0; // an old version: the server asks for the update
		try {
			Robolectric.buildActivity(LoadingActivity.class).setup();
			TestSupport.waitUntil("the update dialog",
					() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			info.versionCode = installed;
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		final Intent[] installer = new Intent[1];
		TestSupport.waitUntil("the installer", () -> (installer[0] = started(Intent.ACTION_VIEW)) != null);
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		JSONObject version = data().getJSONObject("version");
		assertEquals(new File(CacheUtils.getDownloadAppFilePath(app.getPackageName(), version.getInt("versionCode"))), apk);
		assertArrayEquals(serverFile(version.getLong("fileId")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadsInFlightShowTheirProgressKeepToTheCountAndCanBeCancelled() throws Exception {
		TestSupport.startApp();
		SettingPreferenceUtils.setDownLoadCount(2);
		TestSupport.waitUntil("the count", () -> SettingPreferenceUtils.getDownloadCount() == 2);
		CountDownLatch release = new CountDownLatch(1);
		HttpServer network = slowNetwork(release);
		String url = "http://localhost:" + network.getAddress().getPort() + "/";
		ResourceHandler handler = new ResourceHandler(app);
		try {
			handler.download(resource("net.example.alpha", url + "alpha.apk"));
			TestSupport.waitUntil("the notification at 50%", () -> "50%".equals(notificationProgress()));
			handler.download(resource("net.example.beta", url + "beta.apk"));
			handler.download(resource("net.example.gamma", url + "gamma.apk"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.tip_download_count_limit), ShadowToast.getTextOfLatestToast());

			Activity home = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
			Activity settings = open(home.findViewById(R.id.tbrow_download), SettingAppDownloadManageActivity.class);
			assertEquals("2", text(settings.findViewById(R.id.text_downloading)));
			Activity now = open(settings.findViewById(R.id.tbrow_now_downloading), NowDownloadActivity.class);
			final ListView list = (ListView) now.findViewById(R.id.listcontent_downloading);
			TestSupport.waitUntil("both rows at 50", () -> list.getChildCount() == 2
					&& "50".equals(text(list.getChildAt(0).findViewById(R.id.text_progress)))
					&& "50".equals(text(list.getChildAt(1).findViewById(R.id.text_progress))));
			View alpha = list.getChildAt(0);
			assertEquals("alpha", text(alpha.findViewById(R.id.text_resource_name)));
			assertEquals(50, ((ProgressBar) alpha.findViewById(R.id.progress_bar)).getProgress());
			alpha.findViewById(R.id.button_cancel_download).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
			TestSupport.waitUntil("beta alone", () -> list.getChildCount() == 1
					&& "beta".equals(text(list.getChildAt(0).findViewById(R.id.text_resource_name))));
		} finally {
			release.countDown();
		}
		TestSupport.waitUntil("the end", () -> ResourceDownloader.getInstance().getMapDownloading().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// beta ends and is offered to install; alpha was cancelled
		Intent installer = started(Intent.ACTION_VIEW);
		assertEquals(CacheUtils.getDownloadAppFilePath("net.example.beta", 1), installer.getData().getPath());
		assertNull(started(Intent.ACTION_VIEW));
		assertNull(notificationProgress());
		network.stop(0);
	}

	static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
	}

	/** The bytes of a file of the server's data file. */
	static byte[] serverFile(long id) throws Exception {
		for (int i = 0; i < data().getJSONArray("files").length(); i++) {
			JSONObject f = data().getJSONArray("files").getJSONObject(i);
			if (f.getLong("id") == id) {
				return Base64.getDecoder().decode(f.getString("data"));
			}
		}
		return null;
	}
}
