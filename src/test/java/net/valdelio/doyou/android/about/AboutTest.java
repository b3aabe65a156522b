/*
 * Drives the main menu's About, Help and VIP entries against the stub server. Each test starts
 * from the app's loading screen and a freshly built menu. The open helper clicks a view, checks
 * the class named in the next started intent and builds that screen from it, so every step asserts
 * where it leads. Toasts and dialogs that come from background work are awaited through
 * TestSupport.waitUntil, which runs the main looper. The cached app info is cleared after each
 * test and wherever a test changes the package's version or edition, so the next screen built
 * reads those values again.
 */
package net.valdelio.doyou.android.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.about.AboutActivity;
import net.valdelio.doyou.android.module.about.WebviewActivity;
import net.valdelio.doyou.android.module.help.HelpActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main menu's About, Help and feedback, and the VIP web page of the enterprise edition. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private final SharedApplication app = SharedApplication.getInstance();
	private LoadingMenuActivity menu;

	@Before
	public void startToTheMenu() {
		// startApp only waits for the loading screen to finish. The menu is then built directly,
		// not from the intent the loading screen started.
		TestSupport.startApp();
		menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		// Drops the intents started so far, so the next getNextStartedActivity in open() returns
		// the intent of its own click.
		shadowOf(app).clearNextStartedActivities();
	}

	/** SharedApplication reads the version and edition once per process: read them again later. */
	@After
	public void forgetAppInfo() {
		// Nulls the static cache by reflection, so the next read takes the version and meta-data
		// again from the package info, which the tests change through the shadow package manager.
		ReflectionHelpers.setStaticField(SharedApplication.class, "doyouAppInfo", null);
	}

	@Test
	public void aboutShowsTheVersionAndTheAppInfoChecksForUpdatesAndOpensItsPages() {
		AboutActivity about = open(menu, R.id.image_about, AboutActivity.class);
		// The label shows the beta string followed by the package's version name.
		assertEquals(app.getString(R.string.doyou_beta) + "1.0", text(about, R.id.textview_versionname));

		about.findViewById(R.id.copyright).performLongClick();
		toast(app.getString(R.string.app_name) + " (个人版)\n版本: 1.0（内部版本: 4）\n渠道: official\n发布: 2013-06-01 release");
		// Each toast is awaited on its own. ShadowToast.showedToast matches any toast shown so
		// far, so the order of the searching and up-to-date toasts is not checked.
		about.findViewById(R.id.button_update).performClick();
		toast(app.getString(R.string.tip_finding_new_version));
		toast(app.getString(R.string.tip_is_new));

		WebviewActivity page = open(about, R.id.text_ptotocol, WebviewActivity.class);
		assertEquals(app.getString(R.string.user_protocol), page.getTextTitle().getText().toString());
		assertEquals(app.getString(R.string.agreement_url), loaded(page, R.id.webview));
		// the header keeps only its back image
		assertEquals(View.GONE, page.findViewById(R.id.image_middle).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.image_right).getVisibility());
	}

	@Test
	public void anUpdateFoundOnAboutIsDownloadedAndAForcedOneClosesTheScreen() {
		// a memory card with room for the download, and an installed version the server forces out
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory 1000 blocks in total, with 500 free and 500
		// available, so a free-space check finds room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		forgetAppInfo();

		AboutActivity about = open(menu, R.id.image_about, AboutActivity.class);
		// The dialog shown before the click is kept, so the wait below ends only when a newer
		// dialog appears.
		Dialog before = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.button_update).performClick();
		toast(app.getString(R.string.tip_finded_new_version));
		TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.findViewById(R.id.title)).contains("修复已知问题"));
		assertEquals(app.getString(R.string.noupdate), text(((CustomImageButton) dialog.findViewById(R.id.button_negative)).getTextView()));

		// The test expects accepting a forced update to finish About at once, while the download
		// goes on. It then waits for a started intent whose type is the APK MIME type, as the
		// installer's is.
		dialog.findViewById(R.id.button_positive).performClick();
		assertTrue(about.isFinishing());
		TestSupport.waitUntil("the installer", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && "application/vnd.android.package-archive".equals(next.getType());
		});
	}

	@Test
	public void helpShowsTheHelpAndFeedbackPage() {
		HelpActivity help = open(menu, R.id.image_help, HelpActivity.class);
		assertEquals(app.getString(R.string.help_and_feedback), help.getTextTitle().getText().toString());
		assertEquals(app.getString(R.string.feedback_url), loaded(help, R.id.webView_help));
	}

	@Test
	public void theEnterpriseEditionsVipEntryOpensItsPageFullScreenTitledByThePage() {
		// Sets the edition in the package's meta-data. Clearing the cache and building a new menu
		// make the business button read it and show the VIP label.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("net.valdelio.doyou.EDITION", "enterprise");
		forgetAppInfo();
		menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		CustomImageButton vip = (CustomImageButton) menu.findViewById(R.id.menu_business);
		assertEquals(app.getString(R.string.vip), text(vip.getTextView()));

		WebviewActivity page = open(menu, R.id.menu_business, WebviewActivity.class);
		assertEquals(View.GONE, page.findViewById(R.id.top_banner).getVisibility());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://vip.portal.example", shadowOf(web).getLastLoadedUrl());
		// Calls the page's WebChromeClient as a loaded page would to report its title. The
		// screen's title is then expected to follow the page.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "企业专区");
		assertEquals("企业专区", page.getTextTitle().getText().toString());
	}

	/** Clicks the view and builds the screen it starts, which must be of the given class. */
	private <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		// If the click starts nothing, getNextStartedActivity returns null and the call on its
		// component throws.
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String loaded(Activity page, int webViewId) {
		return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void toast(String expected) {
		// The lambda captures the expected text. waitUntil runs the looper until a toast with
		// exactly that text has been shown.
		TestSupport.waitUntil("toast " + expected, () -> ShadowToast.showedToast(expected));
	}
}
