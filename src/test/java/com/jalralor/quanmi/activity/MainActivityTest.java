/*
 * Checks the main screen under Robolectric: the three tabs and the topic tab that opens first, how
 * a new intent chooses the tab and the action bar mode, that a choice in the plaza dropdown posts
 * a PlazaTypeUpdateEvent, and that the topic list rows start the matching create screens. For one
 * test, the test object subscribes to the default EventBus and keeps the last event in a field.
 */
package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.utils.QuanMiUtils;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by onEvent only while the test object is registered; it stays null otherwise.
	 */
	private PlazaTypeUpdateEvent mLastType;

	@Before
	public void setUp() {
		server();
	}

	/**
	 * EventBus finds this subscriber by the method's name and the event type of its parameter once
	 * the test object is registered.
	 */
	public void onEvent(PlazaTypeUpdateEvent event) {
		mLastType = event;
	}

	private static TabHost tabs(MainActivity_ activity) {
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	private static void assertBar(MainActivity_ activity, int tab, String title, int mode) {
		// The tab, title and navigation mode are checked together because switching tabs also
		// changes the action bar.
		assertEquals(tab, tabs(activity).getCurrentTab());
		assertEquals(title, activity.getSupportActionBar().getTitle().toString());
		assertEquals(mode, activity.getSupportActionBar().getNavigationMode());
	}

	private static Spinner findSpinner(View view) {
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		// A depth-first search over child views that returns the first Spinner found, or null when
		// the tree holds none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void mainShowsThreeTabsWithTopicFirst() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ShadowTabHost host = Shadow.extract(tabs(activity));
		int[][] tabs = { { R.string.plaza_title, R.drawable.tab_plaza }, { R.string.topic_title, R.drawable.tab_topic },
				{ R.string.host_title, R.drawable.tab_host } };
		for (int i = 0; i < 3; i++) {
			// Tab specs are tagged with their index as a string, "0" to "2", in the order of the
			// table above.
			View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getSpecByTag("" + i))).getIndicatorAsView();
			assertEquals(Res.getString(tabs[i][0]), ((TextView) indicator.findViewById(R.id.textView)).getText());
			assertEquals(tabs[i][1], shadowOf(((ImageView) indicator.findViewById(R.id.imageView)).getDrawable())
					.getCreatedFromResId());
		}
		assertBar(activity, MainActivity.VIEW_TOPIC, Res.getString(R.string.app_name), ActionBar.NAVIGATION_MODE_STANDARD);
		assertNotNull(activity.findViewById(R.id.topic_ListView));
		// At startup the app writes under the update agent's log tag, which shows that the update
		// check ran.
		assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
	}

	@Test
	public void newIntentSwitchesTabAndPlazaDropdownPostsType() {
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ activity = controller.get();
		// An intent without the current-view extra switches to the host tab.
		controller.newIntent(new Intent(activity, MainActivity_.class));
		assertBar(activity, MainActivity.VIEW_HOST, Res.getString(R.string.host_title), ActionBar.NAVIGATION_MODE_STANDARD);
		controller.newIntent(new Intent(activity, MainActivity_.class).putExtra(MainActivity.KEY_CURRENT_VIEW, 0));
		// Extra 0 selects the plaza tab, which shows an empty title and list navigation for its
		// dropdown.
		assertBar(activity, MainActivity.VIEW_PLAZA, "", ActionBar.NAVIGATION_MODE_LIST);

		EventBus.getDefault().register(this);
		try {
			// Lets the posted layout and selection callbacks run before the decor view is
			// searched.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Spinner dropdown = findSpinner(activity.getWindow().getDecorView());
			assertEquals(Res.getStringArray(R.array.plaza_array).length, dropdown.getAdapter().getCount());
			dropdown.setSelection(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Choosing position 2 posts type 4 and stores 2 as the selected item, so the posted
			// type differs from the position.
			assertEquals(4, mLastType.getType());
			assertEquals(2, QuanMiUtils.selectedTypeItem);
		} finally {
			// The default bus outlives the test, so unregistering stops later events from reaching
			// this object.
			EventBus.getDefault().unregister(this);
		}
	}

	@Test
	public void topicRowsOpenTheirCreateScreens() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.topic_ListView);
		assertEquals(6, list.getAdapter().getCount());
		Class<?>[] screens = { CreateIdeaActivity_.class, CreateBallotActivity_.class, CreateActionActivity_.class,
				CreateShowActivity_.class, CreatePhotoActivity_.class };
		// Expected topic-type extras for the first five rows, in row order.
		int[] types = { 1, 4, 5, 6, 2 };
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity consumes each click's intent, so every check sees only the
			// start caused by that row.
			list.performItemClick(null, i, i);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra("key_topic_type", 0));
		}
		View soon = list.getAdapter().getView(5, null, list);
		assertEquals(View.VISIBLE, soon.findViewById(R.id.item_topic_soon).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_topic_soon).getVisibility());
		// The sixth row is marked as coming soon and starts no screen.
		list.performItemClick(null, 5, 5);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
