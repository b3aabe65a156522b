package net.valdelio.doyou.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.resource.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the home page, happenings and dynamics share. */
final class Screens {

	private Screens() {
	}

	/** Registers and logs in a new user; returns its id. */
	static Long signUp(String prefix) {
		Long id = TestSupport.signUp(prefix + System.nanoTime() % 100000);
		// the register screen goes on to the avatar screen, and then says so
		toast(R.string.tip_register_success);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ShadowToast.reset();
		return id;
	}

	static void waitUntil(String what, Callable<Boolean> condition) {
		TestSupport.waitUntil(what, condition);
	}

	/** The intent of the screen that the last action started, which must be of the given class. */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
		view.performClick();
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The content line of each item the list shows (headers and footers left out). */
	static List<String> contents(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(text(adapter.getView(i, null, list), R.id.text_content));
		}
		return out;
	}

	/** Waits for the toast with this text. */
	static void toast(final int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		waitUntil("toast " + expected, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	/** Posts feelings of the logged-in user, one after the other, through the app's service. */
	static void postFeelings(String... contents) {
		for (String content : contents) {
			final boolean[] done = new boolean[1];
			CreateDynamicParameter parameter = new CreateDynamicParameter();
			parameter.content = content;
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			DynamicService.createDynamic(RuntimeEnvironment.getApplication(), parameter, new AsyncServiceRequester() {
				public void onResultUnsafe(ResultEx result) {
					done[0] = result.isSuccess();
				}

				public void onErrorUnsafe(String error) {
				}
			});
			waitUntil("the feeling to be posted", new Callable<Boolean>() {
				public Boolean call() {
					return done[0];
				}
			});
		}
	}
}
