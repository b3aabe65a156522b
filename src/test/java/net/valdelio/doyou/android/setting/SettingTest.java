package net.valdelio.doyou.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

	private Context app;
	/** The screen the register screen opens after signing up. */
	private Intent afterRegister;

	@Before
	public void signUp() {
		TestSupport.signUp("set" + System.nanoTime() % 100000);
		app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			afterRegister = i;
		}
	}

	/** Clicks the view; returns the intent of the screen it starts, which must be of the given class. */
	static Intent click(Activity from, int viewId, Class<?> screen) {
		from.findViewById(viewId).performClick();
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
		return Robolectric.buildActivity(screen, click(from, viewId, screen)).setup();
	}

	/** The settings home, opened from the main menu. */
	static ActivityController<SettingHomeActivity> home() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		return open(menu, R.id.image_setting, SettingHomeActivity.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitUntil(String what, Callable<Boolean> condition) {
		TestSupport.waitUntil(what, condition);
	}

	static void waitToast(final int text) {
		waitUntil("toast " + text, () -> RuntimeEnvironment.getApplication().getString(text)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a row of the popup list that is showing. */
	static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_popupContent);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
	}

	/** Selects the items of the two spinners of the dialog's content view (ProfessionView, ProvinceView). */
	static void choose(int first, int second) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup twoSpinners = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0);
		((Spinner) twoSpinners.getChildAt(0)).setSelection(first);
		idle();
		((Spinner) twoSpinners.getChildAt(1)).setSelection(second);
		idle();
		dialog.findViewById(R.id.button_positive).performClick();
	}

	/** Opens the profile from the settings home and waits until the server's detail is shown. */
	static SettingUserInfoActivity profile(Activity home) {
		final SettingUserInfoActivity info = open(home, R.id.tbrow_userinfo, SettingUserInfoActivity.class).get();
		final boolean[] bound = { false };
		((TextView) info.findViewById(R.id.text_nickname)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				bound[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 3000; while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(20); } catch (Exception e) {} }
		try { java.lang.reflect.Field f = SettingUserInfoActivity.class.getDeclaredField("localUserDetail"); f.setAccessible(true); Object d = f.get(info); System.err.println("DBG detail " + (d == null ? null : ((net.valdelio.doyou.android.data.auto.UserDetail) d).toJsonString()) + " toast " + ShadowToast.getTextOfLatestToast()); } catch (Exception e) { throw new RuntimeException(e); }
		waitUntil("the user's detail", () -> bound[0]);
		return info;
	}

	@Test
	public void settingsHomeBindsAndUnbindsEachNetworkAndOpensEachScreen() {
		ActivityController<SettingHomeActivity> controller = home();
		SettingHomeActivity home = controller.get();
		int[] rows = { R.id.tbrow_sina_weibo, R.id.tbrow_qq_weibo, R.id.tbrow_renren };
		int[] names = { R.string.sinaweibo, R.string.qqweibo, R.string.renren };
		int[] texts = { R.id.text_sina_weibo_status, R.id.text_qq_weibo_status, R.id.text_renren_status };
		String[] redirects = { "http://www.redirect.example/#access_token=s1&expires_in=3600&uid=7",
				"http://www.redirect.example/#access_token=q1&expires_in=3600&openid=o1&openkey=k1",
				"http://graph.renren.com/oauth/login_success.html#access_token=1%7Cr1&expires_in=3600" };
		final Callable<Boolean> anyBound = () -> SinaWeiboUtils.isAuthValild() || QQWeiboUtils.isAuthValild()
				|| RenrenUtils.isAuthValild();
		for (int i = 0; i < 3; i++) {
			assertEquals(home.getString(R.string.unbound), text(home, texts[i]));
			// the network's sign-in page redirects with the token; the settings come back to the front
			SnsAuthActivity auth = open(home, rows[i], SnsAuthActivity.class).get();
			controller.pause().stop();
			WebView web = (WebView) auth.findViewById(R.id.webview);
			shadowOf(web).getWebViewClient().onPageStarted(web, redirects[i], null);
			assertTrue(auth.isFinishing());
			shadowOf(home).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(),
					shadowOf(auth).getResultIntent());
			waitUntil("the stored auth", anyBound);
			controller.restart().resume();
			assertEquals(home.getString(R.string.bounded), text(home, texts[i]));

			home.findViewById(rows[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(home.getString(R.string.sure_unbind) + home.getString(names[i]),
					((TextView) dialog.findViewById(R.id.title)).getText().toString());
			dialog.findViewById(R.id.button_positive).performClick();
			assertEquals(home.getString(R.string.unbound), text(home, texts[i]));
			waitUntil("the auth removed", () -> !anyBound.call());
		}

		open(home, R.id.tbrow_userinfo, SettingUserInfoActivity.class);
		open(home, R.id.tbrow_authority, SettingAuthorityActivity.class);
		open(home, R.id.tbrow_privacy, SettingPrivacyActivity.class);
		open(home, R.id.tbrow_message_notice, SettingMessageActivity.class);
	}

	@Test
	public void profileIsSavedOnTheServerAndShownAgain() {
		SettingHomeActivity home = home().get();
		SettingUserInfoActivity info = profile(home);
		((TextView) info.findViewById(R.id.text_nickname)).setText("新昵称");
		info.findViewById(R.id.tbrow_gender).performClick();
		pick(1);
		info.findViewById(R.id.tbrow_profession).performClick();
		choose(2, 1);
		info.findViewById(R.id.tbrow_address).performClick();
		choose(1, 2);
		((TextView) info.findViewById(R.id.text_signature)).setText("天天向上");
		String[] shown = { "新昵称", "女", text(info, R.id.text_profession), text(info, R.id.text_address), "天天向上" };
		assertEquals("天津 河西", shown[3]);
		assertEquals(app.getResources().getStringArray(R.array.profession_staff_segment)[1], shown[2]);
		info.getImageRight().performClick();
		waitToast(R.string.tip_modify_userinfo_success);

		SettingUserInfoActivity again = profile(home);
		int[] ids = { R.id.text_nickname, R.id.text_gender, R.id.text_profession, R.id.text_address, R.id.text_signature };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(again, ids[i]));
		}
	}
}
