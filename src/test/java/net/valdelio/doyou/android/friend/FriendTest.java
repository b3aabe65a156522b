/*
 * Tests the friend screens under Robolectric. Each test calls user once for every account it
 * needs, and the last call leaves that account as the one the screens act for. me, read right
 * after a user call, gives that user's name. The Screens helpers open the next started screen and
 * read views, rows, toasts and adapters. follow, bindPhone and call in this class reach
 * UserService directly and wait for a successful answer. Changes to follows made on one screen
 * reach other screens through the friend_relation_changed broadcast, and two tests depend on that.
 */
package net.valdelio.doyou.android.friend;

import static net.valdelio.doyou.android.friend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.adapter.GroupContactAdapter;
import net.valdelio.doyou.android.component.utility.StatePreferenceUtils;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.BindPhoneNumberParameter;
import net.valdelio.doyou.android.data.auto.FollowUserParameter;
import net.valdelio.doyou.android.data.auto.FriendInviteActivityParameter;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.data.auto.VerifyPhoneNumberTokenParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.friend.FriendSearchActivity;
import net.valdelio.doyou.android.module.friend.FriendUsingActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.friend.PhonebookImportActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

/** Friends: my friends, add friend, search, the phone book, and a user's pages of friends, apps, favourites. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	/** From the main menu; a filter; cancel follow in the list, and elsewhere (friend_relation_changed). */
	@Test
	public void myFriendsFollowingListAndCancelFollow() {
		// b and c are created first. fma, created last, is the user logged in, and follows both.
		Long b = user("fmb");
		String bName = me();
		Long c = user("fmc");
		String cName = me();
		user("fma");
		follow(b);
		follow(c);
		HappeningActivity home = Robolectric.buildActivity(HappeningActivity.class).setup().get();
		// The left image opens the sliding menu, whose friend entry leads to my friends.
		home.getImageLeft().performClick();
		MyFriendActivity my = openNext(click(home, R.id.image_friend));
		ListView list = my.findViewById(R.id.list_view);
		TestSupport.waitUntil("the mutual friends", () -> !shown(my, R.id.loading_data_layout));
		assertTrue(shown(my, R.id.layout_friend_tips)); // none: the way to find some

		ViewGroup header = my.getSlidingMenu().getCustomViewAbove();
		header.findViewById(R.id.layout_title).performClick();
		ListView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		// Passes the adapter's id for that position, as a tap would.
		filters.performItemClick(null, 1, filters.getAdapter().getItemId(1));
		TestSupport.waitUntil("the users I follow", () -> adapter(list).getCount() == 2);
		assertEquals("我的关注", text(header, R.id.text_title));
		// Row 0 holds b, with cancel offered since the logged-in user already follows b.
		assertEquals(bName, text(row(list, 0), R.id.text_nickname));
		assertEquals("取消", text(row(list, 0), R.id.text_handle_friend));
		row(list, 0).findViewById(R.id.text_handle_friend).performClick();
		// The cancelled row leaves the list, taking the count from 2 to 1.
		TestSupport.waitUntil("the cancelled row to go", () -> adapter(list).getCount() == 1);
		assertEquals("已取消关注", toast());

		FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
		// Cancelling c from the search screen can only reach this list through the broadcast,
		// taking the count from 1 to 0.
		ListView found = search(search, cName);
		row(found, 0).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("my friends to hear of it", () -> adapter(list).getCount() == 0);
	}

	/** Logged out, my friends, left for a login, hears of a follow made meanwhile. */
	@Test
	public void myFriendsLeftLoggedOutHearsOfAFollowMadeMeanwhile() {
		user("fmx");
		String x = me();
		// Logged out before my friends is built, so the screen starts without a user.
		SharedApplication.getInstance().logoutUser();
		// Left paused, as when another screen sits on top of it.
		ActivityController<MyFriendActivity> my = Robolectric.buildActivity(MyFriendActivity.class).setup().pause();
		// fmy logs in meanwhile and follows fmx from search.
		user("fmy");
		FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
		row(search(search, x), 0).findViewById(R.id.text_handle_friend).performClick();
		// Waits until the broadcast has been sent, then idles so the paused screen's receiver gets
		// it before the screen resumes.
		TestSupport.waitUntil("the follow told", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().anyMatch(i -> "friend_relation_changed".equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idle();
		my.resume();
		// After resuming, the list has an adapter, so the screen has loaded for the user now
		// logged in.
		assertTrue(adapter((ListView) my.get().findViewById(R.id.list_view)) != null);
	}

	/** Each way to find friends; the recommended users lead to their pages. */
	@Test
	public void addFriendOffersEveryWayToFindFriends() {
		// fae exists so that someone other than fad, who is logged in, can be recommended.
		user("fae");
		Long me = user("fad");
		MyFriendActivity my = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		// The right image leads to add friend.
		my.getImageRight().performClick();
		AddFriendActivity add = openNext(my);
		click(add, R.id.tbrow_phonebook);
		assertEquals(PhonebookImportActivity.class.getName(), next().getComponent().getClassName());
		// The three network rows, in order, must start the invite screen with snsType 1, 2 and 3.
		int[] networks = { R.id.tbrow_sinaweibo, R.id.tbrow_qqweibo, R.id.tbrow_renren };
		for (int i = 0; i < networks.length; i++) {
			FriendInviteActivityParameter invite = new FriendInviteActivityParameter();
			click(add, networks[i]);
			invite.parseIntentParameter(next());
			assertEquals(Integer.valueOf(i + 1), invite.snsType);
		}
		FriendSearchActivity search = openNext(click(add, R.id.tbrow_search));
		ViewGroup cloud = search.findViewById(R.id.recommended_follower_cloud_view);
		// The cloud fills only once recommendations arrive.
		TestSupport.waitUntil("the recommended users", () -> cloud.getChildCount() > 0);
		cloud.getChildAt(0).performClick();
		HomePageActivityParameter page = new HomePageActivityParameter();
		page.parseIntentParameter(next());
		// The first recommended user opens a home page for someone other than the logged-in user.
		assertTrue(page.userId != null && !page.userId.equals(me));
	}

	/** Logged out, the friends' apps screen's tip to find friends logs in, and then loads its list too. */
	@Test
	public void friendsAppsTipToFindFriendsLogsInAndLoadsTheList() {
		// Logged out and the app restarted, so the screen opens with no session.
		SharedApplication.getInstance().logoutUser();
		TestSupport.startApp();
		FriendUsingActivityParameter parameter = new FriendUsingActivityParameter();
		parameter.channel = 1;
		Intent intent = new Intent();
		parameter.setIntentParameter(intent);
		FriendUsingActivity using = Robolectric.buildActivity(FriendUsingActivity.class, intent).setup().get();
		// The tip starts login for a result; the request's intent is kept so it can be answered
		// below.
		Intent login = shadowOf(click(using, R.id.text_friend_tips)).getNextStartedActivityForResult().intent;
		// Cleared so that next() afterwards sees only what the login result starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// fuf is logged in before RESULT_OK comes back, as the login screen would have done.
		user("fuf");
		shadowOf(using).receiveResult(login, Activity.RESULT_OK, null);
		// The result leads on to add friend, and the list gets an adapter for the new user.
		assertEquals(AddFriendActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(adapter((ListView) using.findViewById(R.id.list_view)) != null);
	}

	/** Find a user by name and follow; an empty or fruitless search says so. */
	@Test
	public void searchUsersByNameAndFollow() {
		user("fsb");
		String b = me();
		user("fsa");
		FriendSearchActivity search = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_search));
		// Searching with an empty field only shows a toast.
		click(search, R.id.text_search);
		assertEquals("请输入要搜索的昵称", toast());
		// An unmatched name ends loading with the no-result tip instead of rows.
		search(search, "nobody");
		TestSupport.waitUntil("the search", () -> shown(search, R.id.text_tips));
		assertEquals("没有找到相关用户", text(search, R.id.text_tips));

		// b's name finds one row offering follow; after the tap, the same row offers cancel.
		ListView list = search(search, b);
		assertEquals(b, text(row(list, 0), R.id.text_nickname));
		assertEquals("关注", text(row(list, 0), R.id.text_handle_friend));
		row(list, 0).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the follow", () -> "关注成功".equals(toast()));
		assertEquals("取消", text(row(list, 0), R.id.text_handle_friend));
	}

	/** Contacts who are users (by phone number) can be followed, the others get an SMS with the invite link. */
	@Test
	public void phonebookContactsMatchedByPhoneNumber() {
		// Builds a number unlikely to repeat between runs: nanoTime modulo 10^8, zero-padded to 8
		// digits, so a value ending 12345 gives 13900012345.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		// fpb owns the bound number; fpa, logged in last, imports the phone book.
		user("fpb");
		bindPhone(phone);
		user("fpa");
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID));
		// Only the first contact carries fpb's bound number.
		contacts.setResults(new Object[][] { { "张三", phone, 0, 1 }, { "Tom", "13900000002", 0, 2 },
				{ "3号", "13900000003", 0, 3 }, { "Office", "01012345678", 0, 4 } });
		// Queries of the phone's numbers now return these four rows.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		// Marks the phone book as not yet enabled, so the screen shows its enable step.
		StatePreferenceUtils.setPhonebookDisabled();
		TestSupport.waitUntil("the guide to be due", () -> !StatePreferenceUtils.isPhonebookEnabled());

		Activity book = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_phonebook));
		// Enabling loads the contacts; the tip then reports the one contact matched to a user.
		ListView list = click(book, R.id.text_enable_phonebook).findViewById(R.id.list_view);
		TestSupport.waitUntil("the matched friend", () -> shown(book, R.id.text_tips_content));
		assertEquals("发现 1 位好友已在使用，点击查看", text(book, R.id.text_tips_content));
		GroupContactAdapter adapter = adapter(list);
		// Sections are initials: 3号 falls under #, Tom under T and 张三 under Z. Office is not among
		// the rows.
		assertEquals("[#, T, Z]", Arrays.toString(adapter.getSections()));
		assertEquals(6, adapter.getCount()); // # 3号 T Tom Z 张三
		// Row 5 is 张三, a matched user, so it offers follow; row 3 is Tom, who is offered an invite
		// instead.
		assertEquals("张三", text(row(list, 5), R.id.text_nickname));
		assertEquals("关注", text(row(list, 5), R.id.text_handle_friend));
		assertEquals("邀请", text(row(list, 3), R.id.text_handle_friend));
		row(list, 5).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the follow", () -> "关注成功".equals(toast()));
		assertEquals("取消", text(row(list, 5), R.id.text_handle_friend));

		// Invite starts an SMS screen addressed to Tom's number, with a body that holds the
		// download link.
		row(list, 3).findViewById(R.id.text_handle_friend).performClick();
		Intent sms = next();
		assertEquals("13900000002", sms.getStringExtra("address"));
		// The body is passed as the failure message, so a mismatch shows what was sent.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches(".*下载地址：http://router-a.example:10600/\\S*doyou_.*"));
	}

	/** A user's fans and follows, apps and favourites from the user's page; friends' apps from the menu. */
	@Test
	public void aUsersPagesOfFriendsAppsAndFavorites() {
		// Users are created in the order c, b, a: b follows c and a follows b, so b has a as a fan
		// and c as a follow.
		Long c = user("fvc");
		String cName = me();
		Long b = user("fvb");
		String bName = me();
		follow(c);
		user("fva");
		String a = me();
		follow(b);
		HappeningActivity home = Robolectric.buildActivity(HappeningActivity.class).setup().get();
		// b's home page is started from home and built from the next started intent.
		home.getActivityTransponder().startHomePageActivity(home, b);
		Activity page = openNext(home);
		// The page's count views appear only once it has loaded.
		TestSupport.waitUntil("the user's page", () -> page.findViewById(R.id.layout_fans_count) != null);
		Activity fans = openNext(click(page, R.id.layout_fans_count));
		assertEquals(bName + "的粉丝", text(fans, R.id.text_title));
		assertEquals(a, text(row(waitForRows(fans), 0), R.id.text_nickname));
		// b follows only c, so c heads b's follows.
		assertEquals(cName, text(row(waitForRows(openNext(click(page, R.id.layout_follower_count))), 0), R.id.text_nickname));

		Activity apps = openNext(click(page, R.id.layout_resource_count));
		// b has no apps and no favourites, so each of those screens ends on its empty tip.
		TestSupport.waitUntil("the apps", () -> shown(apps, R.id.text_tips));
		assertEquals(bName + "的应用", text(apps, R.id.text_title));
		assertEquals("TA还没有使用任何应用", text(apps, R.id.text_tips));
		Activity favorites = openNext(click(page, R.id.layout_favorite_count));
		TestSupport.waitUntil("the favourites", () -> shown(favorites, R.id.text_tips));
		assertEquals("TA还没有收藏任何内容", text(favorites, R.id.text_tips));

		home.getImageLeft().performClick();
		// Opened from the menu, friends' apps is shown for a.
		Activity using = openNext(click(home, R.id.menu_using));
		// no friend has an app yet: the way to find friends, and users to follow
		TestSupport.waitUntil("the recommended users", () -> shown(using, R.id.recommended_follower_view));
		assertTrue(shown(using, R.id.layout_friend_tips));
		assertTrue(shown(using, R.id.bottom_line_friend_using) && !shown(using, R.id.bottom_line_happening)); // its tab
	}

	private static ListView waitForRows(Activity activity) {
		ListView list = activity.findViewById(R.id.list_view);
		// Returns once the screen's list adapter holds at least one item.
		TestSupport.waitUntil("the rows", () -> adapter(list).getCount() > 0);
		return list;
	}

	/** Searches the name (typed as under a finger, which focuses the field); returns the list once it has rows. */
	private static ListView search(Activity search, String name) {
		EditText edit = search.findViewById(R.id.edit_search);
		// Focus is set both on the view and in the activity's shadow, so the screen finds the
		// field focused when the search runs.
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(name);
		ListView list = click(search, R.id.text_search).findViewById(R.id.list_view);
		// Returns once the loading view hides, whether or not any rows came back; callers wait for
		// the tip when none do.
		TestSupport.waitUntil("the search", () -> !shown(search, R.id.loading_data_layout));
		return list;
	}

	/** The user logged in follows that user. */
	private static void follow(Long id) {
		FollowUserParameter follow = new FollowUserParameter();
		// The follow is made as whoever is logged in, through that user's session token.
		follow.sessionToken = SharedApplication.getInstance().getSessionToken();
		follow.userId = id;
		call(r -> UserService.followUser(RuntimeEnvironment.getApplication(), null, follow, r));
	}

	/** Binds the phone number to the user logged in, with the code the server "texts" (prints). */
	private static void bindPhone(String phone) {
		// System.out is swapped for a buffer while binding, because the code is printed there.
		// finally restores it even if the call fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		BindPhoneNumberParameter bind = new BindPhoneNumberParameter();
		bind.sessionToken = SharedApplication.getInstance().getSessionToken();
		bind.phoneNumber = phone;
		try {
			call(r -> UserService.bindPhoneNumber(RuntimeEnvironment.getApplication(), bind, r));
		} finally {
			System.setOut(out);
		}
		// Extracts the digits printed after the prefix for this phone; find() fails the test when
		// no such line was printed.
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(printed.toString());
		assertTrue(code.find());
		VerifyPhoneNumberTokenParameter verify = new VerifyPhoneNumberTokenParameter();
		verify.sessionToken = bind.sessionToken;
		verify.phoneNumber = phone;
		verify.verifyCode = code.group(1);
		// Verifying with that code completes the binding, so the phone book can match the number.
		call(r -> UserService.verifyPhoneNumberToken(RuntimeEnvironment.getApplication(), verify, r));
	}

	/** Calls a service of the app and waits for its answer, which must be a success. */
	private static void call(Consumer<ServiceRequester> service) {
		// Set from the callback, which may run on another thread; the atomic reference makes the
		// value visible to the wait.
		AtomicReference<ResultEx> answer = new AtomicReference<ResultEx>();
		service.accept(new ServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx result) {
				answer.set(result);
			}
		});
		TestSupport.waitUntil("the service's answer", () -> answer.get() != null);
		// Fails with the result's own message when the answer is not a success.
		assertTrue(answer.get().message, answer.get().isSuccess());
	}
}
