/*
 * Checks the first start's guide on a fresh install. It pages through the guide's four pages,
 * checking that the dot row follows, and taps the first dot to jump back. The open button on the
 * last page then leads to the main menu, and a later start after Start.written skips the guide.
 */
package net.valdelio.doyou.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import net.valdelio.doyou.android.TestSupport;
import net.valdelio.doyou.android.global.SharedApplication;
import net.valdelio.doyou.android.module.guide.GuideActivity;
import net.valdelio.doyou.android.module.welcome.LoadingMenuActivity;
import net.valdelio.doyou.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GuideActivity: the first start's guide pages through and ends in the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void guidePagesThroughToTheMainMenuAndIsNotShownAgain() throws Exception {
		Start.freshInstall();
		GuideActivity guide = Start.open(TestSupport.startApp());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.testViewPager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dotLayout);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			// The main looper is idled so the pager's page-change handling runs before the dots
			// are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertSelectedDot(dots, page);
		}
		// Clicking dot 0 moves the pager back to the first page.
		dots.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertSelectedDot(dots, 0);

		pager.setCurrentItem(3);
		guide.findViewById(R.id.imageview_open).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(LoadingMenuActivity.class,
				Start.screen(shadowOf(SharedApplication.getInstance()).getNextStartedActivity()));
		Start.written();
		assertEquals(LoadingMenuActivity.class, Start.screen(TestSupport.startApp()));
	}

	private static void assertSelectedDot(LinearLayout dots, int page) {
		assertEquals(4, dots.getChildCount());
		for (int i = 0; i < 4; i++) {
			// Exactly one dot is selected, the one for the current page.
			assertEquals("dot " + i, i == page, dots.getChildAt(i).isSelected());
		}
	}
}
