/*
 * Drives the social screens under Robolectric against scripted network replies. Each test sets
 * ShadowSnsNetworks.network to answer the API lines it expects and opens activities by clicking
 * rows. It finishes an auth page by handing its WebViewClient a redirect URL, then passes the auth
 * activity's result back to the screen that started it. It then checks toasts, stored auths, list
 * rows and the request lines the shadow recorded. The app fetches from the network off the test
 * thread, so every check on a fetched result first waits with TestSupport.waitUntil.
 */
package net.valdelio.doyou.android.social;

import static net.valdelio.doyou.android.friend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.SocialPreferenceUtils;
import net.valdelio.doyou.android.component.utility.sns.SinaWeiboUtils;
import net.valdelio.doyou.android.component.view.SideBar;
import net.valdelio.doyou.android.data.Contact;
import net.valdelio.doyou.android.data.SnsUserList;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.sns.QQWeiboUtils;
import net.valdelio.doyou.android.data.auto.ResourceSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.social.ShareActivity;
import net.valdelio.doyou.android.utility.FileUtils;
import net.valdelio.doyou.android.utility.StrUtils;
import net.valdelio.doyou.android.module.social.SnsAuthActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Social networks: authorize, share and invite. The networks' own servers can't be reached here:
 * ShadowSnsNetworks answers for them as they would, and records what the app asks of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSnsNetworks.class)
public class SocialTest {

	/**
	 * The shadow's static list; it lives across tests, so setUp clears it.
	 */
	private final List<String> asked = ShadowSnsNetworks.requests;

	@Before
	public void setUp() {
		// The list and the network function are static, so without this reset a previous test's
		// lines and script would carry over.
		asked.clear();
		ShadowSnsNetworks.network = r -> null;
		user("sns");
		SocialPreferenceUtils.clearAllSocialAuth();
		// Each test starts with no Sina Weibo auth, so the invite screens go to the auth page
		// first.
		TestSupport.waitUntil("no stored auth", () -> SocialPreferenceUtils.getSinaWeiboAuth() == null);
	}

