package net.valdelio.doyou.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.button.CustomImageButton;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.welcome.LoadingActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * LoadingActivity's version check. The server's latest version is the manifest's (4); it suggests
 * an update below 3 and forces one below 2 (stubs/data.json), so installed version 3 gets an
 * optional update, 2 a suggested one and 1 a forced one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final SharedApplication app = SharedApplication.getInstance();
	private LoadingActivity loading;

	@Before
	public void guideSeen() throws Exception {
		// a phone with a memory card that has room for the download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		Start.freshInstall();
		StatePreferenceUtils.setFirstStartApplication(false);
		Start.written();
	}

	@After
	public void forget() {
		Start.forgetAppInfo();
	}

	@Test
	public void suggestedUpdateDownloadsTheNewVersionAndGoesOn() throws Exception {
		Dialog dialog = startWithVersion(2);
		assertEquals(app.getString(R.string.app_update_notification), text(dialog, R.id.title));
		assertEquals("1.0 版本\n修复已知问题", text(dialog, R.id.message));
		assertEquals(app.getString(R.string.noupdate), button(dialog, R.id.button_negative));
		assertEquals(app.getString(R.string.download_now), button(dialog, R.id.button_positive));

		dialog.findViewById(R.id.button_positive).performClick();
		assertFalse(dialog.isShowing());
		List<Intent> started = waitForInstaller();
		TestSupport.waitUntil("the main menu", () -> loading.isFinishing() && startedOnes(started)
				.stream().anyMatch(i -> LoadingMenuActivity.class.getName().equals(className(i))));
	}

	@Test
	public void forcedUpdateDownloadsEvenWhenRefusedAndCloses() throws Exception {
		Dialog dialog = startWithVersion(1);
		dialog.findViewById(R.id.button_negative).performClick();
		List<Intent> started = waitForInstaller();
		assertTrue(loading.isFinishing());
		assertEquals(1, startedOnes(started).size());
	}

	@Test
	public void optionalUpdateIsOfferedOnlyAfterTheUserOptedIn() throws Exception {
		setVersion(3);
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));

		// confirming an optional update (on the About screen) opts in
		StatePreferenceUtils.setOptionUpdateCancelled(false);
		Start.written();
		Dialog dialog = startWithVersion(3);
		assertEquals(View.GONE, dialog.findViewById(R.id.button_negative).getVisibility());
		assertEquals(app.getString(R.string.download_now), button(dialog, R.id.button_positive));
	}

	private void setVersion(int versionCode) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		Start.forgetAppInfo();
	}

	private Dialog startWithVersion(int versionCode) {
		setVersion(versionCode);
		final Dialog before = ShadowDialog.getLatestDialog();
		loading = Start.launch();
		TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		assertFalse(loading.isFinishing());
		return ShadowDialog.getLatestDialog();
	}

	/** The download of the new version ends in its installer. */
	private List<Intent> waitForInstaller() {
		final List<Intent> started = new ArrayList<Intent>();
		TestSupport.waitUntil("the installer", () -> startedOnes(started).stream()
				.anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())
						&& "application/vnd.android.package-archive".equals(i.getType())));
		return started;
	}

	private List<Intent> startedOnes(List<Intent> started) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(i);
		}
		return started;
	}

	private static String className(Intent intent) {
		return intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String button(Dialog dialog, int id) {
		CustomImageButton button = (CustomImageButton) dialog.findViewById(id);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button.getTextView().getText().toString();
	}
}
