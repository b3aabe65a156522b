package net.valdelio.doyou.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * LoadingActivity's version check. The server's latest version is the manifest's (4); below 3 it
 * suggests the update, below 2 it forces it (stubs/data.json): installed version 3 gets an
 * optional update, 2 a suggested one, 1 a forced one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final SharedApplication app = SharedApplication.getInstance();
	private final List<Intent> started = new ArrayList<Intent>();
	private LoadingActivity loading;

	@Before
	public void guideSeen() throws Exception {
		// a memory card with room for the download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage reports 1000 blocks, of which 500 are free and 500 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		Start.freshInstall();
		StatePreferenceUtils.setFirstStartApplication(false);
		// The launch below must not start before the async write of the flag has finished.
		Start.written();
	}

	@After
	public void forget() {
		// SharedApplication keeps the version it read for the whole process, so it is cleared
		// after each test.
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
		// The dialog closes at once on the click, while the download finishes later, so the test
		// then waits for both the installer and the menu.
		assertFalse(dialog.isShowing());
		// A suggested update goes on to the menu after starting the installer.
		TestSupport.waitUntil("the installer and the menu", () -> opened(Intent.ACTION_VIEW)
				&& opened(LoadingMenuActivity.class.getName()));
		// the file is the app's package, the one the server's data file names
		for (Intent i : started) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				// getPackageArchiveInfo parses the file at the intent's data path, so this passes
				// only if a real package archive of this app was written there.
				assertEquals(app.getPackageName(),
						app.getPackageManager().getPackageArchiveInfo(i.getData().getPath(), 0).packageName);
			}
		}
	}

	@Test
	public void forcedUpdateCannotBeRefusedDownloadsAndCloses() throws Exception {
		Dialog dialog = startWithVersion(1);
		// A forced update hides the refuse button, so the dialog can only be confirmed.
		assertEquals(View.GONE, dialog.findViewById(R.id.button_negative).getVisibility());
		dialog.findViewById(R.id.button_positive).performClick();
		TestSupport.waitUntil("the installer", () -> opened(Intent.ACTION_VIEW));
		assertTrue(loading.isFinishing());
		// Only the installer was started: a forced update closes the loading screen instead of
		// going on to the menu.
		assertEquals(1, started.size());
	}

	@Test
	public void optionalUpdateIsOfferedOnlyAfterTheUserOptedIn() throws Exception {
		setVersion(3);
		// Until the user opts in, an optional update (installed 3, latest 4) shows no dialog and
		// the launcher goes straight to the menu.
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));

		// as confirming an optional update on the About screen does
		StatePreferenceUtils.setOptionUpdateCancelled(false);
		// Waits for the opt-in to be written before the next launch reads it.
		Start.written();
		Dialog dialog = startWithVersion(3);
		assertEquals(app.getString(R.string.download_now), button(dialog, R.id.button_positive));

		// declining it stops the offer at the next starts
		assertEquals(app.getString(R.string.noupdate), button(dialog, R.id.button_negative));
		dialog.findViewById(R.id.button_negative).performClick();
		TestSupport.waitUntil("the menu", () -> opened(LoadingMenuActivity.class.getName()));
		assertTrue(StatePreferenceUtils.isOptionUpdateCancelled());
		// Once declined, the optional update is not offered again and the next start reaches the
		// menu directly.
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));
	}

	private void setVersion(int versionCode) {
		// Robolectric's mutable package info is what the app's package manager answers, so
		// changing versionCode here changes the installed version the app sees.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		// Without this, SharedApplication would keep the version it read before.
		Start.forgetAppInfo();
	}

	private Dialog startWithVersion(int versionCode) {
		setVersion(versionCode);
		// The shadow keeps the last dialog shown in the test, such as one from an earlier launch.
		// Comparing against it makes the wait below see only a dialog this launch opened.
		final Dialog before = ShadowDialog.getLatestDialog();
		loading = Start.launch();
		TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != before);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Whether a screen of this class, or the package installer (ACTION_VIEW of an apk), was opened. */
	private boolean opened(String what) {
		// The queue gives each intent once, and a wait may need several polls. For example, the
		// installer may appear in one poll and the menu in a later one, so every intent drained is
		// kept in started.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(i);
		}
		for (Intent i : started) {
			// The conditional binds looser than &&. An explicit intent matches by its component's
			// class name; an intent without a component needs both the action and the
			// package-archive MIME type.
			if (i.getComponent() != null ? what.equals(i.getComponent().getClassName()) : what.equals(i.getAction())
					&& "application/vnd.android.package-archive".equals(i.getType())) {
				return true;
			}
		}
		return false;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String button(Dialog dialog, int id) {
		CustomImageButton button = (CustomImageButton) dialog.findViewById(id);
		// A hidden button fails here instead of having its label read.
		assertEquals(View.VISIBLE, button.getVisibility());
		return button.getTextView().getText().toString();
	}
}