	/** The invite screen needs an auth; the auth page's redirect is stored and the screen goes on. */
	@Test
	public void sinaWeiboAuthFromTheInviteScreen() {
		Activity invite = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_sinaweibo));
		Intent authIntent = next();
		SnsAuthActivity auth = open(authIntent);
		assertEquals("新浪微博", text(auth, R.id.text_title));
		WebView web = auth.findViewById(R.id.webview);
		// The first URL the WebView loads is the authorize page, with the redirect URI
		// percent-encoded.
		assertEquals("https://open.weibo.cn/oauth2/authorize?client_id=YOUR_SINA_WEIBO_APP_KEY&response_type=token"
				+ "&display=mobile&redirect_uri=http%3A%2F%2Fwww.redirect.example", shadowOf(web).getLastLoadedUrl());
		// The fragment carries the token and the uid; T1 and 42 reappear in the friends request
		// checked below.
		redirect(auth, "http://www.redirect.example#access_token=T1&remind_in=3600&expires_in=3600&uid=42");
		// The result is not routed between activities here, so the auth activity's result is
		// handed to the invite screen by hand.
		shadowOf(invite).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals("新浪微博授权成功", toast());
		assertEquals("T1", SocialPreferenceUtils.getSinaWeiboAuth().accessToken);
		TestSupport.waitUntil("the friend page request", () -> !asked.isEmpty());
		// The first friends page is asked for with count=30 from cursor=0.
		assertEquals("GET https://api.weibo.com/2/friendships/friends.json?access_token=T1&uid=42&count=30&cursor=0", asked.get(0));
	}

	/** A network's friends page by page, the letter index, pick two, send them the invite. */
	@Test
	public void inviteSinaWeiboFriendsPageByPage() {
		SocialPreferenceUtils.setSinaWeiboAuth(SinaWeiboUtils.getSinaWeiboAuthFromURL(
				"http://www.redirect.example#access_token=T1&expires_in=3600&uid=42"));
		// The cursor is cut from the end of the request line, so cursor 0 gets sinaPage(0, 35)
		// with 30 users and cursor 30 gets the last 5; a status update answers with an id.
		ShadowSnsNetworks.network = r -> r.startsWith("GET https://api.weibo.com/2/friendships/friends.json")
				? sinaPage(Integer.parseInt(r.replaceAll(".*cursor=", "")), 35)
				: r.startsWith("POST https://api.weibo.com/2/statuses/update.json") ? "{\"id\":5}" : null;
		Activity invite = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_sinaweibo));
		ListView list = invite.findViewById(R.id.list_view);
		GroupContactAdapter adapter = adapter(list);
		TestSupport.waitUntil("the first page", () -> adapter.getCount() > 0);
		assertEquals("[#, L, U, Z]", Arrays.toString(adapter.getSections()));
		// 30 friends on the first page plus one header row for each of the 4 sections gives 34
		// rows.
		assertEquals(30 + 4, adapter.getCount());
		assertEquals("#", adapter.getItem(0));
		// Row 0 is the "#" header, so row 1 is the first friend, 3号.
		assertEquals("3号", text(row(list, 1), R.id.text_nickname));
		SideBar index = invite.findViewById(R.id.sidebar);
		// The touch is one pixel above the sidebar's bottom edge, which picks the last letter; its
		// header sits at row 32, so "Z" holds only the final row 33.
		index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, index.getHeight() - 1, 0));
		assertEquals(32, list.getSelectedItemPosition()); // the header of "Z", the last section

		click(invite, R.id.image_previous);
		assertEquals("已经是第一页了", toast());
		click(invite, R.id.image_next);
		// The second page holds users 30 to 34 under one header: 5 + 1 rows, with u30 at row 1, so
		// row 4 is u33.
		TestSupport.waitUntil("the second page", () -> adapter.getCount() == 5 + 1);
		assertEquals("u33", ((Contact) adapter.getItem(4)).nickname);
		// sinaPage gave next_cursor 0 on the last page, so the screen shows the last-page toast
		// and makes no request.
		click(invite, R.id.image_next);
		assertEquals("已经是最后一页了", toast());
		click(invite, R.id.image_previous);
		TestSupport.waitUntil("the first page again", () -> adapter.getCount() == 34);
		// Three friends requests in all: cursor 0, cursor 30, cursor 0 again; neither end-of-list
		// toast cost a request.
		assertEquals(3, asked.size());

		TestSupport.waitUntil("the invite link", () -> SocialPreferenceUtils.getInviteLink() != null);
		click(invite, R.id.image_right);
		list.performItemClick(null, 1, 1);
		// Rows 1 and 3 are the two friends named in the invite text; row 2 between them is a
		// section header.
		list.performItemClick(null, 3, 3);
		String text = ((EditText) invite.findViewById(R.id.edit_comment)).getText().toString();
		// The text carries the download link and mentions the picked friends in click order.
		assertTrue(text, text.matches(".*下载地址：http://router-a.example:10600/\\S*doyou_\\S* @3号 @李四"));
		click(invite, R.id.text_send);
		TestSupport.waitUntil("the invited rows", () -> ((Contact) adapter.getItem(1)).invited && ((Contact) adapter.getItem(3)).invited);
		assertEquals("操作成功", toast());
		// Index 3 is the fourth request, the one after the three friends pages.
		assertTrue(asked.get(3).startsWith("POST https://api.weibo.com/2/statuses/update.json access_token=T1&status="));
		// the page as the network gave it is cached under the account, the page size and the cursor
		SnsUserList cached = SinaWeiboUtils.toSinaWeiboUserList(SinaWeiboUtils.getSinaWeiboFriendsCache("42", 30, 0));
		assertEquals("3号", cached.friendList.get(0).nickname);
		assertEquals("9000", cached.friendList.get(0).uid);
		assertEquals(30, cached.nextCursor);
	}

	/** Each network stores the auth of its own redirect, asks its own API for friends, and invites its own way. */
	@Test
	public void qqWeiboAndRenrenAuthListAndInvite() {
		// One script serves both networks: each friends request returns one friend and each invite
		// post succeeds. The space after "add " separates the URL from the body, so add_pic does
		// not match.
		ShadowSnsNetworks.network = r -> r.startsWith("GET https://open.t.qq.com/api/friends/idollist?")
				? "{\"ret\":0,\"data\":{\"hasnext\":1,\"info\":[{\"openid\":\"O1\",\"name\":\"wangwu\",\"nick\":\"王五\",\"sex\":1}]}}"
				: r.startsWith("GET https://api.renren.com/restserver.do?") ? "[{\"id\":200,\"name\":\"赵六\"}]"
				: r.startsWith("POST https://open.t.qq.com/api/t/add ") ? "{\"ret\":0}"
				: r.startsWith("POST https://api.renren.com/restserver.do ") ? "{\"result\":1}" : null;
		String qq = inviteFirstFriend(R.id.tbrow_qqweibo, "腾讯微博",
				"http://www.redirect.example#access_token=Q1&expires_in=3600&openid=OQ&openkey=KQ&name=me&nick=Me");
		// "%40wangwu+" is "@wangwu " form-encoded: the mention uses the account name "wangwu", not
		// the nick.
		assertTrue(qq, qq.startsWith("POST https://open.t.qq.com/api/t/add oauth_consumer_key=YOUR_QQ_WEIBO_APP_KEY"
				+ "&access_token=Q1&openid=OQ&oauth_version=2.a&scope=all&format=json&content=%40wangwu+"));
		// The openkey from the redirect fragment is kept in the stored auth.
		assertEquals("KQ", SocialPreferenceUtils.getQQWeiboAuth().openKey);
		String renren = inviteFirstFriend(R.id.tbrow_renren, "人人网",
				"http://graph.renren.com/oauth/login_success.html#access_token=200%7C6.ab&expires_in=2592000");
		assertTrue(renren, renren.startsWith("POST https://api.renren.com/restserver.do access_token=200%7C6.ab&format=JSON"
				+ "&method=notifications.send&notification=") && renren.contains("&to_ids=200&v=1.0"));
	}

	/** Tencent QQ (from the login screen): its token gets the openid asked of QQ before the caller is told. */
	@Test
	public void tencentQQAuthAsksForTheOpenId() {
		// Only this exact lookup with token QT gets an answer, and the reply comes wrapped in
		// callback( ... ); as the script gives it.
		ShadowSnsNetworks.network = r -> r.equals("GET https://graph.qq.com/oauth2.0/me?access_token=QT")
				? "callback( {\"client_id\":\"YOUR_QQ_APP_ID\",\"openid\":\"OP1\"} );" : null;
		Activity login = click(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tbrow_login_qq);
		Intent authIntent = next();
		SnsAuthActivity auth = open(authIntent);
		assertEquals("QQ", text(auth, R.id.text_title));
		redirect(auth, "http://open.z.qq.com/moc2/success.jsp#access_token=QT&expires_in=7776000");
		// The auth page finishes only after the openid reply, so the result is read after that
		// reply.
		TestSupport.waitUntil("the openid", () -> auth.isFinishing());
		shadowOf(login).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals("QQ授权成功", toast());
		assertEquals("OP1", SocialPreferenceUtils.getTencentQQAuth().openId);
	}

	/** Share an app from its menu: authorize first, the length limit, text and picture; Weixin is absent. */
	@Test
	public void shareAnAppToQQWeibo() throws Exception {
		ShadowSnsNetworks.network = r -> r.startsWith("POST https://open.t.qq.com/api/t/add_pic ") ? "{\"ret\":0}" : null;
		ResourceSummary app = new ResourceSummary();
		app.id = 7L;
		app.name = "涂鸦跳跃";
		app.downloadUrl = "dy:2";
		app.iconUrl = "http://icon.example/7.png";
		ResourceHandler menu = new ResourceHandler(Robolectric.buildActivity(Activity.class).setup().get());
		shareTo(menu, app, "腾讯微博");
		ShareActivity share = open(next());
		assertEquals("分享到腾讯微博", text(share, R.id.text_title));
		// With no stored auth, the share screen starts the auth page at once; a cancelled result
		// gives the failure toast and closes the share screen.
		Intent authIntent = next(); // no auth yet: the auth page opens at once
		shadowOf(share).receiveResult(authIntent, Activity.RESULT_CANCELED, null);
		assertEquals("腾讯微博授权失败", toast());
		assertTrue(share.isFinishing());

		SocialPreferenceUtils.setQQWeiboAuth(QQWeiboUtils.getQQWeiboAuthFromURL(
				"http://www.redirect.example#access_token=Q1&expires_in=3600&openid=OQ&openkey=KQ"));
		// The file is placed at the app icon path plus the MD5 of iconUrl, the icon this share
		// attaches as its picture.
		FileUtils.outputStringToFile(SharedApplication.getInstance().getAppIconPath() + StrUtils.getMd5(app.iconUrl), "PNG");
		shareTo(menu, app, "腾讯微博");
		share = open(next());
		EditText content = share.findViewById(R.id.edit_content);
		assertTrue(content.getText().toString(), content.getText().toString().startsWith("我发现了一个好东西 涂鸦跳跃 ，推荐给你，下载地址：http"));
		// 141 copies of one character, one over the 140 the toast names; the share is refused and
		// the screen stays open.
		content.setText(new String(new char[141]).replace('\0', '好'));
		share.getImageRight().performClick();
		assertEquals("内容不能超过140个字", toast());
		content.setText("好玩");
		share.getImageRight().performClick();
		assertTrue(share.isFinishing());
		TestSupport.waitUntil("the share", () -> "分享成功".equals(toast()));
		// The picture share sends a multipart body; its recorded line holds the part named "pic"
		// and the text.
		assertTrue(asked.get(0).startsWith("POST https://open.t.qq.com/api/t/add_pic "));
		assertTrue(asked.get(0).contains("name=\"pic\"") && asked.get(0).contains("好玩"));

		// Sharing to Weixin fails at once with the failure toast.
		shareTo(menu, app, "微信");
		assertEquals("分享失败", toast());
	}

	/** Picks the network in the share menu of the resource. */
	private static void shareTo(ResourceHandler menu, ResourceSummary resource, String network) {
		menu.share(resource);
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.list_popupContent);
		// Clicks every row whose label equals the name; if none matches, nothing is clicked.
		for (int i = 0; i < targets.getCount(); i++) {
			if (network.equals(text(row(targets, i), R.id.text_cell_popup))) {
				targets.performItemClick(null, i, i);
			}
		}
	}

	/** Authorizes from the invite screen of the row, invites the first friend on it; returns the invite request. */
	private String inviteFirstFriend(int row, String network, String redirectUrl) {
		Activity invite = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), row));
		Intent authIntent = next();
		SnsAuthActivity auth = open(authIntent);
		assertEquals(network, text(auth, R.id.text_title));
		// The same redirect with its fragment replaced by an error comes first, to check that a
		// refusal stores nothing.
		redirect(auth, redirectUrl.replaceAll("#.*", "#error=access_denied"));
		assertFalse(auth.isFinishing()); // refused: no auth, the page stays
		redirect(auth, redirectUrl);
		shadowOf(invite).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertEquals(network + "授权成功", toast());
		ListView list = invite.findViewById(R.id.list_view);
		// Two rows: one section header and the single friend in the script.
		TestSupport.waitUntil("the friends", () -> adapter(list).getCount() == 2);
		row(list, 1).findViewById(R.id.text_handle_friend).performClick();
		toast();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_send).performClick();
		TestSupport.waitUntil("the invite", () -> ((Contact) adapter(list).getItem(1)).invited);
		assertEquals("邀请成功", toast());
		// The invite post is the newest request, so it is the last line recorded.
		return asked.get(asked.size() - 1);
	}

	/** The auth page ends on the redirect URL. */
	private static void redirect(SnsAuthActivity auth, String url) {
		WebView web = auth.findViewById(R.id.webview);
		// The redirect reaches the app through onPageStarted of its WebViewClient; no page is
		// loaded.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
	}

	/** A friends.json page as Sina Weibo answers it: numeric ids, m/f gender, offset cursors. */
	private static String sinaPage(int cursor, int total) {
		StringBuilder users = new StringBuilder();
		// At most 30 users from the cursor: with total 35, cursor 0 gives ids 9000 to 9029 and
		// cursor 30 gives 9030 to 9034.
		for (int i = cursor; i < Math.min(total, cursor + 30); i++) {
			// The first three users get fixed names; the rest are numbered, e.g. u33.
			String name = i == 0 ? "3号" : i == 1 ? "李四" : i == 2 ? "张三" : String.format("u%02d", i);
			users.append(i > cursor ? "," : "").append(String.format(
					"{\"id\":%d,\"screen_name\":\"%s\",\"gender\":\"%s\"}", 9000 + i, name, i % 2 == 0 ? "m" : "f"));
		}
		// next_cursor is cursor + 30 while users remain, else 0: with 35 users, 0 leads to 30 and
		// 30 leads to 0.
		return String.format("{\"users\":[%s],\"previous_cursor\":%d,\"next_cursor\":%d,\"total_number\":%d}",
				users, cursor, cursor + 30 < total ? cursor + 30 : 0, total);
	}
}
