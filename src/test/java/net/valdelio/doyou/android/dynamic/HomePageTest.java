package net.valdelio.doyou.android.dynamic;

import static net.valdelio.doyou.android.dynamic.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import net.valdelio.doyou.android.component.utility.service.ServiceRequester;
import net.valdelio.doyou.android.component.utility.service.UserService;
import net.valdelio.doyou.android.data.ResultEx;
import net.valdelio.doyou.android.data.auto.FriendViewActivityParameter;
import net.valdelio.doyou.android.data.auto.ModifyUserInfoParameter;
import net.valdelio.doyou.android.data.auto.UserBasic;
import net.valdelio.doyou.android.data.auto.UserSummary;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.favorite.FriendFavoriteActivity;
import net.valdelio.doyou.android.module.friend.AddFriendActivity;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.module.homepage.FriendAppActivity;
import net.valdelio.doyou.android.module.homepage.FriendViewActivity;
import net.valdelio.doyou.android.module.homepage.HomePageActivity;
import net.valdelio.doyou.android.module.resource.app.MyAppActivity;
import net.valdelio.doyou.android.module.setting.SettingHomeActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.utility.StrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The home page: a user's header, links and dynamics; following and cancelling from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

	/** Another user's home page, as the app opens it from that user's name. */
	private static HomePageActivity homePageOf(UserSummary user) {
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		SharedApplication.getInstance().getActivityTransponder().startHomePageActivity(menu, user);
		return Robolectric.buildActivity(HomePageActivity.class, started(menu, HomePageActivity.class)).setup().get();
	}

	private static UserSummary signUpWithFeeling(String prefix, String feeling) {
		UserSummary user = new UserSummary();
		user.id = signUp(prefix);
		user.nickname = SharedApplication.getInstance().getLocalUser().nickname;
		postFeelings(feeling);
		return user;
	}

	@Test
	public void followingAnotherUserShowsTheirDynamicsAndCancellingHidesThem() {
		UserSummary a = signUpWithFeeling("hpa", "第一条心情");
		String nameB = SharedApplication.getInstance().getLocalUser().nickname;
		signUp("hpb");
		nameB = SharedApplication.getInstance().getLocalUser().nickname;
		final HomePageActivity page = homePageOf(a);
		final ListView list = (ListView) page.findViewById(R.id.list_view);
		waitUntil("the follow tip", () -> page.getString(R.string.tip_homepage_news_follow).equals(text(page, R.id.text_tips)));
		assertEquals(a.nickname + "的主页", text(page, R.id.text_title));
		assertEquals(a.nickname, text(page, R.id.text_nickname));
		assertEquals("关注", text(page, R.id.text_handle_user));

		page.findViewById(R.id.text_tips).performClick();
		toast(R.string.tip_flow_success);
		waitUntil("A's dynamics", () -> contents(list).size() == 1);
		assertEquals(Arrays.asList("写了心情:\"第一条心情\""), contents(list));
		assertEquals("取消", text(page, R.id.text_handle_user));
		assertEquals("1", text(page, R.id.text_fans_count));

		// the links: A's apps, follows, fans and favourites
		FriendViewActivity fans = open(page, page.findViewById(R.id.layout_fans_count), FriendViewActivity.class);
		assertEquals(a.nickname + "的粉丝", text(fans, R.id.text_title));
		final ListView fansList = (ListView) fans.findViewById(R.id.list_view);
		waitUntil("A's fans", () -> ((HeaderViewListAdapter) fansList.getAdapter()).getWrappedAdapter().getCount() == 1);
		page.findViewById(R.id.layout_follower_count).performClick();
		FriendViewActivityParameter follows = new FriendViewActivityParameter();
		follows.parseIntentParameter(started(page, FriendViewActivity.class));
		assertEquals(Integer.valueOf(2), follows.viewFriendType);
		final FriendAppActivity apps = open(page, page.findViewById(R.id.layout_resource_count), FriendAppActivity.class);
		waitUntil("A's empty app list", () -> "TA还没有使用任何应用".equals(text(apps, R.id.text_tips)));
		page.findViewById(R.id.layout_favorite_count).performClick();
		started(page, FriendFavoriteActivity.class);

		page.findViewById(R.id.text_handle_user).performClick();
		toast(R.string.tip_cancel_flow_success);
		waitUntil("A's dynamics to be hidden", () -> contents(list).isEmpty());
		assertEquals("关注", text(page, R.id.text_handle_user));
		assertEquals("0", text(page, R.id.text_fans_count));
		assertEquals(page.getString(R.string.tip_homepage_news_follow), text(page, R.id.text_tips));
	}

	@Test
	public void ownHomePageOpensFromTheHeaderAndLinksToTheUsersOwnScreens() {
		signUpWithFeeling("hps", "自己的心情");
		LoadingMenuActivity menu = Robolectric.buildActivity(LoadingMenuActivity.class).setup().get();
		HappeningActivity happening = open(menu, menu.findViewById(R.id.menu_happening), HappeningActivity.class);
		android.view.View r = happening.findViewById(R.id.image_right);
		System.out.println("RIGHT " + r + " " + shadowOf(r).getOnClickListener() + " user " + SharedApplication.getInstance().getLocalUser());
		r.performClick();
		System.out.println("NEXT " + shadowOf(happening).getNextStartedActivity() + " " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		final HomePageActivity page = open(happening, happening.findViewById(R.id.image_right), HomePageActivity.class);
		final ListView list = (ListView) page.findViewById(R.id.list_view);
		waitUntil("the own dynamics", () -> contents(list).size() == 1);
		assertEquals("个人主页", text(page, R.id.text_title));
		assertEquals("找好友", text(page, R.id.text_handle_user));

		int[] links = { R.id.text_handle_user, R.id.image_right, R.id.layout_resource_count, R.id.layout_follower_count,
				R.id.layout_favorite_count };
		Class<?>[] screens = { AddFriendActivity.class, SettingHomeActivity.class, MyAppActivity.class,
				MyFriendActivity.class, FavoriteAppActivity.class };
		for (int i = 0; i < links.length; i++) {
			page.findViewById(links[i]).performClick();
			started(page, screens[i]);
		}
	}

	@Test
	public void avatarsAreLoadedFromTheServersFilesAndCachedRound() throws Exception {
		UserSummary a = signUpWithFeeling("hpv", "有头像了");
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
		a.avatarUrl = basic[0].avatarUrl;
		signUp("hpw");

		HomePageActivity page = homePageOf(a);
		final ImageView avatar = (ImageView) page.findViewById(R.id.image_avatar);
		waitUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
		assertRound(avatar.getDrawable());
		System.out.println("AVDIR " + SharedApplication.getInstance().getAvatarPath() + " " + java.util.Arrays.toString(new File(SharedApplication.getInstance().getAvatarPath()).list()) + " root " + java.util.Arrays.toString(new File(SharedApplication.getInstance().getAppRootPath()).list()));
		assertTrue(new File(SharedApplication.getInstance().getAvatarPath() + StrUtils.getMd5(a.avatarUrl)).isFile());

		// the next page takes it from the cache at once
		page.finish();
		assertRound(((ImageView) homePageOf(a).findViewById(R.id.image_avatar)).getDrawable());
	}

	private static void assertRound(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		assertEquals(16, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(8, 8));
		assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
	}
}
