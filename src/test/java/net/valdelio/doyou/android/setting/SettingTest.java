/*
 * Robolectric tests with native graphics for the settings screens: the home screen with network
 * binding, profile, avatar, privacy, authority and message notices. Before each test a new user
 * signs up, and the last activity the sign-up started is kept for the avatar test. click and open
 * check the class of a started activity and build it, and idle runs the main looper's queued tasks
 * so that posted work such as activity starts takes place. pick and choose drive the popup list
 * and two-spinner dialogs. Most tests change a setting, then reopen the screen and check that the
 * saved value comes back.
 */
package net.valdelio.doyou.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.valdelio.doyou.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.FlowmeterMonitor;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.data.auto.BindPhoneActivityParameter;
import net.valdelio.doyou.android.data.auto.CheckedFlowmeter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.login.BindPhoneActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.setting.SettingAuthorityActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.setting.SettingMessageActivity;
import net.valdelio.doyou.android.module.setting.SettingPasswordActivity;
import net.valdelio.doyou.android.module.setting.SettingPrivacyActivity;
import net.valdelio.doyou.android.module.setting.SettingUserInfoActivity;
import net.valdelio.doyou.android.module.setting.UploadAvatarActivity;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the home screen, profile, avatar, privacy, authority and message notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

	/**
	 * Static, so the static helpers can reach it. It is set again before each test.
	 */
	private static Application app;
	/** The screen the register screen opens after signing up. */
	private Intent afterRegister;

	@Before
	public void signUp() {
		// A new user for each test, with a five-digit suffix taken from System.nanoTime.
		TestSupport.signUp("set" + System.nanoTime() % 100000);
		app = RuntimeEnvironment.getApplication();
		// Drains every queued started activity and keeps the last one. The queue is then empty for
		// the test's own clicks, and afterRegister stays null if the sign-up started nothing.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			afterRegister = i;
		}
	}

	/** Clicks the view; returns the intent of the screen it starts, which must be of the given class. */
	static Intent click(Activity from, int viewId, Class<?> screen) {
		from.findViewById(viewId).performClick();
		// Runs the looper first, so an activity start that the click posted is in the queue before
		// it is read.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
		// setup runs create, start and resume on the new screen.
		return Robolectric.buildActivity(screen, click(from, viewId, screen)).setup();
	}

	/** The settings home, opened from the main menu. */
	static ActivityController<SettingHomeActivity> home() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		return open(menu, R.id.image_setting, SettingHomeActivity.class);
	}

	static void idle() {
		// Runs the tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitToast(final int text) {
		waitUntil("toast " + text, () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a row of the popup list that is showing. */
	static void pick(int position) {
		// performItemClick gets a row that adapter.getView has just made, with the position as
		// both position and id. That is enough for click listeners that use only the position.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popupContent);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Selects the items of the two spinners of the dialog's content view (ProfessionView, ProvinceView). */
	static void choose(int first, int second) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first child of the dialog's content holds the two spinners as its children 0 and 1.
		// idle after each selection lets that selection's listener run before the next step.
		ViewGroup twoSpinners = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
		((Spinner) twoSpinners.getChildAt(0)).setSelection(first);
		idle();
		((Spinner) twoSpinners.getChildAt(1)).setSelection(second);
		idle();
		dialog.findViewById(R.id.button_positive).performClick();
	}

	static void birthday(Activity info, int year, int month, int day) {
		info.findViewById(R.id.tbrow_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (1990, 2, 7) is March 7, which the profile shows
		// as "1990-3-7".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the profile from the settings home and waits until the server's detail is shown. */
	static SettingUserInfoActivity profile(Activity home) throws Exception {
		final SettingUserInfoActivity info = open(home, R.id.tbrow_userinfo, SettingUserInfoActivity.class).get();
		// a new user's detail shows nothing new, so the screen's own field tells that it came
		final Field detail = SettingUserInfoActivity.class.getDeclaredField("localUserDetail");
		detail.setAccessible(true);
		waitUntil("the user's detail", () -> detail.get(info) != null);
		idle();
		return info;
	}

	@Test
	public void settingsHomeBindsAndUnbindsEachNetwork() {
		ActivityController<SettingHomeActivity> controller = home();
		SettingHomeActivity home = controller.get();
		int[] rows = { R.id.tbrow_sina_weibo, R.id.tbrow_qq_weibo, R.id.tbrow_renren };
		int[] texts = { R.id.text_sina_weibo_status, R.id.text_qq_weibo_status, R.id.text_renren_status };
		String[] redirects = { "http://www.redirect.example/#access_token=s1&expires_in=3600&uid=7",
				"http://www.redirect.example/#access_token=q1&expires_in=3600&openid=o1&openkey=k1",
				"http://graph.renren.com/oauth/login_success.html#access_token=1%7Cr1&expires_in=3600" };
		// True while any of the three networks holds a valid auth. Each round waits for it to turn
		// true after binding and false after unbinding, so the next round starts with nothing
		// bound.
		final Callable<Boolean> anyBound = () -> SinaWeiboUtils.isAuthValild() || QQWeiboUtils.isAuthValild()
				|| RenrenUtils.isAuthValild();
		for (int i = 0; i < 3; i++) {
			assertEquals(home.getString(R.string.unbound), text(home, texts[i]));
			// the network's sign-in page redirects with the token; the settings come back to the front
			SnsAuthActivity auth = open(home, rows[i], SnsAuthActivity.class).get();
			if (i == 2) {
				// this time the settings are built again (turned) while the page is open
				home = controller.recreate().get();
			}
			// Stops the settings screen, as if it were in the background behind the sign-in page.
			controller.pause().stop();
			WebView web = (WebView) auth.findViewById(R.id.webview);
			// Feeding the redirect URL, with its token in the fragment, to the page's client
			// stands in for the network's redirect. The auth screen then finishes with its result.
			shadowOf(web).getWebViewClient().onPageStarted(web, redirects[i], null);
			assertTrue(auth.isFinishing());
			// Passes the auth screen's result code and intent to the settings, as onActivityResult
			// would receive them.
			shadowOf(home).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(),
					shadowOf(auth).getResultIntent());
			waitUntil("the stored auth", anyBound);
			// Brings the settings back to the front, after which the row must read as bound.
			controller.restart().resume();
			assertEquals(home.getString(R.string.bounded), text(home, texts[i]));
			if (i == 0) {
				// a phonebook unbind that was cancelled leaves this one to the network
				StatePreferenceUtils.setPhonebookEnabled();
				waitUntil("the phonebook enabled", StatePreferenceUtils::isPhonebookEnabled);
				home.findViewById(R.id.tbrow_phonebook).performClick();
				// The negative button cancels the phonebook unbind.
				ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
			}

			// Clicking a bound row asks whether to unbind. Confirming turns the text to unbound at
			// once, and the stored auth goes later.
			home.findViewById(rows[i]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
			assertEquals(home.getString(R.string.unbound), text(home, texts[i]));
			waitUntil("the auth removed", () -> !anyBound.call());
		}
	}

	@Test
	public void profileChecksTheBirthdayIsSavedOnTheServerAndShownAgain() throws Exception {
		SettingHomeActivity home = home().get();
		SettingUserInfoActivity info = profile(home);
		// nothing changed: no request, the save button is back at once
		info.getImageRight().performClick();
		idle();
		// With nothing changed, no request is made and the save button is enabled again right
		// away.
		assertTrue(info.getImageRight().isEnabled());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A birthday in next year is rejected with a toast, and the birthday text stays empty.
		birthday(info, year + 1, 0, 1);
		assertEquals(app.getString(R.string.tip_error_birthday), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(info, R.id.text_birthday));
		birthday(info, 1990, 2, 7);

		((TextView) info.findViewById(R.id.text_nickname)).setText("新昵称");
		info.findViewById(R.id.tbrow_gender).performClick();
		pick(1);
		info.findViewById(R.id.tbrow_profession).performClick();
		choose(2, 1);
		info.findViewById(R.id.tbrow_address).performClick();
		choose(1, 2);
		((TextView) info.findViewById(R.id.text_signature)).setText("天天向上");
		// The profession and address texts are read from the screen and then checked against what
		// the choices should show: profession is item 1 of the staff array, and address is the
		// expected place name.
		String[] shown = { "新昵称", "女", "1990-3-7", text(info, R.id.text_profession), text(info, R.id.text_address),
				"天天向上" };
		assertEquals(app.getResources().getStringArray(R.array.profession_staff_segment)[1], shown[3]);
		assertEquals("天津 河西", shown[4]);
		info.getImageRight().performClick();
		waitToast(R.string.tip_modify_userinfo_success);

		// A new profile screen loads the detail again, and each of the six fields must match what
		// was saved.
		SettingUserInfoActivity again = profile(home);
		int[] ids = { R.id.text_nickname, R.id.text_gender, R.id.text_birthday, R.id.text_profession, R.id.text_address,
				R.id.text_signature };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(again, ids[i]));
		}
	}

	@Test
	public void avatarAfterRegisterIsCroppedUploadedAndServedBack() throws Exception {
		UploadAvatarActivity upload = Robolectric.buildActivity(UploadAvatarActivity.class, afterRegister).setup().get();
		upload.findViewById(R.id.textview_upload_avatar).performClick();
		// Popup row 1 starts the picture picker, whose intent is next in the queue.
		pick(1);
		Intent album = shadowOf(upload).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		// The picked picture's uri is handed on to the crop request.
		Intent crop = shadowOf(upload).getNextStartedActivity();
		assertEquals(picture, crop.getData());
		// A 16x16 bitmap of a single color, so any pixel can be checked against that color.
		Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(40, 120, 200));
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		upload.getImageRight().performClick();
		waitToast(R.string.tip_upload_avatar_success);
		// After uploading, the app broadcasts the modify_avatar action.
		waitUntil("modify_avatar", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "modify_avatar".equals(i.getAction())));

		// the picture the server now serves for the user, as the app downloaded it
		String url = SharedApplication.getInstance().getLocalUser().avatarUrl;
		// The downloaded avatar is stored under the avatar path, with the MD5 of its URL as the
		// file name.
		Bitmap served = BitmapFactory.decodeFile(SharedApplication.getInstance().getAvatarPath() + StrUtils.getMd5(url));
		assertEquals(16, served.getWidth());
		assertColor(Color.rgb(40, 120, 200), served.getPixel(8, 8));
		// and this screen shows it in place of the default avatar
		ImageView here = (ImageView) upload.findViewById(R.id.imageview_upload_avatar);
		waitUntil("the served avatar here", () -> here.getDrawable() instanceof BitmapDrawable
				&& near(Color.rgb(40, 120, 200), ((BitmapDrawable) here.getDrawable()).getBitmap().getPixel(8, 8)));
		// The next step leads to the phone-binding screen.
		click(upload, R.id.textview_next_step, BindPhoneActivity.class);

		// the settings home shows it round
		View user = home().get().findViewById(R.id.tbrow_userinfo);
		Bitmap shown = ((BitmapDrawable) ((ImageView) user.findViewById(R.id.image_avatar)).getDrawable()).getBitmap();
		assertColor(Color.rgb(40, 120, 200), shown.getPixel(8, 8));
		// A transparent corner pixel shows that the home screen clipped the avatar round.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
	}

	static void assertColor(int expected, int actual) {
		// The failure message is the actual color in hex.
		assertTrue(Integer.toHexString(actual), near(expected, actual));
	}

	static boolean near(int expected, int actual) {
		// Adds up the absolute red, green and blue differences and ignores alpha. For example,
		// (40,120,200) against (45,118,210) gives 5 + 2 + 10 = 17, which is under 24 and so counts
		// as near. This leaves room for small color changes from encoding or scaling.
		return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	@Test
	public void privacyItemsAreSentAndReadBack() {
		SettingHomeActivity home = home().get();
		ActivityController<SettingPrivacyActivity> privacy = open(home, R.id.tbrow_privacy, SettingPrivacyActivity.class);
		privacy.get().findViewById(R.id.tbrow_my_app_list).performClick();
		pick(1);
		privacy.get().findViewById(R.id.tbrow_my_news).performClick();
		pick(2);
		// Pausing the privacy screen sends the changes, which the success toast confirms.
		privacy.pause();
		waitToast(R.string.tip_modify_userinfo_success);

		// the rows' texts carry the item codes as their ids: 1 the app list, 4 the news
		final SettingPrivacyActivity again = open(home, R.id.tbrow_privacy, SettingPrivacyActivity.class).get();
		// text(again, 1) and text(again, 4) look the rows up by those item codes used as view ids.
		waitUntil("the settings read back", () -> "仅粉丝可见".equals(text(again, 1)) && "所有人可见".equals(text(again, 4)));

		// a change taken back shows the stored value again
		again.findViewById(R.id.tbrow_my_app_list).performClick();
		pick(2);
		again.findViewById(R.id.tbrow_my_app_list).performClick();
		pick(1);
		// After picking 2 and then 1 again, the row shows the stored value.
		assertEquals("仅粉丝可见", text(again, 1));
	}

	@Test
	public void authorityOpensItsScreensAndEachNotificationSwitchIsSavedAndShownAgain() {
		SettingHomeActivity home = home().get();
		SettingAuthorityActivity authority = open(home, R.id.tbrow_authority, SettingAuthorityActivity.class).get();
		click(authority, R.id.tbrow_modify_password, SettingPasswordActivity.class);
		BindPhoneActivityParameter bind = new BindPhoneActivityParameter();
		// The bind-phone intent is parsed into its parameter object, which must say it came from
		// screen 2.
		bind.parseIntentParameter(click(authority, R.id.tbrow_bind_phone, BindPhoneActivity.class));
		assertEquals(Integer.valueOf(2), bind.fromActivity);

		// a flow warning is up
		StatePreferenceUtils.setFlowmeterNotificationEnabled(true);
		FlowmeterMonitor monitor = FlowmeterMonitor.getInstance(app);
		monitor.init();
		// Cancels any warning that is already showing, so the notification count below comes from
		// this calibration alone.
		monitor.cancelFlowWarn();
		CheckedFlowmeter checked = new CheckedFlowmeter();
		checked.totalSize = 100L;
		checked.usedSize = 95L;
		// Reports 95 of 100 used, which must raise exactly one notification.
		monitor.calibrationFlowmeter(checked);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		int[] rows = { R.id.tbrow_notification_setting, R.id.tbrow_flowmeter_setting, R.id.tbrow_dynamic_reply_setting,
				R.id.tbrow_new_fans_setting };
		int[] boxes = { R.id.check_notification_setting, R.id.check_flowmeter_setting, R.id.check_dynamic_reply_setting,
				R.id.check_new_fans_setting };
		ActivityController<SettingMessageActivity> message = open(home, R.id.tbrow_message_notice, SettingMessageActivity.class);
		// Records each box before its row is clicked. Each click flips the box, so all four end up
		// as the opposite of was.
		boolean[] was = new boolean[4];
		for (int i = 0; i < 4; i++) {
			was[i] = ((CheckBox) message.get().findViewById(boxes[i])).isChecked();
			message.get().findViewById(rows[i]).performClick();
		}
		// Closing the screen stores the switches. After that no notification is left, so the flow
		// warning is gone.
		message.pause().stop().destroy();
		assertEquals(0, shadowOf(notifications).size());
		// The server-backed reply and new-fans switches are checked as flipped before the phone's
		// values are reset.
		waitUntil("the switches stored", () -> StatePreferenceUtils.isNewFansNotificationEnabled() != was[3]
				&& StatePreferenceUtils.isDynamicReplyNotificationEnabled() != was[2]);
		// the phone keeps the first two; the server's reply and new-fans settings win over the phone's
		StatePreferenceUtils.setDynamicReplyNotificationEnabled(was[2]);
		StatePreferenceUtils.setNewFansNotificationEnabled(was[3]);
		waitUntil("the phone's settings", () -> StatePreferenceUtils.isNewFansNotificationEnabled() == was[3]
				&& StatePreferenceUtils.isDynamicReplyNotificationEnabled() == was[2]);
		final SettingMessageActivity again = open(home, R.id.tbrow_message_notice, SettingMessageActivity.class).get();
		// The reopened screen must show all four boxes flipped. The first two come from the phone,
		// and the reply and new-fans boxes come from the server, even though the phone's values
		// were put back.
		waitUntil("the settings shown again", () -> {
			for (int i = 0; i < 4; i++) {
				if (((CheckBox) again.findViewById(boxes[i])).isChecked() == was[i]) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void loggedOutTheSettingsShowOnlyWhatNeedsNoUser() {
		SharedApplication.getInstance().logoutUser();
		SettingHomeActivity home = home().get();
		// With no user logged in, the authority, privacy and Sina Weibo rows and the logout button
		// are gone.
		for (int id : new int[] { R.id.tbrow_authority, R.id.tbrow_privacy, R.id.tbrow_sina_weibo, R.id.button_loginout }) {
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		}
		SettingMessageActivity message = open(home, R.id.tbrow_message_notice, SettingMessageActivity.class).get();
		// On the message screen, the new-fans switch is hidden while the flowmeter switch stays.
		assertEquals(View.GONE, message.findViewById(R.id.tbrow_new_fans_setting).getVisibility());
		assertEquals(View.VISIBLE, message.findViewById(R.id.tbrow_flowmeter_setting).getVisibility());
		// The profile row leads to the login screen.
		click(home, R.id.tbrow_userinfo, LoginActivity.class);
	}
}
