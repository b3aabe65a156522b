package net.valdelio.doyou.android.friend;

import static net.valdelio.doyou.android.friend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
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
import net.valdelio.doyou.android.module.friend.FriendSearchActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.data.auto.VerifyPhoneNumberTokenParameter;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.data.auto.FriendInviteActivityParameter;
import net.valdelio.doyou.android.data.auto.HomePageActivityParameter;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.friend.PhonebookImportActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** Friends: my friends, add friend, search, the phone book, and a friend's pages. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	/** Job 1: my friends from the main menu, a filter, cancel follow there and elsewhere (friend_relation_changed). */
	@Test
	public void myFriendsFollowingListAndCancelFollow() {
		Long b = user("fmb");
		String bName = me();
		Long c = user("fmc");
		String cName = me();
		user("fma");
		follow(b);
		follow(c);
		HappeningActivity home = Robolectric.buildActivity(HappeningActivity.class).setup().get();
		home.getImageLeft().performClick();
		MyFriendActivity my = openNext(click(home, R.id.image_friend));
		ListView list = my.findViewById(R.id.list_view);
		TestSupport.waitUntil("the mutual friends", () -> !shown(my, LOADING));
		assertTrue(shown(my, R.id.layout_friend_tips));

		my.getSlidingMenu().getCustomViewAbove().findViewById(R.id.layout_title).performClick();
		ListView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_view);
		filters.performItemClick(null, 1, filters.getAdapter().getItemId(1));
		TestSupport.waitUntil("the users I follow", () -> adapter(list).getCount() == 2);
		assertEquals("我的关注", ((TextView) my.getSlidingMenu().getCustomViewAbove().findViewById(R.id.text_title)).getText());
		assertEquals(bName, text(row(list, 0), R.id.text_nickname));
		assertEquals("取消", text(row(list, 0), R.id.text_handle_friend));

		row(list, 0).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the cancelled row to go", () -> adapter(list).getCount() == 1);
		assertEquals("已取消关注", toast());

		// cancelled on another screen: the list hears of it
		Activity search = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
		type(search, R.id.edit_search, cName);
		ListView found = click(search, R.id.text_search).findViewById(R.id.list_view);
		TestSupport.waitUntil("the search", () -> adapter(found).getCount() == 1);
		row(found, 0).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the list to hear of it", () -> adapter(list).getCount() == 0);
	}

	/** Job 2: add friend offers each way to find friends; the recommended users lead to their pages. */
	@Test
	public void addFriendOffersEveryWayToFindFriends() {
		user("fad");
		MyFriendActivity my = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		my.getImageRight().performClick();
		AddFriendActivity add = openNext(my);
		assertEquals(FriendSearchActivity.class.getName(), click(add, R.id.tbrow_search) == add ? next().getComponent().getClassName() : null);
		assertEquals(PhonebookImportActivity.class.getName(), click(add, R.id.tbrow_phonebook) == add ? next().getComponent().getClassName() : null);
		int[] rows = { R.id.tbrow_sinaweibo, R.id.tbrow_qqweibo, R.id.tbrow_renren };
		for (int i = 0; i < rows.length; i++) {
			FriendInviteActivityParameter invite = new FriendInviteActivityParameter();
			invite.parseIntentParameter(click(add, rows[i]) == add ? next() : null);
			assertEquals(Integer.valueOf(i + 1), invite.snsType);
		}

		FriendSearchActivity search = openNext(click(add, R.id.tbrow_search));
		ViewGroup cloud = search.findViewById(R.id.recommended_follower_cloud_view);
		TestSupport.waitUntil("the recommended users", () -> cloud.getChildCount() > 0);
		cloud.getChildAt(0).performClick();
		HomePageActivityParameter page = new HomePageActivityParameter();
		page.parseIntentParameter(next());
		assertTrue(page.userId != null);
	}

	/** Job 3: find a user by name and follow; an empty or fruitless search says so. */
	@Test
	public void searchUsersByNameAndFollow() {
		user("fsb");
		String b = me();
		user("fsa");
		FriendSearchActivity search = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_search));
		click(search, R.id.text_search);
		assertEquals("请输入要搜索的昵称", toast());
		type(search, R.id.edit_search, "nobody");
		click(search, R.id.text_search);
		TestSupport.waitUntil("the search", () -> !shown(search, LOADING));
		assertEquals("没有找到相关用户", text(search.getWindow().getDecorView(), R.id.text_tips));

		type(search, R.id.edit_search, b);
		ListView list = click(search, R.id.text_search).findViewById(R.id.list_view);
		TestSupport.waitUntil("the user found", () -> adapter(list).getCount() == 1);
		assertEquals(b, text(row(list, 0), R.id.text_nickname));
		assertEquals("关注", text(row(list, 0), R.id.text_handle_friend));
		row(list, 0).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the follow", () -> "关注成功".equals(toast()));
		assertEquals("取消", text(row(list, 0), R.id.text_handle_friend));
	}

	/** Job 5: a user's fans and follows, apps and favourites from the user's page; friends' apps from the menu. */
	@Test
	public void aUsersPagesOfFriendsAppsAndFavorites() {
		Long c = user("fvc");
		String cName = me();
		Long b = user("fvb");
		String bName = me();
		follow(c);
		user("fva");
		String a = me();
		follow(b);
		HappeningActivity home = Robolectric.buildActivity(HappeningActivity.class).setup().get();
		home.getActivityTransponder().startHomePageActivity(home, b);
		Activity page = openNext(home);
		TestSupport.waitUntil("the user's page", () -> page.findViewById(R.id.layout_fans_count) != null);

		Activity fans = openNext(click(page, R.id.layout_fans_count));
		ListView list = fans.findViewById(R.id.list_view);
		TestSupport.waitUntil("the fans", () -> adapter(list).getCount() == 1);
		assertEquals(bName + "的粉丝", text(fans.getWindow().getDecorView(), R.id.text_title));
		assertEquals(a, text(row(list, 0), R.id.text_nickname));
		Activity follows = openNext(click(page, R.id.layout_follower_count));
		ListView list2 = follows.findViewById(R.id.list_view);
		TestSupport.waitUntil("the follows", () -> adapter(list2).getCount() == 1);
		assertEquals(cName, text(row(list2, 0), R.id.text_nickname));

		Activity apps = openNext(click(page, R.id.layout_resource_count));
		TestSupport.waitUntil("the apps", () -> shown(apps, R.id.text_tips));
		assertEquals(bName + "的应用", text(apps.getWindow().getDecorView(), R.id.text_title));
		assertEquals("TA还没有使用任何应用", text(apps.getWindow().getDecorView(), R.id.text_tips));
		Activity favorites = openNext(click(page, R.id.layout_favorite_count));
		TestSupport.waitUntil("the favourites", () -> shown(favorites, R.id.text_tips));
		assertEquals("TA还没有收藏任何内容", text(favorites.getWindow().getDecorView(), R.id.text_tips));

		home.getImageLeft().performClick();
		Activity using = openNext(click(home, R.id.menu_using));
		// no friend has an app yet: the way to find friends, and users to follow
		TestSupport.waitUntil("the recommended users", () -> shown(using, R.id.recommended_follower_view));
		assertTrue(shown(using, R.id.layout_friend_tips));
	}

	/** Job 4: phone-book contacts that are users by their phone number can be followed; the others get an SMS. */
	@Test
	public void phonebookContactsMatchedByPhoneNumber() {
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		user("fpb");
		bindPhone(phone);
		user("fpa");
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID));
		contacts.setResults(new Object[][] { { "张三", phone, 0, 1 }, { "Tom", "13900000002", 0, 2 },
				{ "3号", "13900000003", 0, 3 }, { "Office", "01012345678", 0, 4 } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		StatePreferenceUtils.setPhonebookDisabled();
		TestSupport.waitUntil("the guide to be due", () -> !StatePreferenceUtils.isPhonebookEnabled());

		Activity book = openNext(click(Robolectric.buildActivity(AddFriendActivity.class).setup().get(), R.id.tbrow_phonebook));
		click(book, R.id.text_enable_phonebook);
		ListView list = book.findViewById(R.id.list_view);
		TestSupport.waitUntil("the matched friend", () -> shown(book, R.id.text_tips_content));
		assertEquals("发现 1 位好友已在使用，点击查看", text(book.getWindow().getDecorView(), R.id.text_tips_content));
		GroupContactAdapter adapter = adapter(list);
		assertEquals("[#, T, Z]", Arrays.toString(adapter.getSections()));
		assertEquals(6, adapter.getCount());
		assertEquals("张三", text(adapter.getView(5, null, list), R.id.text_nickname));
		assertEquals("关注", text(adapter.getView(5, null, list), R.id.text_handle_friend));
		assertEquals("邀请", text(adapter.getView(3, null, list), R.id.text_handle_friend));

		adapter.getView(5, null, list).findViewById(R.id.text_handle_friend).performClick();
		TestSupport.waitUntil("the follow", () -> "关注成功".equals(toast()));
		assertEquals("取消", text(adapter.getView(5, null, list), R.id.text_handle_friend));

		adapter.getView(3, null, list).findViewById(R.id.text_handle_friend).performClick();
		Intent sms = next();
		assertEquals("13900000002", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("doyou_"));
	}

	/** Types into the field, which takes the focus as it does under a finger. */
	private static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		edit.requestFocus();
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** The nickname of the user logged in (signed up as prefix + number). */
	private static String me() {
		return SharedApplication.getInstance().getLocalUser().nickname;
	}

	/** The user logged in follows that user. */
	private static void follow(Long id) {
		FollowUserParameter follow = new FollowUserParameter();
		follow.sessionToken = SharedApplication.getInstance().getSessionToken();
		follow.userId = id;
		call(r -> UserService.followUser(RuntimeEnvironment.getApplication(), null, follow, r));
	}

	/** Binds the phone number to the user logged in, with the code the server sends by SMS (printed here). */
	private static void bindPhone(String phone) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			BindPhoneNumberParameter bind = new BindPhoneNumberParameter();
			bind.sessionToken = SharedApplication.getInstance().getSessionToken();
			bind.phoneNumber = phone;
			call(r -> UserService.bindPhoneNumber(RuntimeEnvironment.getApplication(), bind, r));
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(printed.toString());
		assertTrue(code.find());
		VerifyPhoneNumberTokenParameter verify = new VerifyPhoneNumberTokenParameter();
		verify.sessionToken = SharedApplication.getInstance().getSessionToken();
		verify.phoneNumber = phone;
		verify.verifyCode = code.group(1);
		call(r -> UserService.verifyPhoneNumberToken(RuntimeEnvironment.getApplication(), verify, r));
	}

	/** Calls a service of the app and waits for its answer, which must be a success. */
	private static void call(java.util.function.Consumer<ServiceRequester> service) {
		AtomicReference<ResultEx> answer = new AtomicReference<ResultEx>();
		service.accept(new ServiceRequester() {
			@Override
			public void onResultUnsafe(ResultEx result) {
				answer.set(result);
			}
		});
		TestSupport.waitUntil("the service's answer", () -> answer.get() != null);
		assertTrue(answer.get().message, answer.get().isSuccess());
	}
}
