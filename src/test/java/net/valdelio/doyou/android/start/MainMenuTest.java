/*
 * Robolectric tests of the main menu that a fresh install reaches once the first-start guide
 * counts as seen. The setup clears the app's per-process statics with Start.freshInstall and marks
 * the guide seen. It waits for that preference to be written, starts the app, requires that the
 * launcher leads to LoadingMenuActivity, then builds that screen and runs its pending main-looper
 * tasks. One test clicks every menu entry in turn and checks the screen each started intent names,
 * plus the channel for channel screens. The other opens AboutActivity and slides its menu out from
 * the header. Both read started activities and services from the shadow application's queues,
 * where each getNext call takes the oldest intent.
 */
package net.valdelio.doyou.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.slidingmenu.SlidingMenu;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.data.auto.ChannelActivityParameter;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.data.auto.RecommendedResourceActivityParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.about.AboutActivity;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.friend.FriendUsingActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.help.HelpActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.recommendation.RecommendedResourceActivity;
import net.valdelio.doyou.android.module.resource.ResourceSearchActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main menu (MainMenuFragment) on LoadingMenuActivity and as the sliding menu of a screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final SharedApplication app = SharedApplication.getInstance();
	private LoadingMenuActivity menu;

	@Before
	public void startToTheMenu() throws Exception {
		Start.freshInstall();
		// Clearing the first-start flag sends the launch past the guide to the menu.
		StatePreferenceUtils.setFirstStartApplication(false);
		// The preference is written on the app's async thread, so the launch must wait for it or
		// it could still read the flag as unset.
		Start.written();
		Intent next = TestSupport.startApp();
		assertEquals(LoadingMenuActivity.class, Start.screen(next));
		menu = Start.open(next);
		// Runs the tasks the menu posted while starting, so the clicks below meet a settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachEntryOpensItsScreenAndTheDaemonRuns() throws Exception {
		// Taking the daemon's intent off the service queue here means it is checked exactly once.
		Intent daemon = shadowOf(app).getNextStartedService();
		assertEquals(DaemonService.class.getName(), daemon.getComponent().getClassName());
		assertEquals("net.valdelio.doyou.action.START_UP", daemon.getAction());

		// The four entries that open RecommendedResourceActivity differ only by channel 1 to 4, so
		// the parsed channel is what tells them apart.
		Object[][] entries = { // entry, screen, parameter it gets, channel
				{ R.id.menu_recommendation, RecommendedResourceActivity.class, new RecommendedResourceActivityParameter(), 1 },
				{ R.id.menu_app, RecommendedResourceActivity.class, new RecommendedResourceActivityParameter(), 2 },
				{ R.id.menu_game, RecommendedResourceActivity.class, new RecommendedResourceActivityParameter(), 3 },
				{ R.id.menu_business, RecommendedResourceActivity.class, new RecommendedResourceActivityParameter(), 4 },
				{ R.id.menu_happening, HappeningActivity.class, new HappeningActivityParameter(), 1 },
				{ R.id.menu_using, FriendUsingActivity.class, new FriendUsingActivityParameter(), 1 },
				{ R.id.image_setting, SettingHomeActivity.class },
				{ R.id.image_friend, MyFriendActivity.class },
				{ R.id.image_about, AboutActivity.class },
				{ R.id.image_help, HelpActivity.class },
				{ R.id.image_right, ResourceSearchActivity.class },
				// no one logged in yet
				{ R.id.image_favorite, LoginActivity.class },
				{ R.id.image_avatar, LoginActivity.class },
				{ R.id.image_write_feeling, LoginActivity.class } };
		for (Object[] entry : entries) {
			// Each click must start exactly one screen. An entry that starts none leaves
			// getNextStartedActivity at null, which fails the next assertion under that entry's
			// name.
			menu.findViewById((Integer) entry[0]).performClick();
			Intent opened = shadowOf(app).getNextStartedActivity();
			// The entry's resource name, such as menu_game, labels any failing assertion.
			String name = menu.getResources().getResourceEntryName((Integer) entry[0]);
			assertEquals(name, entry[1], Start.screen(opened));
			if (entry.length > 2) {
				ChannelActivityParameter parameter = (ChannelActivityParameter) entry[2];
				// Fills the fresh parameter object from the opened intent, so its channel is what
				// the menu actually sent.
				parameter.parseIntentParameter(opened);
				assertEquals(name, entry[3], parameter.channel);
			}
		}
		// At least one of the clicks above finished the menu screen, and once finish is called
		// isFinishing stays true.
		assertTrue(menu.isFinishing());

		menu.findViewById(R.id.menu_more).performClick();
		// Runs whatever the click posted before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.tip_coding), ShadowToast.getTextOfLatestToast());
		// The loop drained every earlier intent, so null here shows that menu_more started no
		// screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void slidingMenuOpensFromTheHeaderOfASlidingScreen() throws Exception {
		menu.findViewById(R.id.image_about).performClick();
		AboutActivity about = Start.open(shadowOf(app).getNextStartedActivity());
		SlidingMenu sliding = about.getSlidingMenu();
		// The content view slides aside when the menu opens, and its left edge is what the wait
		// below tracks.
		View content = sliding.getCustomViewAbove();
		View help = sliding.findViewById(R.id.image_help);
		assertFalse(sliding.isBehindShowing());
		assertFalse(help.isShown());

		about.getImageLeft().performClick();
		// The slide is animated, so the test waits until the content's left edge reaches the
		// sliding menu's full width, which means the content is entirely out of the way.
		TestSupport.waitUntil("the screen to slide aside", () -> content.getLeft() == sliding.getWidth());
		assertTrue(sliding.isBehindShowing());
		assertTrue(help.isShown());

		help.performClick();
		assertEquals(HelpActivity.class, Start.screen(shadowOf(app).getNextStartedActivity()));
		// Opening a screen from the sliding menu finishes the screen that held it.
		assertTrue(about.isFinishing());
	}
}
