/*
 * Robolectric tests of home pages, happenings, the user's news, a dynamic's detail, and writing
 * feelings and comments against the test server. `signUp` starts the app, registers a new user and
 * builds the main menu, which the other helpers start screens from. So each test signs up before
 * opening anything, and a later `signUp` switches the local user. Screens are reached by clicking
 * views or through the activity transponder. `started` checks the recorded intent, and `build`
 * creates the screen from it. Data is seeded through the app's own service calls in `postFeelings`
 * and `succeeds`. Lists are read by `rows` and polled, because every response arrives
 * asynchronously. Native graphics mode keeps real pixel data, which the avatar checks read.
 */
package net.valdelio.doyou.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.component.dialog.CustomPopupWindow;
import net.valdelio.doyou.android.component.utility.CommonUtils;
import net.valdelio.doyou.android.component.utility.ResourceHandler;
import net.valdelio.doyou.android.component.utility.service.AsyncServiceRequester;
import net.valdelio.doyou.android.component.utility.service.DynamicService;
import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.component.view.DynamicListView;
import net.valdelio.doyou.android.component.view.OperateView;
import net.valdelio.doyou.android.component.view.PullRefreshListView;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.CommentDynamicParameter;
import net.valdelio.doyou.android.data.auto.CreateDynamicParameter;
import net.valdelio.doyou.android.data.auto.Dynamic;
import net.valdelio.doyou.android.data.auto.FriendUsingActivityParameter;
import net.valdelio.doyou.android.data.auto.HappeningActivityParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.UserBasic;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.dictionary.ActivityType;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.daemon.DaemonService;
import net.valdelio.doyou.android.module.dynamic.DynamicDetailActivity;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.favorite.FriendFavoriteActivity;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.friend.FriendUsingActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.homepage.FriendAppActivity;
import net.valdelio.doyou.android.module.homepage.FriendViewActivity;
import net.valdelio.doyou.android.module.homepage.HomePageActivity;
import net.valdelio.doyou.android.module.news.NewsActivity;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.social.ShareActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home pages, happenings, the user's news, a dynamic's detail, writing feelings and comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicTest {

	/**
	 * Replaced by every `signUp` with a menu for the new user; the helpers that start screens from
	 * it need a `signUp` first.
	 */
	private LoadingMenuActivity menu;

	/** Starts the app (it makes the cache folders), signs a new user up and opens the main menu. */
	private UserSummary signUp(String prefix) {
		TestSupport.startApp();
		// The suffix `nanoTime % 100000` has up to five digits, so names made by repeated runs
		// differ, e.g. "hpa12345".
		TestSupport.signUp(prefix + System.nanoTime() % 100000);
		// the register screen goes on to the avatar screen, and then says so
		toast(R.string.tip_register_success);
		// Drops the intents started during registration, so the next started-activity read sees
		// only screens the test opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		UserSummary user = new UserSummary();
		// Copies the signed-up user's id and nickname into the summary that `homePageOf` needs to
		// open that user's page.
		user.id = SharedApplication.getInstance().getLocalUser().id;
		user.nickname = SharedApplication.getInstance().getLocalUser().nickname;
		return user;
	}

	private static void waitUntil(String what, Callable<Boolean> condition) {
		TestSupport.waitUntil(what, condition);
	}

	private static void toast(int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		// Waits for the text, then resets, so a later wait for the same text cannot match this old
		// toast.
		waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws when nothing was started, because the intent is null.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T build(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
		view.performClick();
		return build(from, screen);
	}

	private HappeningActivity happening() {
		return open(menu, menu.findViewById(R.id.menu_happening), HappeningActivity.class);
	}

	private HomePageActivity homePageOf(UserSummary user) {
		SharedApplication.getInstance().getActivityTransponder().startHomePageActivity(menu, user);
		return build(menu, HomePageActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	/** The given text of each item the list shows, headers and footers left out. */
	private static List<String> rows(ListView list, int textId) {
		// The cast requires the list's adapter to be wrapped for headers and footers. `getView`
		// with no recycled view inflates each item fresh, so items not laid out on screen are
		// counted too.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(text(adapter.getView(i, null, list), textId));
		}
		return out;
	}

	private static List<String> contents(ListView list) {
		return rows(list, R.id.text_content);
	}

	private static void waitForRows(final ListView list, final int count) {
		waitUntil(count + " rows", () -> contents(list).size() == count);
	}

	private static <T extends Activity> T openItem(Activity from, ListView list, int index, Class<T> screen) {
		// `index` counts items only, and the position adds the headers: with one header, index 0
		// is position 1.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		return build(from, screen);
	}

	/** Drags the list down from its top and lets go, the screen drawn between the moves. */
	private static void pullDown(ListView list) {
		drag(list, 400);
	}

	/** Drags the list by dy pixels (up when negative) and lets go, the screen drawn between the moves. */
	private static void drag(ListView list, int dy) {
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The x position stays at 10. DOWN is at y 200, then MOVE and UP at 200 + dy, e.g. 600
			// for `pullDown`. Each 20 ms idle lets the list run its posted drawing and animation
			// steps between events.
			list.onTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, i == 0 ? 200 : 200 + dy, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Types into the latest dialog (feeling panel or comment box) and taps its send button. */
	private static Dialog send(String text, int sendId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(sendId == R.id.button_send ? R.id.edit_content : R.id.edit_comment)).setText(text);
		dialog.findViewById(sendId).performClick();
		return dialog;
	}

	/**
	 * 141 copies of one character, made by replacing the 141 `'\0'` chars of a fresh array; the
	 * tests expect the too-long toast for it.
	 */
	private static final String TOO_LONG = new String(new char[141]).replace('\0', '好');

	/** Makes a call through the app's service and waits until it has succeeded. */
	private static void succeeds(String what, Consumer<AsyncServiceRequester> call) {
		// A one-element array lets the anonymous requester set the flag. On an error it stays
		// false, so the wait fails by timing out.
		final boolean[] done = new boolean[1];
		call.accept(new AsyncServiceRequester() {
			public void onResultUnsafe(ResultEx result) {
				done[0] = result.isSuccess();
			}

			public void onErrorUnsafe(String error) {
			}
		});
		waitUntil(what, () -> done[0]);
	}

	/** Feelings of the user, posted one after the other through the app's service. */
	private static void postFeelings(String... contents) {
		for (String content : contents) {
			CreateDynamicParameter parameter = new CreateDynamicParameter();
			parameter.content = content;
			// The token of the current local user, so the feelings belong to whoever signed up
			// last.
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			// Each post waits for success before the next one, so the server gets them in order;
			// the happenings test relies on "心情21" being newest.
			succeeds("the feeling to be posted",
					requester -> DynamicService.createDynamic(RuntimeEnvironment.getApplication(), parameter, requester));
		}
	}

	@Test
	public void followingAnotherUserShowsTheirDynamicsAndCancellingHidesThem() {
		UserSummary a = signUp("hpa");
		postFeelings("第一条心情");
		// B signs up after A has posted and becomes the local user viewing A's page.
		final String nameB = signUp("hpb").nickname;
		final HomePageActivity page = homePageOf(a);
		final ListView list = list(page);
		// B does not follow A yet, so A's dynamics are hidden behind the follow tip.
		waitUntil("the follow tip", () -> "关注TA后才能查看".equals(text(page, R.id.text_tips)));
		assertEquals(a.nickname + "的主页", text(page, R.id.text_title));
		assertEquals(a.nickname, text(page, R.id.text_nickname));
		assertEquals("关注", text(page, R.id.text_handle_user));

		// Tapping the tip follows A; after that A's dynamic loads and the fans count becomes 1,
		// for B.
		page.findViewById(R.id.text_tips).performClick();
		toast(R.string.tip_flow_success);
		waitForRows(list, 1);
		assertEquals(Arrays.asList("写了心情:\"第一条心情\""), contents(list));
		assertEquals("取消", text(page, R.id.text_handle_user));
		assertEquals("1", text(page, R.id.text_fans_count));

		// A's fans, apps, follows and favourites
		FriendViewActivity fans = open(page, page.findViewById(R.id.layout_fans_count), FriendViewActivity.class);
		assertEquals(a.nickname + "的粉丝", text(fans, R.id.text_title));
		final ListView fansList = list(fans);
		waitUntil("A's fans", () -> rows(fansList, R.id.text_nickname).equals(Arrays.asList(nameB)));
		final FriendAppActivity apps = open(page, page.findViewById(R.id.layout_resource_count), FriendAppActivity.class);
		waitUntil("A's empty app list", () -> "TA还没有使用任何应用".equals(text(apps, R.id.text_tips)));
		page.findViewById(R.id.layout_follower_count).performClick();
		// Follows and favourites are only checked for starting the right screen.
		started(page, FriendViewActivity.class);
		page.findViewById(R.id.layout_favorite_count).performClick();
		started(page, FriendFavoriteActivity.class);

		page.findViewById(R.id.text_handle_user).performClick();
		toast(R.string.tip_cancel_flow_success);
		// After unfollowing, the dynamic rows go away again and the follow tip is back.
		waitForRows(list, 0);
		assertEquals("关注", text(page, R.id.text_handle_user));
		assertEquals("0", text(page, R.id.text_fans_count));
		assertEquals("关注TA后才能查看", text(page, R.id.text_tips));

		UserSummary nobody = new UserSummary();
		// Id -1 matches no user, so opening the page ends in the failure toast.
		nobody.id = -1L;
		homePageOf(nobody);
		toast(R.string.get_information_failed);
	}

	@Test
	public void avatarsAreLoadedFromTheServersFilesAndCachedRound() {
		UserSummary a = signUp("hpv");
		// A 16x16 red PNG, uploaded as A's avatar.
		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ModifyUserInfoParameter parameter = new ModifyUserInfoParameter();
		parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
		parameter.avatarData = png.toByteArray();
		parameter.fileType = 1;
		final UserBasic[] basic = new UserBasic[1];
		UserService.modifyUserInfo(SharedApplication.getInstance(), parameter, new ServiceRequester() {
			public void onResultUnsafe(ResultEx result) {
				basic[0] = (UserBasic) result.getResultObject(UserBasic.class);
			}
		});
		waitUntil("the avatar to be saved", () -> basic[0] != null);
		// A gets the avatar URL the server returned, which the home page loads.
		a.avatarUrl = basic[0].avatarUrl;
		// A second sign-up makes A's page another user's page, loaded from the server.
		signUp("hpw");

		HomePageActivity page = homePageOf(a);
		final ImageView avatar = (ImageView) page.findViewById(R.id.image_avatar);
		waitUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
		assertRed(avatar);
		// The cached file is named by the MD5 of the avatar URL, inside the avatar folder.
		assertTrue(new File(SharedApplication.getInstance().getAvatarPath() + StrUtils.getMd5(a.avatarUrl)).isFile());
		// the next page has it from the cache at once
		page.finish();
		// No wait here: the second page takes the avatar from the cache as it is built.
		assertRed((ImageView) homePageOf(a).findViewById(R.id.image_avatar));
	}

	/** The red square made round: red in the middle, its corners cut away. */
	private static void assertRed(ImageView avatar) {
		Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(16, bitmap.getWidth());
		// The middle pixel (8, 8) stays red, while corner (0, 0) has alpha 0, cut away by the
		// rounding; the width stays 16.
		assertEquals(Color.RED, bitmap.getPixel(8, 8));
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
	}

	@Test
	public void aFeelingWrittenFromTheMenuShowsInTheLists() {
		signUp("dyf");
		menu.findViewById(R.id.image_write_feeling).performClick();
		// An empty text gives the write-something toast, and the panel stays open for the next
		// try.
		send("", R.id.button_send);
		toast(R.string.write_something);
		send(TOO_LONG, R.id.button_send);
		toast(R.string.tip_comment_too_much);
		// A valid feeling closes the panel.
		assertFalse(send("今天很开心", R.id.button_send).isShowing());
		toast(R.string.tip_comment_success);

		menu.findViewById(R.id.image_write_feeling).performClick();
		// The same text again is refused as repeated; a new text sent right after is refused by
		// the time limit.
		send("今天很开心", R.id.button_send);
		toast(R.string.repeated_content_warning);
		send("再来一条", R.id.button_send);
		toast(R.string.time_interval_limit);

		// Only the one accepted feeling reaches the happenings list.
		ListView happening = list(happening());
		waitForRows(happening, 1);
		assertEquals(Arrays.asList("写了心情:\"今天很开心\""), contents(happening));
	}

	@Test
	public void happeningsLoadOlderPagesRefreshNewerAndChangeChannel() {
		signUp("dyh");
		// One more than the 20 rows shown at first, so the second page holds exactly one, "心情1".
		String[] feelings = new String[21];
		for (int i = 0; i < 21; i++) {
			feelings[i] = "心情" + (i + 1);
		}
		postFeelings(feelings);
		HappeningActivity screen = happening();
		assertEquals("好友动态", screen.getTextTitle().getText().toString());
		assertEquals(View.GONE, screen.getTopTab().getVisibility());
		DynamicListView list = (DynamicListView) list(screen);
		waitForRows(list, 20);
		// The newest feeling is listed first.
		assertEquals("写了心情:\"心情21\"", contents(list).get(0));

		// the footer takes clicks once the page has turned load-more on
		waitUntil("the load-more footer", () -> list.getFooter().hasOnClickListeners());
		list.getFooter().performClick();
		waitForRows(list, 21);
		assertEquals("写了心情:\"心情1\"", contents(list).get(20));
		// With no older page left, the footer is hidden.
		assertEquals(View.GONE, list.getFooter().getVisibility());

		postFeelings("最新的心情");
		// Pulling down fetches dynamics newer than the top row, putting the new feeling first.
		pullDown(list);
		waitForRows(list, 22);
		assertEquals("写了心情:\"最新的心情\"", contents(list).get(0));
		assertTrue(text(list.getHeader(), R.id.text_latest_update_time).startsWith("最后更新："));

		// the app channel's tabs lead to its other lists
		HappeningActivityParameter parameter = new HappeningActivityParameter();
		// With channel 2 the happenings screen shows a top tab whose tabs start other lists of the
		// channel.
		parameter.channel = 2;
		SharedApplication.getInstance().getActivityTransponder().startActivity(menu, parameter, ActivityType.Happening);
		HappeningActivity apps = build(menu, HappeningActivity.class);
		assertEquals("应用", apps.getTextTitle().getText().toString());
		apps.getTopTab().findViewById(R.id.tab_friend_using).performClick();
		FriendUsingActivityParameter using = new FriendUsingActivityParameter();
		using.parseIntentParameter(started(apps, FriendUsingActivity.class));
		// The friend-using screen receives the same channel number.
		assertEquals(Integer.valueOf(2), using.channel);
	}

	@Test
	public void newsShowsTheUsersOwnDynamics() {
		// logged out, it says that it failed
		SharedApplication.getInstance().logoutUser();
		TestSupport.startApp();
		final NewsActivity out = Robolectric.buildActivity(NewsActivity.class).setup().get();
		waitUntil("the failure tip", () -> out.getString(R.string.tips_failed).equals(text(out, R.id.text_tips)));

		signUp("dyn");
		SharedApplication.getInstance().getActivityTransponder().startActivity(menu, ActivityType.News);
		final NewsActivity empty = build(menu, NewsActivity.class);
		waitUntil("the empty tip", () -> "你还没有发表过动态".equals(text(empty, R.id.text_tips)));
		assertEquals("我的动态", text(empty, R.id.text_title));

		postFeelings("我的第一条动态");
		// A new screen is built so that it loads again after the post.
		SharedApplication.getInstance().getActivityTransponder().startActivity(menu, ActivityType.News);
		ListView news = list(build(menu, NewsActivity.class));
		waitForRows(news, 1);
		assertEquals(Arrays.asList("写了心情:\"我的第一条动态\""), contents(news));
	}

	@Test
	public void repliesToADynamicShowOnItsDetail() {
		signUp("dyr");
		postFeelings("求推荐一个记事本");
		HappeningActivity happening = happening();
		waitForRows(list(happening), 1);
		final DynamicDetailActivity detail = openItem(happening, list(happening), 0, DynamicDetailActivity.class);
		assertEquals("写了心情:\"求推荐一个记事本\"", text(detail, R.id.text_content));
		waitUntil("the no-reply tip", () -> "还没有评论，点击发表评论".equals(text(detail, R.id.text_tips)));

		detail.findViewById(R.id.text_tips).performClick();
		// A text of only a space counts as empty: it gives the write-something toast and the popup
		// stays open.
		Dialog popup = send(" ", R.id.text_send);
		toast(R.string.write_something);
		assertTrue(popup.isShowing());
		send("试试这个", R.id.text_send);
		toast(R.string.tip_comment_success);
		waitForRows(list(detail), 1);
		assertEquals(Arrays.asList("试试这个"), contents(list(detail)));
		// The reply count on the detail follows the new comment.
		assertEquals("1", text(detail, R.id.text_reply_dynamic));
	}

	@Test
	public void repliesPageOnPastANewCommentAndAShortPullSpringsBack() {
		signUp("dyp");
		postFeelings("说说你们的看法");
		HappeningActivity happening = happening();
		waitForRows(list(happening), 1);
		// The dynamic's id is read from the first item after the headers.
		final Long id = ((Dynamic) list(happening).getItemAtPosition(list(happening).getHeaderViewsCount())).id;
		// 21 replies: the first page shows 20 of them, newest first.
		for (int i = 1; i <= 21; i++) {
			CommentDynamicParameter parameter = new CommentDynamicParameter();
			parameter.dynamicId = id;
			parameter.comment = "看法" + i;
			parameter.sessionToken = SharedApplication.getInstance().getSessionToken();
			succeeds("the reply", requester -> DynamicService.commentDynamic(menu, parameter, requester));
		}
		DynamicDetailActivity detail = openItem(happening, list(happening), 0, DynamicDetailActivity.class);
		final PullRefreshListView replies = (PullRefreshListView) list(detail);
		waitForRows(replies, 20);
		assertEquals("看法21", contents(replies).get(0));

		// pulled up a little at the bottom and let go, the footer goes back down
		replies.setSelection(replies.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging up 30 px past the bottom pulls the footer, which shows as a bottom margin above
		// 0.
		drag(replies, -30);
		assertTrue(replies.getFooter().getBottomMargin() > 0);
		// After a second of looper time, `computeScroll` applies the scroller's last step, and the
		// margin is back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		replies.computeScroll();
		assertEquals(0, replies.getFooter().getBottomMargin());

		// a new reply goes on top, and the next page goes on where the first one ended
		detail.findViewById(R.id.image_right).performClick();
		send("我的看法", R.id.text_send);
		toast(R.string.tip_comment_success);
		// The new reply goes on top: 20 + 1 = 21 rows.
		waitForRows(replies, 21);
		// 22 replies now exist. The next page returns only "看法1", so the page after the first 20
		// starts past "看法2" and does not repeat it.
		replies.getFooter().performClick();
		waitForRows(replies, 22);
		assertEquals("看法1", contents(replies).get(21));
	}

	private static void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.notes";
		info.versionCode = versionCode;
		// The version name follows the code: 2 gives "2.0".
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "记事本";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void theMenuOfADynamicsAppFavouritesCommentsAndShares() {
		// the phone updates an app: the daemon that the main menu starts tells the server
		install(1);
		signUp("dym");
		// The menu built in `signUp` started the daemon service; its intent is used to run the
		// service by hand.
		Intent daemon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DaemonService.class.getName(), daemon.getComponent().getClassName());
		Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 1);
		// Waits for the first upload, so the install of version 2 is seen as an update.
		waitUntil("the apps to be uploaded", () -> SharedApplication.getInstance().isOwnedResourceUploaded());
		install(2);
		// This second start reports the update, which becomes the dynamic opened below.
		Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 2);

		// the own home page, from the header's right image, links to the user's own screens
		HappeningActivity happening = happening();
		HomePageActivity home = open(happening, happening.getImageRight(), HomePageActivity.class);
		// The user's one dynamic is that app update.
		waitForRows(list(home), 1);
		assertEquals("个人主页", text(home, R.id.text_title));
		assertEquals("找好友", text(home, R.id.text_handle_user));
		int[] links = { R.id.text_handle_user, R.id.image_right, R.id.layout_resource_count, R.id.layout_follower_count,
				R.id.layout_favorite_count };
		Class<?>[] screens = { AddFriendActivity.class, SettingHomeActivity.class, MyAppActivity.class,
				MyFriendActivity.class, FavoriteAppActivity.class };
		// Each link is clicked in turn and must start the screen at the same index in `screens`.
		for (int i = 0; i < links.length; i++) {
			home.findViewById(links[i]).performClick();
			started(home, screens[i]);
		}

		DynamicDetailActivity detail = openItem(home, list(home), 0, DynamicDetailActivity.class);
		assertEquals("更新了 记事本", text(detail, R.id.text_content));
		final OperateView menuView = (OperateView) detail.findViewById(R.id.dynamic_resource_menu);
		detail.findViewById(R.id.image_arrow_menu).performClick();
		assertEquals(View.VISIBLE, menuView.getVisibility());

		menuView.getButton(ResourceHandler.MENU_ID_ADD_FAVORITE).performClick();
		toast(R.string.tip_favorite_success);
		// After success the menu swaps the add button for remove; `getButton` is null while a
		// button is absent.
		waitUntil("the remove button", () -> menuView.getButton(ResourceHandler.MENU_ID_REMOVE_FAVORITE) != null);
		// The home page's favourite count follows the menu's add and remove.
		assertEquals("1", text(home, R.id.text_favorite_count));
		menuView.getButton(ResourceHandler.MENU_ID_REMOVE_FAVORITE).performClick();
		toast(R.string.tip_cancel_favorite_success);
		waitUntil("the add button", () -> menuView.getButton(ResourceHandler.MENU_ID_ADD_FAVORITE) != null);
		assertEquals("0", text(home, R.id.text_favorite_count));

		menuView.getButton(ResourceHandler.MENU_ID_COMMENT).performClick();
		send(TOO_LONG, R.id.text_send);
		toast(R.string.tip_comment_too_much);
		send("很好用", R.id.text_send);
		toast(R.string.tip_comment_success);
		ListView happenings = list(happening);
		// The comment arrives as a new happening, so the pull down brings it on top of the update:
		// 2 rows.
		pullDown(happenings);
		waitForRows(happenings, 2);
		assertEquals("很好用", contents(happenings).get(0));

		// the comment is a topic of the app: its detail has the topic header, where replies count
		Dynamic comment = (Dynamic) happenings.getAdapter().getItem(happenings.getHeaderViewsCount());
		SharedApplication.getInstance().getActivityTransponder().startTopicDetailActivity(detail,
				CommonUtils.getDynamicSummary(comment));
		DynamicDetailActivity topic = build(detail, DynamicDetailActivity.class);
		assertEquals("话题详情", text(topic, R.id.text_title));
		assertEquals("很好用", text(topic, R.id.text_content));
		// The right image opens the comment box for replies to the topic.
		topic.getImageRight().performClick();
		send("同意", R.id.text_send);
		toast(R.string.tip_comment_success);
		waitForRows(list(topic), 1);
		assertEquals("1", text(topic, R.id.text_comment_count));

		menuView.getButton(ResourceHandler.MENU_ID_SHARE).performClick();
		CustomPopupWindow share = (CustomPopupWindow) ShadowDialog.getLatestDialog();
		((ListView) share.findViewById(R.id.list_popupContent)).performItemClick(null, 1, 1);
		started(detail, ShareActivity.class);
	}
}
