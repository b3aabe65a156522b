/*
 * Robolectric tests for the daily ads on the happenings screens and the scene greeting on the main
 * menu. The order of steps matters in each test. A first screen finds no cache, hides its box and
 * sets off the fetch. `cached` then polls until the stored fetch day equals today and the cache
 * folder holds two entries. Only a screen built after that shows the content. `adOnHappenings`
 * builds a happenings screen for one channel from an intent, and `adOf` reads the ad box out of
 * that screen's list view.
 */
package net.valdelio.doyou.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.function.IntSupplier;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.misc.AdvertisementBox;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.TimeUtils;
import net.valdelio.doyou.android.component.view.DynamicListView;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.data.auto.WebviewActivityParameter;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.about.WebviewActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads on the happenings list and the scene greeting of the main menu: fetched from the server
 * once a day, cached with their image, shown from the cache, and an ad opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {
	/**
	 * The shared application singleton serves two purposes: its shadow records started activities,
	 * and it supplies the ad and scene cache folders.
	 */
	private final SharedApplication app = SharedApplication.getInstance();

	/** As on a new install: nothing fetched today. */
	@Before
	public void started() {
		TestSupport.startApp();
		// A fetch day of 0 can never equal today's day count, so the next screen built fetches
		// again; `cached` later waits for these two values to reach today.
		StatePreferenceUtils.setLastGetAdDay(0);
		StatePreferenceUtils.setLastGetSceneDay(0);
		// Clears the record of started activities, so `getNextStartedActivity` returns the intent
		// the test's own click started and not one left over from startup.
		shadowOf(app).clearNextStartedActivities();
	}

	@Test
	public void anAdIsFetchedCachedShownOnTheHappeningsAndOpensItsPage() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_happening).performClick();
		HappeningActivity happenings = Robolectric.buildActivity(HappeningActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// This first screen finds no cached ad, so the box stays hidden while the fetch runs in
		// the background.
		assertEquals(View.GONE, adOf(happenings).getVisibility());
		cached(app.getAdPath(), StatePreferenceUtils::getLastGetAdDay);

		// Built only after the cache is filled, this screen reads the channel 1 ad from the cache
		// and shows it.
		AdvertisementBox ad = adOnHappenings(1);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.findViewById(R.id.image_ads).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		// The URL reaches the web view through the intent the image click started.
		assertEquals("http://router-a.example:10600/web/ad/1",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		ad.findViewById(R.id.image_close_ads).performClick();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void eachChannelShowsTheAdOfItsPositionOrNone() {
		// Building a channel 1 screen here only sets off the fetch; its box is not checked.
		adOnHappenings(1);
		cached(app.getAdPath(), StatePreferenceUtils::getLastGetAdDay);

		// the apps channel shows the ad placed on position 1; the business channel's position has none
		adOnHappenings(2).findViewById(R.id.image_ads).performClick();
		WebviewActivityParameter page = new WebviewActivityParameter();
		page.parseIntentParameter(shadowOf(app).getNextStartedActivity());
		assertEquals("http://router-a.example:10600/web/ad/2", page.url);
		// The box is built after the cache is filled, so GONE here comes from the channel having
		// no ad, not from an empty cache.
		assertEquals(View.GONE, adOnHappenings(4).getVisibility());
	}

	@Test
	public void aSceneGreetingIsFetchedCachedAndShownOnTheMainMenu() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		// The scene is not cached yet on this first menu, so the greeting stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.text_scene).getVisibility());
		cached(app.getScenePath(), StatePreferenceUtils::getLastGetSceneDay);

		// A second menu, built after the cache is filled, reads the greeting and its image from
		// the cache.
		menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		TextView greeting = (TextView) menu.findViewById(R.id.text_scene);
		assertEquals(View.VISIBLE, greeting.getVisibility());
		assertEquals("早上好，今天想用点什么？", greeting.getText().toString());
		assertTrue(menu.findViewById(R.id.image_scene).getBackground() instanceof BitmapDrawable);
	}

	/** The ad box of the happenings screen of a channel, as its header tab opens it. */
	private AdvertisementBox adOnHappenings(int channel) {
		HappeningActivityParameter parameter = new HappeningActivityParameter();
		parameter.channel = channel;
		Intent intent = new Intent();
		parameter.setIntentParameter(intent);
		// The class comes from the app's activity mapping, so the intent's component matches what
		// the app itself would start.
		intent.setClass(app, app.getActivityTransponder().getActivityClass(ActivityType.Happening));
		return adOf(Robolectric.buildActivity(HappeningActivity.class, intent).setup().get());
	}

	private static AdvertisementBox adOf(HappeningActivity screen) {
		return ((DynamicListView) screen.findViewById(R.id.list_view)).getAdvertisementBox();
	}

	/** Waits for today's list and its image in the cache folder. */
	private static void cached(String folder, IntSupplier fetchedDay) {
		// `list()` returns null while the folder does not exist, so it is checked before its
		// length. Exactly two entries are needed: a folder holding only the list file gives length
		// 1, and the wait goes on.
		TestSupport.waitUntil("the list and its image in " + folder, () -> fetchedDay.getAsInt() == TimeUtils.getTodayDayCount()
				&& new File(folder).list() != null && new File(folder).list().length == 2);
	}
}
