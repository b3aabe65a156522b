package net.valdelio.doyou.android.friend;

import static net.valdelio.doyou.android.friend.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.module.happening.HappeningActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	@Test
	public void explore() {
		user("fb");
		user("fa");
		Activity h = Robolectric.buildActivity(HappeningActivity.class).setup().get();
		System.out.println("H " + h.getClass() + " " + h.findViewById(R.id.image_friend));
		Activity my = openNext(click(h, R.id.image_friend));
		System.out.println("MY " + my.getClass());
		TestSupport.waitUntil("list", () -> !shown(my, LOADING));
		my.findViewById(R.id.layout_title).performClick();
		System.out.println("POP " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
