package net.valdelio.doyou.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.module.friend.FriendInviteActivity;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.resource.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Social networks: authorize, share and invite (the networks' own servers answer from the test). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSnsNetworks.class)
public class SocialTest {

	@Before
	public void setUp() {
		ShadowSnsNetworks.requests.clear();
		ShadowSnsNetworks.network = r -> null;
		TestSupport.signUp("sns" + System.nanoTime() % 100000);
		SocialPreferenceUtils.clearAllSocialAuth();
		TestSupport.waitUntil("no stored auth", () -> SocialPreferenceUtils.getSinaWeiboAuth() == null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Job 1: the invite screen asks for an auth; the redirect of the auth page is stored and the list loads. */
	@Test
	public void sinaWeiboAuthFromTheInviteScreen() {
		Activity invite = open(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_sinaweibo));
		Intent authIntent = next();
		SnsAuthActivity auth = open(authIntent);
		WebView web = auth.findViewById(R.id.webview);
		assertEquals("https://open.weibo.cn/oauth2/authorize?client_id=YOUR_SINA_WEIBO_APP_KEY&response_type=token"
				+ "&display=mobile&redirect_uri=http%3A%2F%2Fwww.redirect.example", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"http://www.redirect.example#access_token=T1&remind_in=3600&expires_in=3600&uid=42", null);
		assertTrue(auth.isFinishing());
		shadowOf(invite).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals("新浪微博授权成功", toast());
		TestSupport.waitUntil("the friend page request", () -> !ShadowSnsNetworks.requests.isEmpty());
		assertEquals("GET https://api.weibo.com/2/friendships/friends.json?access_token=T1&uid=42&count=30&cursor=0",
				ShadowSnsNetworks.requests.get(0));
		assertEquals("T1", SocialPreferenceUtils.getSinaWeiboAuth().accessToken);
	}

	/** Job 3: a network's friends page by page, pick two, send them the invite. */
	@Test
	public void inviteSinaWeiboFriendsPageByPage() {
		storeSinaWeiboAuth();
		ShadowSnsNetworks.network = r -> r.startsWith("GET https://api.weibo.com/2/friendships/friends.json")
				? sinaPage(Integer.parseInt(r.replaceAll(".*cursor=", "")), 35)
				: r.startsWith("POST https://api.weibo.com/2/statuses/update.json") ? "{\"id\":5}" : null;
		final FriendInviteActivity invite = open(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_sinaweibo));
		final ListView list = invite.findViewById(R.id.list_view);
		GroupContactAdapter adapter = (GroupContactAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestSupport.waitUntil("the first page", () -> adapter.getCount() > 0);
		assertEquals("[#, L, U, Z]", Arrays.toString(adapter.getSections()));
		assertEquals("#", list.getItemAtPosition(0));
		assertEquals("3号", ((Contact) list.getItemAtPosition(1)).nickname);
		assertEquals(30 + 4, adapter.getCount());
		click(invite, R.id.image_previous);
		assertEquals("已经是第一页了", toast());
		click(invite, R.id.image_next);
		TestSupport.waitUntil("the second page", () -> adapter.getCount() == 5 + 1);
		assertEquals("u33", ((Contact) list.getItemAtPosition(4)).nickname);
		click(invite, R.id.image_next);
		assertEquals("已经是最后一页了", toast());
		click(invite, R.id.image_previous);
		TestSupport.waitUntil("the first page again", () -> adapter.getCount() == 34);
		assertEquals(3, ShadowSnsNetworks.requests.size());

		TestSupport.waitUntil("the invite link", () -> SocialPreferenceUtils.getInviteLink() != null);
		click(invite, R.id.image_right);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 3, 3);
		EditText edit = invite.findViewById(R.id.edit_comment);
		assertTrue(edit.getText().toString(), edit.getText().toString().matches(".*下载地址：http://router-a.example:10600/\\S*doyou_\\S* @3号 @李四"));
		click(invite, R.id.text_send);
		TestSupport.waitUntil("the invited rows", () -> ((Contact) list.getItemAtPosition(1)).invited);
		assertEquals("操作成功", toast());
		assertTrue(ShadowSnsNetworks.requests.get(3).startsWith("POST https://api.weibo.com/2/statuses/update.json access_token=T1&status="));
		// the page as the network gave it is cached under the account, the page size and the cursor
		SnsUserList cached = SinaWeiboUtils.toSinaWeiboUserList(SinaWeiboUtils.getSinaWeiboFriendsCache("42", 30, 0));
		assertEquals("3号", cached.friendList.get(0).nickname);
		assertEquals(30, cached.nextCursor);
	}

	private static void storeSinaWeiboAuth() {
		SocialPreferenceUtils.setSinaWeiboAuth(SinaWeiboUtils.getSinaWeiboAuthFromURL(
				"http://www.redirect.example#access_token=T1&expires_in=3600&uid=42"));
		TestSupport.waitUntil("the stored auth", () -> SinaWeiboUtils.isAuthValild());
	}

	/** A friends.json page as Sina Weibo answers it: numeric ids, m/f gender, offset cursors. */
	private static String sinaPage(int cursor, int total) {
		JSONArray users = new JSONArray();
		for (int i = cursor; i < Math.min(total, cursor + 30); i++) {
			String name = i == 0 ? "3号" : i == 1 ? "李四" : i == 2 ? "张三" : String.format("u%02d", i);
			users.put(new JSONObject(new HashMap<String, Object>(Map.of("id", 9000L + i, "screen_name", name,
					"gender", i % 2 == 0 ? "m" : "f", "profile_image_url", "http://tp.example/" + i))));
		}
		return new JSONObject(new HashMap<String, Object>(Map.of("users", users, "previous_cursor", cursor,
				"next_cursor", cursor + 30 < total ? cursor + 30 : 0, "total_number", total))).toString();
	}

	private static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The latest toast, once the posted ones are shown. */
	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent next() {
		TestSupport.waitUntil("a screen to open",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T extends Activity> T open(Activity from) {
		return open(next());
	}
}
