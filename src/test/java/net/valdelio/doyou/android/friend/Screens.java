package net.valdelio.doyou.android.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.global.SharedApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Going through the app's screens as a user does (friend and social tests). */
public final class Screens {

	private Screens() {
	}

	/** Logs out whoever is in, signs up (and logs in) a new user named prefix + a number. */
	public static Long user(String prefix) {
		SharedApplication.getInstance().logoutUser();
		Long id = TestSupport.signUp(prefix + System.nanoTime() % 100000);
		next(); // the register screen's next one (upload an avatar)
		return id;
	}

	/** The nickname of the user logged in. */
	public static String me() {
		return SharedApplication.getInstance().getLocalUser().nickname;
	}

	/** Taps the view and lets the app run what the tap posted. */
	public static <T extends Activity> T click(T activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen the app asked to open last (waits for it). */
	public static Intent next() {
		TestSupport.waitUntil("a screen to open",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen of the intent, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the screen that the activity (after a tap) asked for. */
	public static <T extends Activity> T openNext(Activity from) {
		return open(next());
	}

	/** The latest toast, once the posted ones are shown. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The list's own adapter (without the list's header and footer rows). */
	@SuppressWarnings("unchecked")
	public static <T extends ListAdapter> T adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** The row view at the position, as the list's adapter draws it. */
	public static View row(ListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	/** The text of the view (of a row, or of a screen). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
