/*
 * Drives the web screen under Robolectric with a share info, a source type and a topic type, then
 * checks which action bar buttons appear and what tapping them starts. open builds the screen with
 * all four extras and idles the main looper; action searches the decor view tree for a menu item's
 * button. A topic-sourced page shows the share title, loads the share URL and offers share but not
 * create-too. A plaza-sourced page offers create-too, which starts the creation screen for its
 * topic type, or nothing for a type without one.
 */
package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * Every screen gets subject id 7, so the plaza test can check that the creation screen
	 * receives the same id.
	 */
	private static WebActivity_ open(int from, int type, ShareInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity_.class)
				.putExtra(WebActivity.KEY_SHARE_INFO, info).putExtra(WebActivity.KEY_FROM_TYPE, from)
				.putExtra(WebActivity.KEY_TOPIC_TYPE, type).putExtra(WebActivity.KEY_SUBJECT_ID, 7L);
		WebActivity_ activity = Robolectric.buildActivity(WebActivity_.class, intent).setup().get();
		// Idling runs the work posted during setup before the caller looks at the views or the
		// WebView's loaded URL.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The action bar button of a menu item, or null. */
	static View action(View view, int id) {
		// Depth-first search: a matching ActionMenuItemView is returned as soon as it is met,
		// otherwise each child of a ViewGroup is searched in order and the first hit wins; null
		// proves the button is absent.
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
			return view;
		}
		// The instanceof test in the loop condition gives a leaf view zero iterations, so only
		// groups are descended.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = action(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void topicPageShowsTitleAndSharesToWeChat() {
		ShareInfo info = new ShareInfo();
		info.title = "页面标题";
		info.content = "内容";
		info.shareUrl = server() + "/s/1";
		// Topic type 1 with TOPIC_FROM_TYPE: the page should get the share menu and no create-too
		// button.
		WebActivity_ activity = open(WebActivity.TOPIC_FROM_TYPE, 1, info);
		assertEquals(info.title, activity.getSupportActionBar().getTitle());
		// The fragment in the web frame layout has a WebView as its root view, and the WebView's
		// shadow records the last URL it loaded.
		WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.web_FrameLayout).getView();
		assertEquals(info.shareUrl, shadowOf(web).getLastLoadedUrl());
		View decor = activity.getWindow().getDecorView();
		// A topic-sourced page must not show the create-too button at all.
		assertNull(action(decor, R.id.action_submit_too));
		action(decor, R.id.actionp_share).performClick();
		// The share tap starts a send intent aimed at one fixed package rather than a chooser.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// Passing the text as the failure message shows the actual share text if any of the three
		// parts is missing.
		assertTrue(text, text.contains(info.title) && text.contains(info.content) && text.contains(info.shareUrl));
	}

	@Test
	public void plazaPageCreateTooOpensCreateScreenOfItsType() {
		ShareInfo info = new ShareInfo();
		info.title = "t";
		info.shareUrl = server() + "/s/1";
		// Parallel arrays: types[i] must open screens[i]; type 3 is left out here and checked
		// separately below.
		int[] types = { 1, 2, 4, 5, 6 };
		Class<?>[] screens = { CreateIdeaActivity_.class, CreatePhotoActivity_.class, CreateBallotActivity_.class,
				CreateActionActivity_.class, CreateShowActivity_.class };
		for (int i = 0; i < types.length; i++) {
			WebActivity_ activity = open(WebActivity.PLAZA_FROM_TYPE, types[i], info);
			View decor = activity.getWindow().getDecorView();
			// A plaza-sourced page has no share button, only create-too.
			assertNull(action(decor, R.id.actionp_share));
			action(decor, R.id.action_submit_too).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Started intents are compared by component class name, because the test has only the
			// intent, not the screen.
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra(WebActivity.KEY_TOPIC_TYPE, 0));
			// The subject id that open put in is passed on unchanged.
			assertEquals(7L, next.getLongExtra(WebActivity.KEY_SUBJECT_ID, 0));
		}
		// a type without a creation screen opens nothing
		WebActivity_ other = open(WebActivity.PLAZA_FROM_TYPE, 3, info);
		// Type 3 still shows the create-too button; only its tap does nothing.
		action(other.getWindow().getDecorView(), R.id.action_submit_too).performClick();
		// Null here means the tap started no activity at all.
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
