/*
 * Exercises the my-topics tab, the fragment tagged "2" in MainActivity_, reusing PlazaTest's
 * helpers to create topics, start the main screen, read rows and force a failed page. list and
 * titles find the host ListView and read its rows, and delete drives the long-press context menu.
 * The tests cover opening a topic and the settings screen, deleting a topic (its row goes and the
 * plaza reloads), deleting one already gone on the server (a toast, and the row stays), the empty
 * view's button, and paging in twenties with a retry. Each test ends with PlazaTest.close so the
 * next one builds a fresh main screen.
 */
package com.jalralor.quanmi.fragment;

import static com.jalralor.quanmi.TestSupport.lastToast;
import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static com.jalralor.quanmi.fragment.PlazaTest.items;
import static com.jalralor.quanmi.fragment.PlazaTest.main;
import static com.jalralor.quanmi.fragment.PlazaTest.plazaTitles;
import static com.jalralor.quanmi.fragment.PlazaTest.shown;
import static com.jalralor.quanmi.fragment.PlazaTest.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.MainActivity_;
import com.jalralor.quanmi.activity.SettingActivity_;
import com.jalralor.quanmi.activity.WebActivity;
import com.jalralor.quanmi.entity.HostInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.view.MultiStateListView;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HostFragmentTest {

	@Before
	public void setUp() {
		// server() is called only for its effect here; its returned base URL is not used.
		server();
	}

	@After
	public void tearDown() {
		// Destroys the main-screen controller shared through PlazaTest.sMain and clears it.
		PlazaTest.close();
	}

	static MultiStateListView list(MainActivity_ activity) {
		Fragment host = activity.getSupportFragmentManager().findFragmentByTag("2");
		// Returns null while the host fragment or its view doesn't exist yet, so waitFor lambdas
		// can poll before the tab is built.
		return host == null || host.getView() == null ? null : (MultiStateListView) host.getView().findViewById(R.id.host_ListView);
	}

	static List<String> titles(MainActivity_ activity) {
		// Reads each row's item_host_topic_name text; footer rows are left out by
		// PlazaTest.titles.
		return PlazaTest.titles(list(activity), R.id.item_host_topic_name);
	}

	/** Long-presses the row and picks the context menu's only item. */
	static void delete(MainActivity_ activity, String title) {
		MultiStateListView list = list(activity);
		// indexOf returns -1 for a missing title, so callers wait for the title to appear first.
		int position = titles(activity).indexOf(title);
		// Selecting the row scrolls it into view so a child view exists for it; its child index is
		// the position minus the first visible position.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		// The context menu shows as an AlertDialog whose first list item must carry the expected
		// label before it is clicked.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
	}

	@Test
	public void hostListsMyTopicsOpensOneWithTheShareMenuAndOpensSettings() throws Exception {
		String title = "host " + System.nanoTime();
		// Type 6 with isPublic 0 is kept off the plaza but must still appear in my list.
		ShareInfo topic = topic(title, 6, 0);
		MainActivity_ activity = main(2);
		waitFor(() -> titles(activity).contains(title));
		// The newest topic must be the first row.
		assertEquals(title, titles(activity).get(0));
		MultiStateListView list = list(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Host rows open the topic page with TOPIC_FROM_TYPE, the source that gives the page its
		// share menu.
		PlazaTest.assertOpensTopicPage(shadowOf(activity).getNextStartedActivity(), WebActivity.TOPIC_FROM_TYPE, topic, 6, title);

		shadowOf(activity).clickMenuItem(R.id.action_setting);
		assertEquals(SettingActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletingATopicRemovesItsRowAndReloadsThePlaza() throws Exception {
		String title = "delete " + System.nanoTime();
		// Both topics are public, so they appear on the plaza's first page; the kept one checks
		// that the reloaded plaza still shows the other rows.
		topic(title + " kept", 1, 1);
		topic(title, 1, 1);
		MainActivity_ activity = main(0);
		// Loading the plaza before switching tabs means the last wait can only pass if the plaza
		// reloads after the deletion.
		waitFor(() -> plazaTitles(activity, 0).contains(title));
		activity.setCurrentTab(2);
		waitFor(() -> titles(activity).contains(title));
		delete(activity, title);
		waitFor(() -> !titles(activity).contains(title));
		activity.setCurrentTab(0);
		waitFor(() -> plazaTitles(activity, 0).contains(title + " kept") && !plazaTitles(activity, 0).contains(title));
	}

	@Test
	public void deletingATopicGoneFromTheServerToastsTheServerText() throws Exception {
		String title = "gone " + System.nanoTime();
		ShareInfo topic = topic(title, 1, 0);
		MainActivity_ activity = main(2);
		waitFor(() -> titles(activity).contains(title));
		// Deleting on the server first makes the app's own delete request hit a topic that no
		// longer exists.
		Server.deleteTopic(topic.subjectId);
		delete(activity, title);
		// The toast must carry the server's message text, and the local row is not removed on
		// failure.
		waitFor(() -> "话题不存在".equals(lastToast()));
		assertTrue(titles(activity).contains(title));
	}

	@Test
	public void withoutTopicsTheEmptyViewLeadsToTheTopicTab() throws Exception {
		// Always asks for offset 0, because each round deletes the rows just returned; the loop
		// ends when the first page comes back empty.
		for (List<HostInfo> mine; !(mine = Server.requestHostInfos(0)).isEmpty(); ) {
			for (HostInfo topic : mine) {
				Server.deleteTopic(topic.subjectId);
			}
		}
		MainActivity_ activity = main(2);
		// Waits for both the list to exist and its empty view to show.
		waitFor(() -> list(activity) != null && shown(list(activity).getEmptyView()));
		TextView text = (TextView) list(activity).getEmptyView().findViewById(R.id.common_empty_text);
		assertEquals(activity.getString(R.string.host_empty_text), text.getText().toString());
		list(activity).getEmptyView().findViewById(R.id.common_empty_button).performClick();
		// The empty view's button switches the tab host to tab 1.
		assertEquals(1, ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void myListPagesByTwentyAndEndsWithoutTheEmptyView() throws Exception {
		int total = 0;
		// Counts my topics by asking for offsets 0, then the running total, until a page comes
		// back empty.
		for (List<HostInfo> page; (page = Server.requestHostInfos(total)).size() > 0; ) {
			total += page.size();
		}
		// a multiple of 20: the last page asked for comes back empty
		for (int i = 20 - total % 20; i > 0; i--, total++) {
			topic("mine " + System.nanoTime(), 2, 0);
		}
		MainActivity_ activity = main(2);
		// The first page holds exactly 20 rows.
		waitFor(() -> items(list(activity)).size() == 20);
		// a next page that fails is asked for again from the error view, after the rows it keeps
		PlazaTest.failTheNextPage(list(activity));
		list(activity).getErrorView().performClick();
		// The error view hides once the retried page is loading or loaded.
		waitFor(() -> !shown(list(activity).getErrorView()));
		// Pages on until the loading footer hides; with a multiple of 20, the last request made is
		// the empty one.
		PlazaTest.scrollToTheEnd(list(activity), total);
		HashSet<Long> ids = new HashSet<Long>();
		for (Object row : items(list(activity))) {
			ids.add(((HostInfo) row).subjectId);
		}
		// The distinct ids and the row count must both equal total, so the retry neither repeated
		// nor skipped a page.
		assertEquals(total, ids.size());
		assertEquals(total, items(list(activity)).size());
		// A last page that comes back empty must not show the empty view over a list that has
		// rows.
		assertFalse(shown(list(activity).getEmptyView()));
	}
}
