package net.valdelio.doyou.android.favorite;

import static net.valdelio.doyou.android.resource.ResourceTest.mainMenu;
import static net.valdelio.doyou.android.resource.ResourceTest.menuButton;
import static net.valdelio.doyou.android.resource.ResourceTest.open;
import static net.valdelio.doyou.android.resource.ResourceTest.row;
import static net.valdelio.doyou.android.resource.ResourceTest.text;
import static net.valdelio.doyou.android.resource.ResourceTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.favorite.FavoriteAppActivity;
import net.valdelio.doyou.android.module.login.LoginActivity;
import net.valdelio.doyou.android.module.resource.ResourceSearchActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;
import net.valdelio.doyou.android.resource.ResourceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favorites: added from an app's menu, listed, hidden from others and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@Test
	public void favoritesAreAddedListedHiddenAndRemovedByLoggedInUsersOnly() {
		String tag = "" + System.nanoTime() % 100000;
		final String radio = "Radio" + tag;
		LoadingMenuActivity menu = mainMenu("fv" + tag);
		ResourceTest.otherPhones(1, "net.example.radio" + tag, radio, null);
		ResourceSearchActivity search = open(menu.findViewById(R.id.image_right), ResourceSearchActivity.class);
		((EditText) search.findViewById(R.id.edit_search)).setText(radio);
		search.findViewById(R.id.text_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.list_view);
		row(results, radio).findViewById(R.id.image_arrow_menu).performClick();
		menuButton(results, radio, 1235).performClick();
		waitToast(R.string.tip_favorite_success);

		final FavoriteAppActivity favorites = open(menu.findViewById(R.id.image_favorite), FavoriteAppActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.list_view);
		row(list, radio);
		// the folder is public at first; the right image hides it from others
		TestSupport.waitUntil("the privacy", () -> favorites.getImageRight().getVisibility() == View.VISIBLE);
		favorites.getImageRight().performClick();
		waitToast(R.string.tip_favorite_hidden_success);

		row(list, radio).findViewById(R.id.image_arrow_menu).performClick();
		menuButton(list, radio, 1243).performClick();
		waitToast(R.string.tip_cancel_favorite_success);
		TestSupport.waitUntil("the empty folder", () -> text(favorites, "你还没有收藏任何内容") != null);
		assertEquals(null, text(list, radio));

		SharedApplication.getInstance().logoutUser();
		// logged out, the menu still open on the search result
		menuButton(results, radio, 1243).performClick();
		waitToast(R.string.you_are_not_login);
		menu.findViewById(R.id.image_favorite).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
