package net.valdelio.doyou.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.NetworkUtils;
import net.valdelio.doyou.android.component.utility.service.DeviceService;
import net.valdelio.doyou.android.component.utility.service.ResourceService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.RegisterUserParameter;
import net.valdelio.doyou.android.data.auto.RegisteredDevice;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.data.auto.UploadOwnedResourceListParameter;
import net.valdelio.doyou.android.data.auto.UserOwnedResourceSummary;
import net.valdelio.doyou.android.data.base.DataObjectBase;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.flowmeter.FlowmeterActivity;
import net.valdelio.doyou.android.module.recommendation.RecommendedResourceActivity;
import net.valdelio.doyou.android.module.resource.ResourceSearchActivity;
import net.valdelio.doyou.android.module.resource.app.AppDetailActivity;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.module.resource.dataplan.DataPlanDetailActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My apps, app and data plan details, recommended apps and the app search. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

	String tag;
	LoadingMenuActivity menu;

	@Before
	public void signUp() {
		tag = "" + System.nanoTime() % 100000;
	}

	/** Signs up and opens the main menu. */
	public static LoadingMenuActivity mainMenu(String name) {
		TestSupport.signUp(name);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
	}

	/** Clicks the view and builds the screen it starts, which must be of the given class. */
	public static <T extends Activity> T open(View clicked, Class<T> screen) {
		clicked.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The view shown (on the screen or in the view) with this text, or null. */
	public static View text(Object root, String text) {
		View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = text(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list row that shows this text, once it does; the list is scrolled on to find it. */
	public static View row(final ListView list, final String text) {
		final int[] position = { 0 };
		TestSupport.waitUntil(text, () -> {
			if (text(list, text) != null) {
				return true;
			}
			list.setSelection(position[0] = (position[0] + 1) % Math.max(1, list.getCount()));
			return false;
		});
		View view = text(list, text);
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The button of the menu that the row has opened. */
	public static View menuButton(final ListView list, final String text, final int id) {
		TestSupport.waitUntil("menu button " + id, () -> row(list, text).findViewById(id) != null);
		return row(list, text).findViewById(id);
	}

	public static void waitToast(final int text) {
		TestSupport.waitUntil("toast " + text, () -> RuntimeEnvironment.getApplication().getString(text)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Other phones whose new users own the app, as their own app would tell the server. */
	public static void otherPhones(int count, String pkg, String name, Integer channel) {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < count; i++) {
			ResultEx device = DeviceService.registerDevice(app, (WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
			RegisterUserParameter user = new RegisterUserParameter();
			user.sessionToken = ((RegisteredDevice) device.getResultObject(RegisteredDevice.class)).sessionToken;
			user.username = name + "u" + i;
			user.password = "secret1";
			post("registerUser", user);
			UploadOwnedResourceListParameter list = new UploadOwnedResourceListParameter();
			list.sessionToken = user.sessionToken;
			list.ownedResourceList = new UserOwnedResourceSummary[] { new UserOwnedResourceSummary() };
			list.ownedResourceList[0].resourceKey = pkg;
			list.ownedResourceList[0].name = name;
			list.ownedResourceList[0].channel = channel;
			post("uploadOwnedResourceList", list);
		}
	}

	private static void post(String service, DataObjectBase parameter) {
		try {
			assertTrue(NetworkUtils.sendSyncPost(RuntimeEnvironment.getApplication(), ResourceService.getResourceRouter()
					+ service, NetworkUtils.getStringEntity(parameter.toJsonString())).isSuccess());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the server holds of a resource, which no screen shows. */
	static Object server(String pkg, String field) throws Exception {
		Object services = get(ClassLoader.getSystemClassLoader().loadClass("stubserver.BackendServer"), null, "services");
		Object store = get(services.getClass(), services, "st");
		java.lang.reflect.Method byKey = store.getClass().getDeclaredMethod("resourceByKey", String.class);
		byKey.setAccessible(true);
		Object res = byKey.invoke(store, pkg);
		return get(res.getClass(), res, field);
	}

	private static Object get(Class<?> type, Object object, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Installs an app on this phone, as the app finds it when it starts. */
	static void install(String pkg, String label, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
		}
		SharedApplication.getInstance().updateLocalResourceMap();
	}

	@Test
	public void myAppsListThePhonesAppsAsUploadedAndStartAndHideThem() {
		final String notes = "Notes" + tag;
		install("net.example.notes" + tag, notes, true);
		install("net.example.clock" + tag, "Clock" + tag, false);
		menu = mainMenu("my" + tag);
		// the main screen starts the daemon, which uploads the owned apps
		final Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitUntil("the daemon", () -> shadowOf(app).peekNextStartedService() != null);
		Robolectric.buildService(DaemonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		TestSupport.waitUntil("the upload", () -> SharedApplication.getInstance().getLocalResource("net.example.notes" + tag) != null);

		RecommendedResourceActivity apps = open(menu.findViewById(R.id.menu_app), RecommendedResourceActivity.class);
		MyAppActivity mine = open(apps.findViewById(R.id.tab_mine), MyAppActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		row(list, "Clock" + tag);
		row(list, notes).findViewById(R.id.image_arrow_menu).performClick();
		menuButton(list, notes, 1241).performClick();
		assertEquals("net.example.notes" + tag, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		row(list, notes).findViewById(1239).performClick();
		waitToast(R.string.tip_hidden_success);
		assertEquals(View.VISIBLE, row(list, notes).findViewById(R.id.image_lock).getVisibility());
	}

	@Test
	public void appDetailShowsItsUsersAndTopicsAndTakesFavoritesAndComments() throws Exception {
		final String radio = "Radio" + tag;
		menu = mainMenu("ad" + tag);
		otherPhones(6, "net.example.radio" + tag, radio, null);
		ResourceSearchActivity search = open(menu.findViewById(R.id.image_right), ResourceSearchActivity.class);
		((EditText) search.findViewById(R.id.edit_search)).setText(radio);
		search.findViewById(R.id.text_search).performClick();
		View row = row((ListView) search.findViewById(R.id.list_view), radio);
		final AppDetailActivity detail = open(row.findViewById(R.id.image_resource_icon), AppDetailActivity.class);

		// intro: not on this phone, so it offers the download; the favorite button undoes itself
		TestSupport.waitUntil("the intro", () -> detail.findViewById(1234) != null);
		assertEquals(radio, ((TextView) detail.findViewById(R.id.text_app_name)).getText().toString());
		detail.findViewById(1235).performClick();
		TestSupport.waitUntil("the favorite", () -> detail.findViewById(1243) != null);
		detail.findViewById(1243).performClick();
		TestSupport.waitUntil("the favorite removed", () -> detail.findViewById(1235) != null);

		// users: the grid in the scrolling page shows both rows of the six owners
		detail.findViewById(R.id.image_page_togger2).performClick();
		final GridView owners = (GridView) detail.findViewById(R.id.layout_owned_user).findViewById(R.id.grid_user);
		TestSupport.waitUntil("the owners", () -> owners.getCount() == 6);
		TestSupport.waitUntil("the owners' rows", () -> owners.getChildCount() == 6);
		assertNotNull(text(owners, radio + "u5"));

		// topics: a comment must be neither empty nor over 140 characters
		detail.findViewById(R.id.image_page_togger3).performClick();
		TestSupport.waitUntil("the topics", () -> text(detail, detail.getString(R.string.tips_dynamic_detail)) != null);
		detail.findViewById(R.id.image_right).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		comment.findViewById(R.id.text_send).performClick();
		waitToast(R.string.write_something);
		((EditText) comment.findViewById(R.id.edit_comment)).setText(new String(new char[141]).replace('\0', '好'));
		comment.findViewById(R.id.text_send).performClick();
		waitToast(R.string.tip_comment_too_much);
		assertTrue(comment.isShowing());
		((EditText) comment.findViewById(R.id.edit_comment)).setText("很好用");
		comment.findViewById(R.id.text_send).performClick();
		TestSupport.waitUntil("the topic", () -> text(detail, "很好用") != null);
	}

	@Test
	public void dataPlanDetailIsHandledOnlyWithASimCard() {
		menu = mainMenu("dp" + tag);
		TelephonyManager phone = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460001234567890");
		RecommendedResourceActivity business = open(menu.findViewById(R.id.menu_business), RecommendedResourceActivity.class);
		FlowmeterActivity flowmeter = open(business.findViewById(R.id.tab_mine), FlowmeterActivity.class);
		final ListView plans = (ListView) flowmeter.findViewById(R.id.list_view);
		TestSupport.waitUntil("the plans", () -> plans.getCount() > 4);
		for (int i = 0; i < plans.getCount(); i++) {
			Object plan = plans.getItemAtPosition(i);
			if (plan instanceof ResourceSummary && "GPRS套餐10元".equals(((ResourceSummary) plan).name)) {
				plans.performItemClick(null, i, i);
			}
		}
		Intent intent = shadowOf(flowmeter).getNextStartedActivity();
		final DataPlanDetailActivity detail = Robolectric.buildActivity(DataPlanDetailActivity.class, intent).setup().get();
		TestSupport.waitUntil("the detail", () -> text(detail, "10.0元/月") != null);
		// the operator's two other plans
		final GridView related = (GridView) detail.findViewById(R.id.list_related_dataplan);
		TestSupport.waitUntil("the related plans", () -> related.getChildCount() == 2);

		shadowOf(phone).setSubscriberId(null);
		detail.findViewById(1238).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitToast(R.string.tip_handle_dataplan_error);
		shadowOf(phone).setSubscriberId("460001234567890");
		detail.findViewById(1238).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		waitToast(R.string.tip_handle_dataplan_success);

		detail.findViewById(1235).performClick();
		TestSupport.waitUntil("the favorite", () -> detail.findViewById(1243) != null);
	}

	@Test
	public void recommendedAppsAreLikedAndDislikedForGood() {
		final String radio = "Radio" + tag;
		// games: a channel with few apps, so that these two are on the first page
		menu = mainMenu("rc" + tag);
		otherPhones(1, "net.example.radio" + tag, radio, 3);
		otherPhones(1, "net.example.chess" + tag, "Chess" + tag, 3);
		RecommendedResourceActivity recommended = open(menu.findViewById(R.id.menu_game),
				RecommendedResourceActivity.class);
		final ListView list = (ListView) recommended.findViewById(R.id.list_view);
		final View like = row(list, radio).findViewById(R.id.image_like);
		like.performClick();
		TestSupport.waitUntil("the like", () -> shadowOf(((android.widget.ImageView) like).getDrawable())
				.getCreatedFromResId() == R.drawable.appraise_resource_red);
		row(list, radio).findViewById(R.id.image_dislike).performClick();
		waitToast(R.string.tips_recommended_resource_removed);
		assertNull(text(list, radio));

		RecommendedResourceActivity again = open(menu.findViewById(R.id.menu_game), RecommendedResourceActivity.class);
		ListView next = (ListView) again.findViewById(R.id.list_view);
		row(next, "Chess" + tag);
		assertNull(text(next, radio));
	}

	@Test
	public void searchFindsAppsAndReportsOneThatCannotBeDownloaded() throws Exception {
		final String radio = "Radio" + tag;
		menu = mainMenu("se" + tag);
		otherPhones(1, "net.example.radio" + tag, radio, null);
		final ResourceSearchActivity search = open(menu.findViewById(R.id.image_right), ResourceSearchActivity.class);
		EditText words = (EditText) search.findViewById(R.id.edit_search);
		search.findViewById(R.id.text_search).performClick();
		waitToast(R.string.search_notification);
		words.setText("nothing" + tag);
		search.findViewById(R.id.text_search).performClick();
		TestSupport.waitUntil("no result", () -> text(search, search.getString(R.string.tip_search_no_resource_result)) != null);

		words.setText(radio);
		search.findViewById(R.id.text_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.list_view);
		row(list, radio).findViewById(R.id.image_arrow_menu).performClick();
		// nobody gave it a download address: the market opens and the server hears it is missing
		menuButton(list, radio, 1234).performClick();
		Intent market = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=net.example.radio" + tag, market.getDataString());
		TestSupport.waitUntil("the report", () -> (Integer) server("net.example.radio" + tag, "missingReports") == 1);
		assertFalse(text(search, radio) == null);
	}
}
