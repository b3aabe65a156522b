package net.valdelio.doyou.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.component.utility.sns.RenrenUtils;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.module.setting.SettingAuthorityActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.setting.SettingMessageActivity;
import net.valdelio.doyou.android.module.setting.SettingPrivacyActivity;
import net.valdelio.doyou.android.module.setting.SettingUserInfoActivity;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Settings: the home screen, profile, avatar, privacy, authority and message notifications. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void signUp() {
		TestSupport.signUp("set" + System.nanoTime() % 100000);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Clicks the view and builds the screen it starts, which must be of the given class. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitUntil(String what, Callable<Boolean> condition) {
		TestSupport.waitUntil(what, condition);
	}

	@Test
	public void settingsHomeBindsAndUnbindsEachNetworkAndOpensEachScreen() {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		SettingHomeActivity home = open(menu, R.id.image_setting, SettingHomeActivity.class);
		String unbound = home.getString(R.string.unbound);
		assertEquals(unbound, text(home, R.id.text_sina_weibo_status));

		int[] rows = { R.id.tbrow_sina_weibo, R.id.tbrow_qq_weibo, R.id.tbrow_renren };
		int[] texts = { R.id.text_sina_weibo_status, R.id.text_qq_weibo_status, R.id.text_renren_status };
		String[] redirects = { "http://www.redirect.example/#access_token=s1&expires_in=3600&uid=7",
				"http://www.redirect.example/#access_token=q1&expires_in=3600&openid=o1&openkey=k1",
				"http://graph.renren.com/oauth/login_success.html#access_token=1%7Cr1&expires_in=3600" };
		for (int i = 0; i < 3; i++) {
			// the network's web page redirects with the token
			SnsAuthActivity auth = open(home, rows[i], SnsAuthActivity.class);
			ShadowWebView web = shadowOf((android.webkit.WebView) auth.findViewById(R.id.webview));
			web.getWebViewClient().onPageStarted((android.webkit.WebView) auth.findViewById(R.id.webview),
					redirects[i], null);
			assertTrue(auth.isFinishing());
			shadowOf(home).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(),
					shadowOf(auth).getResultIntent());
			try { java.lang.reflect.Field f = SettingHomeActivity.class.getDeclaredField("weiBoText"); f.setAccessible(true); Object w = f.get(home); System.err.println("DBG2 " + (w == home.findViewById(texts[0])) + " " + ((TextView) w).getText()); java.lang.reflect.Field g = SettingHomeActivity.class.getDeclaredField("sns"); g.setAccessible(true); System.err.println("DBG3 " + g.get(home)); } catch (Exception e) { throw new RuntimeException(e); }
			{ net.valdelio.doyou.android.data.auto.QQWeiboAuth q = net.valdelio.doyou.android.component.utility.SocialPreferenceUtils.getQQWeiboAuth(); net.valdelio.doyou.android.data.auto.RenrenAuth r = net.valdelio.doyou.android.component.utility.SocialPreferenceUtils.getRenrenAuth();
			System.err.println("DBGT " + net.valdelio.doyou.android.component.utility.TimeUtils.getCorrectTimeMillis() + " diff=" + net.valdelio.doyou.android.component.utility.TimeUtils.getTimeDifference() + " sys=" + System.currentTimeMillis() + " q=" + (q == null ? null : q.expiresTime) + " r=" + (r == null ? null : r.expiresTime + " " + r.accessToken)); }
			System.err.println("DBG " + i + " rc=" + shadowOf(auth).getResultCode() + " data=" + shadowOf(auth).getResultIntent() + " valid=" + SinaWeiboUtils.isAuthValild()+ " " + net.valdelio.doyou.android.component.utility.SocialPreferenceUtils.getSinaWeiboAuth());
			assertEquals(home.getString(R.string.bounded), text(home, texts[i]));

			home.findViewById(rows[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.button_positive).performClick();
			assertEquals(unbound, text(home, texts[i]));
		}
		assertFalse(SinaWeiboUtils.isAuthValild() || QQWeiboUtils.isAuthValild() || RenrenUtils.isAuthValild());

		open(home, R.id.tbrow_userinfo, SettingUserInfoActivity.class);
		open(home, R.id.tbrow_authority, SettingAuthorityActivity.class);
		open(home, R.id.tbrow_privacy, SettingPrivacyActivity.class);
		open(home, R.id.tbrow_message_notice, SettingMessageActivity.class);
	}
}
