package net.valdelio.doyou.android.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.module.friend.MyFriendActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchFriendTest {
	@Test
	public void explore() throws Exception {
		Intent first = TestSupport.startApp();
		System.out.println("FIRST " + first);
		Long me = TestSupport.signUp("fr" + System.nanoTime() % 100000);
		Long other = null;
		System.out.println("ME " + me);
		final Activity a = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
		TestSupport.waitUntil("x", () -> a.findViewById(R.id.loading_data_layout).getVisibility() != View.VISIBLE);
		ListView lv = a.findViewById(R.id.list_view);
		System.out.println("LIST vis=" + lv.getVisibility() + " count=" + lv.getCount());
		System.out.println("TIPS vis=" + a.findViewById(R.id.layout_friend_tips).getVisibility());
		System.out.println("REC vis=" + a.findViewById(R.id.recommended_follower_view).getVisibility());
		a.findViewById(R.id.image_right).performClick();
		System.out.println("NEXT " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
