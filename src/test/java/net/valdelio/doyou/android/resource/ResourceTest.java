/*
 * Robolectric tests that drive the app's resource screens end to end against the backend: my apps,
 * recommendations, app search, app and data plan detail, and favorites. Each test signs up a new
 * user, builds the main menu, and moves from screen to screen with open, which clicks a view,
 * checks the class of the started activity and builds it from that intent. text and row look for
 * views by their shown text, and row scrolls a ListView until the row is laid out. otherPhones,
 * own and post put data on the server directly, and missingReports reads a server counter through
 * reflection. Most results arrive asynchronously, so the checks poll with waitUntil rather than
 * assert at once.
 */
package net.valdelio.doyou.android.resource;

import static net.valdelio.doyou.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.AccessibleObject;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.CacheUtils;
import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.ResourceDownloader;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.data.auto.RegisterUserParameter;
import net.valdelio.doyou.android.data.auto.RegisteredDevice;
import net.valdelio.doyou.android.data.auto.UploadOwnedResourceListParameter;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceSummary;
import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.flowmeter.FlowmeterActivity;
import net.valdelio.doyou.android.module.recommendation.RecommendedResourceActivity;
import net.valdelio.doyou.android.module.resource.ResourceSearchActivity;
import net.valdelio.doyou.android.module.resource.app.AppDetailActivity;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.module.resource.dataplan.DataPlanDetailActivity;
import net.valdelio.doyou.android.module.search.SearchActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** My apps, app and data plan details, recommended apps, the app search and the favorites. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

	/**
	 * The last five decimal digits of System.nanoTime, for example 123456789 % 100000 = 56789.
	 * JUnit builds a new instance for each test, so each test gets its own suffix. It is appended
	 * to user names, package names and labels so that data an earlier run left on the server is
	 * unlikely to match.
	 */
	String tag = "" + System.nanoTime() % 100000;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs up and opens the main menu. */
	static LoadingMenuActivity mainMenu(String name) {
		TestSupport.signUp(name);
		// Drops the activities and services the sign-up started. This way getNextStartedActivity
		// and peekNextStartedService later see only what the main menu and the test's clicks
		// start, and the my-apps test relies on the daemon being the first queued service.
		shadowOf(app()).clearNextStartedActivities();
		shadowOf(app()).clearStartedServices();
		return Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
	}

	/** Clicks the view and builds the screen it starts, which must be of the given class. */
	static <T extends Activity> T open(View clicked, Class<T> screen) {
		clicked.performClick();
		// getNextStartedActivity takes the oldest queued intent. If the click started nothing, it
		// returns null and the next line fails with a NullPointerException instead of an assertion
		// message.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The view shown (on the screen or in the view) with this text, or null. */
	static View text(Object root, String text) {
		// An activity is searched from its window's decor view. The search is depth-first and
		// returns the first visible TextView (EditText included) whose whole text equals the given
		// text.
		View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test is part of the loop condition, so a leaf view runs no rounds.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of this id in the list row that shows the text, once there is one (scrolling on). */
	static View row(ListView list, String text, int id) {
		// Single-element arrays because the lambda can only capture effectively final locals.
		// position also has to keep its value from one poll to the next.
		int[] position = { 0 };
		View[] found = { null };
		waitUntil(text + " " + id, () -> {
			View row = text(list, text);
			// Climbs from the matching text view up to the list's direct child, which is the row
			// that holds it.
			while (row != null && row.getParent() != list) {
				row = (View) row.getParent();
			}
			if (row == null) {
				// Not shown yet: each poll moves the selection one row further, wrapping at the
				// item count. With 5 items it visits 1, 2, 3, 4, 0, 1 and so on. Math.max keeps an
				// empty list from dividing by zero, since 0 turns into modulo 1 and stays at 0.
				list.setSelection(++position[0] % Math.max(1, list.getCount()));
			}
			// Succeeds only when the row exists and holds a view with this id. Views that show up
			// late, such as the MENU_ID_* items that the row's arrow menu adds, are therefore
			// waited for as well.
			return (found[0] = row == null ? null : row.findViewById(id)) != null;
		});
		return found[0];
	}

	/** Searches the apps from the main menu; returns the list of results. */
	static ListView search(LoadingMenuActivity menu, String words) {
		// The main menu's image_right opens the resource search screen.
		ResourceSearchActivity search = open(menu.findViewById(R.id.image_right), ResourceSearchActivity.class);
		((EditText) search.findViewById(R.id.edit_search)).setText(words);
		// The results load asynchronously, so callers wait for them with row or waitUntil.
		search.findViewById(R.id.text_search).performClick();
		return (ListView) search.findViewById(R.id.list_view);
	}

	static void waitToast(int text) {
		// Compares only the most recent toast, so a later toast with other text hides an earlier
		// match.
		waitUntil("toast " + text, () -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Other phones whose new users own the app, as their own app tells the server. */
	static void otherPhones(int count, String pkg, String name, Integer channel) throws Exception {
		// Each phone registers a new device for a session token, then a user named name + "u" + i
		// with that token, and then uploads its ownership. With count 6 and the name "Radio123",
		// the users are Radio123u0 to Radio123u5.
		for (int i = 0; i < count; i++) {
			RegisterUserParameter user = new RegisterUserParameter();
			user.sessionToken = ((RegisteredDevice) DeviceService.registerDevice(app(), (WindowManager) app()
					.getSystemService(Context.WINDOW_SERVICE)).getResultObject(RegisteredDevice.class)).sessionToken;
			user.username = name + "u" + i;
			user.password = "secret1";
			post("registerUser", user);
			own(user.sessionToken, pkg, name, channel, null);
		}
	}

	/** The phone of this session tells the server that it has the app. */
	static void own(String sessionToken, String pkg, String name, Integer channel, Integer versionCode) throws Exception {
		// The upload holds exactly one owned resource. channel and versionCode may be null, as
		// most callers pass them.
		UploadOwnedResourceListParameter list = new UploadOwnedResourceListParameter();
		list.sessionToken = sessionToken;
		list.ownedResourceList = new UserOwnedResourceSummary[] { new UserOwnedResourceSummary() };
		list.ownedResourceList[0].resourceKey = pkg;
		list.ownedResourceList[0].name = name;
		list.ownedResourceList[0].channel = channel;
		list.ownedResourceList[0].versionCode = versionCode;
		post("uploadOwnedResourceList", list);
	}

	private static void post(String service, DataObjectBase parameter) throws Exception {
		// The URL is the resource router followed by the service name, and the body is the
		// parameter as JSON. A request the server does not accept fails the calling test here.
		assertTrue(NetworkUtils.sendSyncPost(app(), ResourceService.getResourceRouter() + service,
				NetworkUtils.getStringEntity(parameter.toJsonString())).isSuccess());
	}

	/** How often the server heard that the app can't be had (no screen shows it). */
	static int missingReports(String pkg) throws Exception {
		// Loads and initializes the server class through the system class loader and reads its
		// static services field, so get takes null. The count therefore comes from a server
		// running in this JVM. It then reads the store held in st, looks the resource up by key
		// and reads its missingReports int.
		Object services = accessible(Class.forName("stubserver.BackendServer", true, ClassLoader.getSystemClassLoader())
				.getDeclaredField("services")).get(null);
		Object store = accessible(services.getClass().getDeclaredField("st")).get(services);
		Object res = accessible(store.getClass().getDeclaredMethod("resourceByKey", String.class)).invoke(store, pkg);
		return accessible(res.getClass().getDeclaredField("missingReports")).getInt(res);
	}

	private static <T extends AccessibleObject> T accessible(T member) {
		// Lets reflection reach private members. The same member is returned so the call can be
		// chained.
		member.setAccessible(true);
		return member;
	}

	/** Installs an app on this phone, before the app starts. */
	static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		// nonLocalizedLabel gives the package the label that the my-apps rows show.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app().getPackageManager()).installPackage(info);
		// A MAIN/LAUNCHER filter on an activity named pkg + ".Main" makes the package launchable,
		// so the START menu item has something to open.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
		// Refreshes the app's own map of local resources so the new package is in it.
		SharedApplication.getInstance().updateLocalResourceMap();
	}

	@Test
	public void myAppsAreThePhonesAppsAsUploadedAndStartAndHide() {
		String notes = "Notes" + tag;
		install("net.example.notes" + tag, notes);
		install("net.example.clock" + tag, "Clock" + tag);
		LoadingMenuActivity menu = mainMenu("my" + tag);
		// the main screen starts the daemon, which uploads the phone's apps
		waitUntil("the daemon", () -> shadowOf(app()).peekNextStartedService() != null);
		// Robolectric does not run started services by itself. The service is built from the
		// queued intent and gets onCreate, then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(DaemonService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		// The notes package showing up in the local resource map is the sign that the daemon's
		// work has run.
		waitUntil("the upload", () -> SharedApplication.getInstance().getLocalResource("net.example.notes" + tag) != null);

		RecommendedResourceActivity apps = open(menu.findViewById(R.id.menu_app), RecommendedResourceActivity.class);
		MyAppActivity mine = open(apps.findViewById(R.id.tab_mine), MyAppActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// Only checks that the clock row is listed too. Both installed apps must appear.
		row(list, "Clock" + tag, R.id.image_arrow_menu);
		// The row's arrow opens its menu. The menu's items use the ResourceHandler MENU_ID_*
		// constants as view ids, so row can find them.
		row(list, notes, R.id.image_arrow_menu).performClick();
		row(list, notes, ResourceHandler.MENU_ID_START).performClick();
		// START launches an intent aimed at the package, and its package is checked.
		assertEquals("net.example.notes" + tag, shadowOf(app()).getNextStartedActivity().getPackage());
		row(list, notes, ResourceHandler.MENU_ID_HIDE).performClick();
		waitToast(R.string.tip_hidden_success);
		// A hidden app stays in the list, and its row shows the lock image.
		assertEquals(View.VISIBLE, row(list, notes, R.id.image_lock).getVisibility());
	}

	@Test
	public void anUpdateFromTheAppsOwnRowInMyGamesRunsTheDownloader() throws Exception {
		// Uses the app under test itself as the owned resource, since its package is really
		// installed.
		String pkg = app().getPackageName(), label = app().getString(R.string.app_name);
		// Registers root-directory stats of 1000 blocks in total, free and available, so StatFs
		// queries on that path report them.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 1000, 1000);
		LoadingMenuActivity menu = mainMenu("ug" + tag);
		// the app leaves itself out of its uploads: the server hears of it at version 4, as a game
		String session = SharedApplication.getInstance().getSessionToken();
		// Channel 3 files the app under games, and version 4 is newer than the one installed.
		own(session, pkg, label, 3, 4);
		// while version 3 is installed here
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 3;
		try {
			RecommendedResourceActivity games = open(menu.findViewById(R.id.menu_game), RecommendedResourceActivity.class);
			ListView list = (ListView) open(games.findViewById(R.id.tab_mine), MyAppActivity.class).findViewById(R.id.list_view);
			row(list, label, R.id.image_arrow_menu).performClick();
			row(list, label, ResourceHandler.MENU_ID_UPDATE).performClick();
			File apk = new File(CacheUtils.getDownloadAppFilePath(pkg, 4));
			// The file existing is not enough, because the downloader's in-progress map also has
			// to be empty before the file is read as complete.
			waitUntil("the download", () -> apk.exists() && ResourceDownloader.getInstance().getMapDownloading().isEmpty());
			// Parses the downloaded file as a package archive. Its package name has to be the
			// app's own.
			assertEquals(pkg, app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).packageName);
		} finally {
			// Runs even when the test fails, and sends the ownership again with channel 2 in place
			// of 3.
			own(session, pkg, label, 2, 4);
		}
	}

	@Test
	public void appDetailShowsUsersAndTopicsAndTakesFavoritesAndComments() throws Exception {
		String radio = "Radio" + tag;
		LoadingMenuActivity menu = mainMenu("ad" + tag);
		otherPhones(6, "net.example.radio" + tag, radio, null);
		// Tapping a result's icon opens the app detail.
		AppDetailActivity detail = open(row(search(menu, radio), radio, R.id.image_resource_icon), AppDetailActivity.class);

		// intro: not on this phone, so it offers the download; the favorite button undoes itself
		waitUntil("the intro", () -> detail.findViewById(ResourceHandler.MENU_ID_DOWNLOAD) != null);
		detail.findViewById(ResourceHandler.MENU_ID_ADD_FAVORITE).performClick();
		waitUntil("the favorite", () -> detail.findViewById(ResourceHandler.MENU_ID_REMOVE_FAVORITE) != null);
		// Removing the favorite must bring back the add button, so both directions are checked.
		detail.findViewById(ResourceHandler.MENU_ID_REMOVE_FAVORITE).performClick();
		waitUntil("the favorite removed", () -> detail.findViewById(ResourceHandler.MENU_ID_ADD_FAVORITE) != null);

		// users: the grid in the scrolling page shows both rows of the six owners
		detail.findViewById(R.id.image_page_togger2).performClick();
		GridView owners = (GridView) detail.findViewById(R.id.layout_owned_user).findViewById(R.id.grid_user);
		// Both the adapter count and the number of laid-out children must be 6. The second
		// condition shows that the grid drew both rows of owners, not only the first.
		waitUntil("the owners", () -> owners.getCount() == 6 && owners.getChildCount() == 6);
		waitUntil("the last owner", () -> text(owners, radio + "u5") != null);

		// topics: a comment is neither empty nor over 140 characters
		detail.findViewById(R.id.image_page_togger3).performClick();
		waitUntil("the topics", () -> text(detail, detail.getString(R.string.tips_dynamic_detail)) != null);
		// The right image opens the comment dialog, which is then the latest dialog.
		detail.findViewById(R.id.image_right).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		// Sending with no text gives the write_something toast.
		comment.findViewById(R.id.text_send).performClick();
		waitToast(R.string.write_something);
		((EditText) comment.findViewById(R.id.edit_comment)).setText(new String(new char[141]).replace('\0', '好'));
		comment.findViewById(R.id.text_send).performClick();
		waitToast(R.string.tip_comment_too_much);
		((EditText) comment.findViewById(R.id.edit_comment)).setText("很好用");
		comment.findViewById(R.id.text_send).performClick();
		// A valid comment shows up among the topics.
		waitUntil("the topic", () -> text(detail, "很好用") != null);
	}

	@Test
	public void dataPlanDetailIsHandledOnlyWithASimCard() {
		LoadingMenuActivity menu = mainMenu("dp" + tag);
		TelephonyManager phone = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		// A subscriber id is set so the phone has a SIM for the rest of the setup.
		shadowOf(phone).setSubscriberId("460001234567890");
		RecommendedResourceActivity business = open(menu.findViewById(R.id.menu_business), RecommendedResourceActivity.class);
		// In the business screen, the mine tab opens the flowmeter, which lists data plans.
		FlowmeterActivity flowmeter = open(business.findViewById(R.id.tab_mine), FlowmeterActivity.class);
		ListView plans = (ListView) flowmeter.findViewById(R.id.list_view);
		waitUntil("the operator's plans", () -> plans.getCount() > 4);
		// Clicks the first item after the headers. A ListView counts header views in its
		// positions, so that item is at getHeaderViewsCount().
		plans.performItemClick(null, plans.getHeaderViewsCount(), 0);
		// The detail is started from the flowmeter activity, so its own shadow holds the intent.
		DataPlanDetailActivity detail = Robolectric.buildActivity(DataPlanDetailActivity.class,
				shadowOf(flowmeter).getNextStartedActivity()).setup().get();
		waitUntil("the detail", () -> text(detail, "5.0元/月") != null);
		// the operator's two other plans
		GridView related = (GridView) detail.findViewById(R.id.list_related_dataplan);
		waitUntil("the related plans", () -> related.getChildCount() == 2);

		// The first round runs without a subscriber id and expects the error toast. The second
		// restores the id and expects success. Each round confirms the dialog with its positive
		// button.
		for (String imsi : new String[] { null, "460001234567890" }) {
			shadowOf(phone).setSubscriberId(imsi);
			detail.findViewById(ResourceHandler.MENU_ID_HANDLE_DATA_PALN).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
			waitToast(imsi == null ? R.string.tip_handle_dataplan_error : R.string.tip_handle_dataplan_success);
		}
		detail.findViewById(ResourceHandler.MENU_ID_ADD_FAVORITE).performClick();
		waitUntil("the favorite", () -> detail.findViewById(ResourceHandler.MENU_ID_REMOVE_FAVORITE) != null);
	}

	@Test
	public void recommendedAppsAreLikedAndDislikedForGood() throws Exception {
		String radio = "Radio" + tag;
		LoadingMenuActivity menu = mainMenu("rc" + tag);
		// games: a channel of few apps, so that these are on the first page
		otherPhones(1, "net.example.radio" + tag, radio, 3);
		otherPhones(1, "net.example.chess" + tag, "Chess" + tag, 3);
		RecommendedResourceActivity games = open(menu.findViewById(R.id.menu_game), RecommendedResourceActivity.class);
		ListView list = (ListView) games.findViewById(R.id.list_view);
		ImageView like = (ImageView) row(list, radio, R.id.image_like);
		like.performClick();
		// The like image turns into the red appraise drawable once the like is taken.
		waitUntil("the like", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.appraise_resource_red);
		row(list, radio, R.id.image_dislike).performClick();
		waitToast(R.string.tips_recommended_resource_removed);
		// The disliked app is removed from the list at once.
		assertNull(text(list, radio));

		// A newly built screen loads the list from the server again. Waiting for the chess row
		// shows that it has loaded, and the radio app being absent shows the dislike was kept.
		games = open(menu.findViewById(R.id.menu_game), RecommendedResourceActivity.class);
		list = (ListView) games.findViewById(R.id.list_view);
		row(list, "Chess" + tag, R.id.image_dislike);
		assertNull(text(list, radio));
	}

	@Test
	public void searchFindsAppsAndReportsOneThatCannotBeDownloaded() throws Exception {
		String radio = "Radio" + tag;
		LoadingMenuActivity menu = mainMenu("se" + tag);
		otherPhones(1, "net.example.radio" + tag, radio, null);
		// Searching with no words gives only the search_notification toast.
		ListView list = search(menu, "");
		waitToast(R.string.search_notification);
		// The list's context is the search activity, and the later searches run on it.
		Activity search = (Activity) list.getContext();
		EditText words = (EditText) search.findViewById(R.id.edit_search);
		words.setText("nothing" + tag);
		search.findViewById(R.id.text_search).performClick();
		// Words that match nothing show the no-result tip.
		waitUntil("no result", () -> text(search, search.getString(R.string.tip_search_no_resource_result)) != null);

		words.setText(radio);
		search.findViewById(R.id.text_search).performClick();
		row(list, radio, R.id.image_arrow_menu).performClick();
		// nobody gave it a download address: the market opens and the server hears it is missing
		row(list, radio, ResourceHandler.MENU_ID_DOWNLOAD).performClick();
		// The activity the search screen starts carries the market intent as its EXTRA_INTENT.
		Intent market = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=net.example.radio" + tag, market.getDataString());
		// The download attempt makes the server count the app as missing exactly once.
		waitUntil("the report", () -> missingReports("net.example.radio" + tag) == 1);

		// ActivityType.Search opens the plain search screen
		SharedApplication.getInstance().getActivityTransponder().startActivity(menu, ActivityType.Search);
		Intent plain = shadowOf(app()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), plain.getComponent().getClassName());
		// Only checks that the plain search screen can be built from that intent.
		Robolectric.buildActivity(SearchActivity.class, plain).setup();
	}

	@Test
	public void favoritesAreAddedListedHiddenAndRemovedWhenLoggedIn() throws Exception {
		String radio = "Radio" + tag;
		LoadingMenuActivity menu = mainMenu("fv" + tag);
		otherPhones(1, "net.example.radio" + tag, radio, null);
		ListView results = search(menu, radio);
		row(results, radio, R.id.image_arrow_menu).performClick();
		// Adds the favorite from the search result's row menu.
		row(results, radio, ResourceHandler.MENU_ID_ADD_FAVORITE).performClick();
		waitToast(R.string.tip_favorite_success);

		// The main menu's favorite image opens the favorites folder.
		FavoriteAppActivity favorites = open(menu.findViewById(R.id.image_favorite), FavoriteAppActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.list_view);
		row(list, radio, R.id.image_arrow_menu);
		// the folder is public at first; the right image hides it from others
		waitUntil("the privacy", () -> favorites.getImageRight().getVisibility() == View.VISIBLE);
		// Clicking the right image sets the folder private, which the hidden toast confirms.
		favorites.getImageRight().performClick();
		waitToast(R.string.tip_favorite_hidden_success);
		row(list, radio, R.id.image_arrow_menu).performClick();
		row(list, radio, ResourceHandler.MENU_ID_REMOVE_FAVORITE).performClick();
		// An empty folder shows the text of R.string.you joined with R.string.tips_favorite.
		waitUntil("the empty folder", () -> text(favorites, favorites.getString(R.string.you)
				+ favorites.getString(R.string.tips_favorite)) != null);
		assertNull(text(list, radio));

		// logged out, with the menu still open on the search result
		SharedApplication.getInstance().logoutUser();
		// The search screen and its open row menu are still there, but with no logged-in user,
		// removing the favorite only gives the not-logged-in toast.
		row(results, radio, ResourceHandler.MENU_ID_REMOVE_FAVORITE).performClick();
		waitToast(R.string.you_are_not_login);
	}
}
