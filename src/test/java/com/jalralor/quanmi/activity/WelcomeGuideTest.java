/*
 * Checks the splash screen's timed hand-off and the guide's last page. splashOpens advances fake
 * time on the paused main looper to show nothing starts at 2400 ms and that the next screen is
 * started and the splash finishes by 2500 ms. Which screen starts depends on the guideShown
 * preference: the guide while it is unset, the main screen once it is true. The guide test finds
 * the page built from page3_2, checks that only that page shows the arrow, and taps it to set the
 * flag and open the main screen.
 */
package com.jalralor.quanmi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.pref.LocalInfoPref_;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideTest {

	/** The screen the splash opens after 2.5 s (nothing before); it finishes then. */
	private static String splashOpens() {
		WelcomeActivity_ activity = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		// idleFor moves the looper clock forward and runs only tasks due by then, so a task posted
		// with a 2500 ms delay is still pending at 2400.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The extra 100 ms brings the total to 2500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensGuideOnFirstRunAndMainOnceGuideShown() {
		assertEquals(GuideActivity_.class.getName(), splashOpens());
		// The first call relies on the flag being unset when the test starts; writing it through
		// the generated preference class sends the second splash down the other branch.
		new LocalInfoPref_(RuntimeEnvironment.getApplication()).guideShown().put(true);
		assertEquals(MainActivity_.class.getName(), splashOpens());
	}

	@Test
	public void guideArrowOnLastPageStoresFlagAndOpensMain() {
		GuideActivity_ activity = Robolectric.buildActivity(GuideActivity_.class).setup().get();
		assertEquals(3, activity.mViewPager.getAdapter().getCount());
		// Index 2 is the last of the three pages; idling lets the pager build that page's fragment
		// view.
		activity.mViewPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View arrow = null;
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			// Fragments without a view have no arrow or content image to check.
			if (page.getView() == null) {
				continue;
			}
			View a = page.getView().findViewById(R.id.item_guide_arrow);
			// getCreatedFromResId tells which drawable resource the content image came from, which
			// identifies the page without relying on fragment order.
			int content = shadowOf(((ImageView) page.getView().findViewById(R.id.item_guide_content)).getDrawable())
					.getCreatedFromResId();
			// The arrow must be visible exactly on the page3_2 page and hidden on every other page
			// that has a view.
			assertEquals(content == R.drawable.page3_2, a.getVisibility() == View.VISIBLE);
			// Keeps the last page's arrow; if no page matched, arrow stays null and the click
			// below throws a NullPointerException.
			arrow = content == R.drawable.page3_2 ? a : arrow;
		}
		LocalInfoPref_ pref = new LocalInfoPref_(activity);
		// The flag must still be false before the tap, or the assertion after it would prove
		// nothing.
		assertFalse(pref.guideShown().get());
		arrow.performClick();
		assertTrue(pref.guideShown().get());
		assertEquals(MainActivity_.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
