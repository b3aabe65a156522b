/*
 * Tests the account screens against the stub server. Each test starts the app, logs out through
 * SharedApplication and builds the main menu, then walks the screens by clicking views and
 * building the activity that each started intent names. User names and phone numbers take a suffix
 * from System.nanoTime, so runs in one server process register distinct accounts. The app writes
 * preferences on its own async thread, so settle() posts a marker there and waits for it before
 * state is read or the started intents are cleared. Messages are checked through the latest toast,
 * and SMS codes are read from what is printed to System.out while the code is requested.
 */
package net.valdelio.doyou.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.data.auto.LocalUser;
import net.valdelio.doyou.android.data.auto.QQWeiboAuth;
import net.valdelio.doyou.android.data.auto.RenrenAuth;
import net.valdelio.doyou.android.data.auto.SinaWeiboAuth;
import net.valdelio.doyou.android.data.auto.TencentQQAuth;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.login.BindPhoneActivity;
import net.valdelio.doyou.android.module.login.ForgetPasswordActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.login.ResetPasswordActivity;
import net.valdelio.doyou.android.module.register.RegisterActivity;
import net.valdelio.doyou.android.module.setting.SettingAuthorityActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.setting.SettingPasswordActivity;
import net.valdelio.doyou.android.module.setting.UploadAvatarActivity;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Account: register, log in (also with a social account), log out, passwords, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The controller is kept, not only the activity, so the log-out test can drive the menu
	 * through pause, stop and destroy.
	 */
	private ActivityController<LoadingMenuActivity> menu;

	@Before
	public void startApp() {
		TestSupport.startApp();
		// Each test starts with no user, even if an earlier test in the process left one logged
		// in.
		logOut();
		menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup();
	}

	/** Waits for the app's queued preference writes; forgets the screens started so far. */
	private static void settle() {
		// A one-element array lets the lambda set the flag. The flag turns true only once the
		// app's async thread reaches this task.
		boolean[] flushed = { false };
		SharedApplication.postAsync(() -> flushed[0] = true);
		TestSupport.waitUntil("pending writes", () -> flushed[0]);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Forgets the user as log out does (log out itself is tested below). */
	private static void logOut() {
		settle();
		SharedApplication.getInstance().logoutUser();
	}

	private static String unique(String prefix) {
		// Example: a nanoTime ending in 1234567 gives 1234567 % 100000 = 34567, so "reg34567". A
		// small remainder gives fewer digits, for example 42 gives "reg42".
		return prefix + System.nanoTime() % 100000;
	}

	/** Clicks the view (0: none) and builds the screen it starts, which must be of that class. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, viewId, screen)).setup().get();
	}

	private static Intent started(Activity from, int viewId, Class<?> screen) {
		// viewId 0 means the screen was already started, by an earlier click or by a screen as it
		// finished, so the helper only waits for it.
		if (viewId != 0) {
			from.findViewById(viewId).performClick();
		}
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
		// take it on the next line.
		TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast with the given message. */
	private static void clickFor(Activity a, int viewId, int message) {
		// Without the reset, a toast with the same text from an earlier step would end the wait at
		// once.
		ShadowToast.reset();
		a.findViewById(viewId).performClick();
		String expected = a.getString(message);
		TestSupport.waitUntil(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitFinished(Activity a) {
		TestSupport.waitUntil(a.getClass().getSimpleName() + " to finish", a::isFinishing);
	}

	private static boolean broadcast(String action) {
		// Matches any broadcast with that action sent so far by this test's application, not only
		// the latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	/** The login screen that the menu's favourites button opens when no user is logged in. */
	private LoginActivity openLogin() {
		return open(menu.get(), R.id.image_favorite, LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.edittext_username, name);
		type(login, R.id.edittext_password, password);
		login.findViewById(R.id.button_login).performClick();
		waitFinished(login);
	}

	/** Name, nickname, password, repeat, privacy agreed. */
	private static void fill(Activity register, Object... fields) {
		// fields[4] is the privacy flag. A sixth element, such as the expected message in
		// registerChecksEachInputInTurn, is ignored here.
		int[] ids = { R.id.edittext_username, R.id.edittext_nickname, R.id.edittext_password,
				R.id.edittext_password_repreat };
		for (int i = 0; i < ids.length; i++) {
			type(register, ids[i], (String) fields[i]);
		}
		((CheckBox) register.findViewById(R.id.checkbox_privacy)).setChecked((Boolean) fields[4]);
	}

	/** A new user, logged in, with the app's writes done. */
	private static Long signUp(String name) {
		// TestSupport.signUp returns once the local user's nickname equals the name. settle then
		// lets the writes that follow the sign-up finish.
		Long id = TestSupport.signUp(name);
		settle();
		return id;
	}

	/** Reads the code the server sends to the phone, as the user reads the SMS. */
	private static String requestCode(Activity a, String phone) {
		// System.out is swapped for a buffer while the code is requested. The finally block
		// restores it even when the toast wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			type(a, R.id.edittext_phone_num, phone);
			clickFor(a, R.id.button_get_vecode, R.string.tip_phonenum_success);
		} finally {
			System.setOut(out);
		}
		// The pattern includes the phone number, so a code printed for another number never
		// matches. find() takes the first match.
		Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(sms.toString());
		assertTrue(m.find());
		return m.group(1);
	}

	/** The screen that the row opens on settings → authority. */
	private <T extends Activity> T openFromAuthority(int row, Class<T> screen) {
		SettingHomeActivity settings = open(menu.get(), R.id.image_setting, SettingHomeActivity.class);
		// Settings opens authority, and authority's row opens the requested screen. Each step
		// checks the class of the intent it follows.
		return open(open(settings, R.id.tbrow_authority, SettingAuthorityActivity.class), row, screen);
	}

	private static String phone() {
		// Example: a remainder of 1234 is padded to "00001234", giving "13900001234". The result
		// always has 11 digits.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	@Test
	public void registerLogsTheNewUserInAndOffersTheAvatarUpload() {
		RegisterActivity register = open(openLogin(), R.id.textview_new_user, RegisterActivity.class);
		fill(register, unique("reg"), "小明同学", "secret1", "secret1", true);
		register.findViewById(R.id.button_register).performClick();
		waitFinished(register);

		assertEquals("小明同学", SharedApplication.getInstance().getLocalUser().nickname);
		assertTrue(broadcast("user_login"));
		// The finished register screen had started the avatar upload. viewId 0 only waits for that
		// intent and checks it.
		open(register, 0, UploadAvatarActivity.class);
	}

	@Test
	public void registerChecksEachInputInTurn() {
		String taken = unique("tak");
		// The taken name is registered first, so the last case reaches the server's check for a
		// name already in use.
		signUp(taken);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String name = unique("chk");
		String p = "secret1", long25 = "1234567890123456789012345";
		// All rows are run in order on one screen, and each row refills every field. The sixth
		// element is the message that the click must toast. long25 + long25 is a 50-character
		// nickname.
		Object[][] cases = { // name, nickname, password, repeat, privacy agreed, message
				{ "", "nick", p, p, true, R.string.tip_username_empty },
				{ name, "", p, p, true, R.string.tip_nickname_empty },
				{ name, "nick", "", p, true, R.string.tip_password_empty },
				{ name, "nick", p, "", true, R.string.tip_password_repeat_empty },
				{ "ab-cd", "nick", p, p, true, R.string.tip_username_format_illega },
				{ "abc", "nick", p, p, true, R.string.tip_username_format_illega },
				{ name, "abc", p, p, true, R.string.tip_nickname_format_too_short },
				{ name, long25 + long25, p, p, true, R.string.tip_nickname_format_too_long },
				{ name, "昵称", "密码secret", "密码secret", true, R.string.tip_password_contain_chinese },
				{ name, "nick", "12345", "12345", true, R.string.tip_password_too_short },
				{ name, "nick", long25, long25, true, R.string.tip_password_too_long },
				{ name, "nick", p, "secret2", true, R.string.tip_password_repeat_not_equal },
				{ name, "nick", p, p, false, R.string.agree_with_ours },
				{ taken, "nick", p, p, true, R.string.tip_username_be_used } };
		for (Object[] c : cases) {
			fill(register, c);
			clickFor(register, R.id.button_register, (Integer) c[5]);
		}
	}

	@Test
	public void logInRefusesAWrongPasswordThenReturnsToTheScreenThatAsked() {
		String name = unique("log");
		Long id = signUp(name);
		logOut();
		LoginActivity login = openLogin();
		// Opening the login while no user is logged in shows this toast.
		assertEquals(login.getString(R.string.user_not_login), ShadowToast.getTextOfLatestToast());

		clickFor(login, R.id.button_login, R.string.tip_username_empty);
		type(login, R.id.edittext_username, name);
		type(login, R.id.edittext_password, "12345");
		clickFor(login, R.id.button_login, R.string.tip_password_too_short);
		// The test expects surrounding spaces not to count, so " 12345 " still fails the length
		// check.
		type(login, R.id.edittext_password, " 12345 ");
		clickFor(login, R.id.button_login, R.string.tip_password_too_short);
		type(login, R.id.edittext_password, "wrong12");
		clickFor(login, R.id.button_login, R.string.tip_login_failed);
		assertNull(SharedApplication.getInstance().getLocalUser());

		logIn(login, name, "secret1");
		assertEquals(id, SharedApplication.getInstance().getLocalUser().id);
		assertTrue(broadcast("user_login"));
		// The menu started the login for a result. The login's result code is delivered to the
		// menu as the system would, and the menu then starts favourites.
		Intent asked = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
		shadowOf(menu.get()).receiveResult(asked, shadowOf(login).getResultCode(), null);
		open(menu.get(), 0, FavoriteAppActivity.class);
	}

	@Test
	public void socialAccountRegistersOnceThenLogsIn() {
		// The controller is kept so that the login can be recreated while the auth page is open.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
				started(menu.get(), R.id.image_favorite, LoginActivity.class)).setup();
		SnsAuthActivity auth = open(screen.get(), R.id.tbrow_login_sina, SnsAuthActivity.class);
		// the login screen is turned, and so built again, while the network's page is open
		LoginActivity login = screen.recreate().get();
		// the network's sign-in page redirects with the token
		WebView web = (WebView) auth.findViewById(R.id.webview);
		// The uid gets a fresh suffix, so each run makes a new social account, and the first login
		// registers it.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"http://www.redirect.example/#access_token=t1&expires_in=3600&uid=" + unique("9"), null);
		// The auth screen's result goes to the recreated login, because the instance that started
		// the auth page has been replaced.
		shadowOf(login).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(),
				shadowOf(auth).getResultIntent());
		waitFinished(login);
		// the network's profile can't be fetched here: the account gets the visitor nickname
		LocalUser user = SharedApplication.getInstance().getLocalUser();
		assertTrue(user.nickname.startsWith(login.getString(R.string.visitor)));
		assertTrue(broadcast("user_login"));

		logOut();
		login = openLogin();
		// The test expects this click alone, with no auth page, to log in again to the same
		// account.
		login.findViewById(R.id.tbrow_login_sina).performClick();
		waitFinished(login);
		assertEquals(user.id, SharedApplication.getInstance().getLocalUser().id);
	}

	@Test
	public void logOutForgetsTheUserAndEverySocialAuth() {
		signUp(unique("out"));
		// Stores an empty auth for each network, so log out has something to clear. settle lets
		// those writes land first.
		SocialPreferenceUtils.setSinaWeiboAuth(new SinaWeiboAuth());
		SocialPreferenceUtils.setQQWeiboAuth(new QQWeiboAuth());
		SocialPreferenceUtils.setRenrenAuth(new RenrenAuth());
		SocialPreferenceUtils.setTencentQQAuth(new TencentQQAuth());
		settle();
		SettingHomeActivity settings = open(menu.get(), R.id.image_setting, SettingHomeActivity.class);
		menu.pause().stop().destroy(); // the menu finished itself when it opened the settings

		// the app's writer thread is still busy when the screens read the user again
		Semaphore busy = new Semaphore(0);
		// Blocks the app's async thread until release. The null read below therefore shows that
		// the in-memory user is gone even before any queued write runs.
		SharedApplication.postAsync(busy::acquireUninterruptibly);
		settings.findViewById(R.id.button_loginout).performClick();
		assertNull(SharedApplication.getInstance().getLocalUser());
		busy.release();
		waitFinished(settings);
		assertTrue(broadcast("user_logout"));
		// After log out, the settings screen had started the menu.
		open(settings, 0, LoadingMenuActivity.class);
		// Waits for the writes that were held up by the blocked thread before the stored auths are
		// read back.
		settle();
		assertNull(SocialPreferenceUtils.getSinaWeiboAuth());
		assertNull(SocialPreferenceUtils.getQQWeiboAuth());
		assertNull(SocialPreferenceUtils.getRenrenAuth());
		assertNull(SocialPreferenceUtils.getTencentQQAuth());
	}

	@Test
	public void bindPhoneChecksTheNumberAndTheCode() {
		signUp(unique("bnd"));
		BindPhoneActivity bind = openFromAuthority(R.id.tbrow_bind_phone, BindPhoneActivity.class);
		type(bind, R.id.edittext_phone_num, "12345");
		clickFor(bind, R.id.button_get_vecode, R.string.tip_phonenum_format_illega);
		String phone = phone();
		String code = requestCode(bind, phone);
		clickFor(bind, R.id.button_phone_num, R.string.tip_phonenum_format_illega);
		// Picks a wrong code that always differs from the real one: 111111 when the real code is
		// 000000, and 000000 otherwise.
		type(bind, R.id.edittext_vecode, code.equals("000000") ? "111111" : "000000");
		clickFor(bind, R.id.button_phone_num, R.string.tip_vcode_not_equal);
		type(bind, R.id.edittext_vecode, code);
		clickFor(bind, R.id.button_phone_num, R.string.tip_phonenum_bind_success);
		waitFinished(bind);
	}

	@Test
	public void forgottenPasswordIsResetThroughTheBoundPhone() {
		String name = unique("fgt");
		Long id = signUp(name);
		String phone = phone();
		BindPhoneActivity bind = openFromAuthority(R.id.tbrow_bind_phone, BindPhoneActivity.class);
		// Binds a fresh number to the new user, so the forgotten-password screen can send its code
		// to that number.
		type(bind, R.id.edittext_vecode, requestCode(bind, phone));
		clickFor(bind, R.id.button_phone_num, R.string.tip_phonenum_bind_success);
		logOut();

		LoginActivity login = openLogin();
		ForgetPasswordActivity forget = open(login, R.id.textview_forget, ForgetPasswordActivity.class);
		type(forget, R.id.edittext_vecode, requestCode(forget, phone));
		forget.findViewById(R.id.button_phone_num).performClick();
		// Verifying the code started the reset screen. viewId 0 waits for it and opens it.
		ResetPasswordActivity reset = open(forget, 0, ResetPasswordActivity.class);
		clickFor(reset, R.id.button_submit, R.string.tip_password_too_short);
		type(reset, R.id.edittext_password_new, "newpass1");
		type(reset, R.id.edittext_password_new_repeat, "newpass2");
		clickFor(reset, R.id.button_submit, R.string.tip_password_repeat_not_equal);
		type(reset, R.id.edittext_password_new_repeat, "newpass1");
		clickFor(reset, R.id.button_submit, R.string.tip_reset_password_success);
		waitFinished(reset);

		// The login screen that opened the forgotten-password screen is still there, and it now
		// logs in with the new password.
		logIn(login, name, "newpass1");
		assertEquals(id, SharedApplication.getInstance().getLocalUser().id);
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheNewOneLogsIn() {
		String name = unique("pwd");
		signUp(name);
		SettingPasswordActivity change = openFromAuthority(R.id.tbrow_modify_password, SettingPasswordActivity.class);
		// The save action is the header's right image. Its id is read at run time, not from R.
		int save = change.getImageRight().getId();
		type(change, R.id.edittext_current_password, "secret1");
		type(change, R.id.edittext_password_new, "12345");
		type(change, R.id.edittext_password_new_repeat, "12345");
		clickFor(change, save, R.string.tip_password_repeat_empty);
		type(change, R.id.edittext_password_new, "secret2");
		type(change, R.id.edittext_password_new_repeat, "secret3");
		clickFor(change, save, R.string.tip_password_repeat_not_equal);
		type(change, R.id.edittext_password_new_repeat, "secret2");
		type(change, R.id.edittext_current_password, "wrong12");
		// With the new fields matching, a wrong current password gives the failure message and
		// changes nothing.
		clickFor(change, save, R.string.tip_modify_userinfo_failed);
		type(change, R.id.edittext_current_password, "secret1");
		clickFor(change, save, R.string.tip_modify_userinfo_success);
		waitFinished(change);

		logOut();
		// A fresh login with the changed password must produce a logged-in user.
		logIn(openLogin(), name, "secret2");
		assertNotNull(SharedApplication.getInstance().getLocalUser());
	}
}
