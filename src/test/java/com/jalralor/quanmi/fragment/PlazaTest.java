/*
 * Exercises the plaza tab, the fragment tagged "0", whose ViewPager holds three category lists,
 * and provides helpers that HostFragmentTest reuses. Tests create topics through Server, start
 * MainActivity_ through main, which keeps the controller in sMain so close can destroy it after
 * each test, then poll the lists with waitFor. The helpers read rows from adapters, page to the
 * end by selecting the last row, pull the list down to reload, and simulate an outage by pointing
 * the HTTP proxy at a closed port. The tests cover a single first load under a slow executor, each
 * category's order, type filtering through EventBus, paging by twenty, and retrying after
 * failures.
 */
package com.jalralor.quanmi.fragment;

import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.MainActivity_;
import com.jalralor.quanmi.activity.WebActivity;
import com.jalralor.quanmi.activity.WebActivity_;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.PlazaInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.view.MultiStateListView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlazaTest {
	/**
	 * The one main-screen controller in use, static so both test classes' static helpers can reach
	 * it; main replaces it without closing the old one, so a test should build at most one.
	 */
	static ActivityController<MainActivity_> sMain;

	@Before
	public void setUp() {
		server();
	}

	@After
	public void tearDown() {
		close();
	}

	static void close() {
		if (sMain != null) {
			// Pause, stop, destroy follows the Android lifecycle order; the null lets the next
			// close do nothing.
			sMain.pause().stop().destroy();
			sMain = null;
		}
	}

	/**
	 * isPublic 1 puts the topic on the plaza, while 0 keeps it only in my list, as the plaza and
	 * host tests check.
	 */
	static ShareInfo topic(String title, int type, int isPublic) throws IOException {
		ExtraInfo info = new ExtraInfo();
		info.type = type;
		info.title = title;
		info.content = "c";
		info.isPublic = isPublic;
		// The returned share info carries the subjectId and shareUrl that later steps use.
		return Server.newTopic(info, new JSONObject());
	}

	/** Joins or replies on the topic's page, as its web page does. */
	static void post(ShareInfo topic, String form) throws IOException {
		// setDoOutput(true) makes HttpURLConnection send a POST carrying the form, for example
		// "action=join", to the topic's share URL.
		HttpURLConnection c = (HttpURLConnection) new URL(topic.shareUrl).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Opening the input stream sends the request and waits for the response; closing it frees
		// the connection.
		c.getInputStream().close();
	}

	/** MainActivity_ on the given tab (Robolectric's TabHost shadow keeps the tab views out of the TabWidget). */
	static MainActivity_ main(int tab) {
		// setup runs the activity through create, start and resume.
		sMain = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ activity = sMain.get();
		activity.setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static MultiStateListView list(MainActivity_ activity, int page) {
		Fragment plaza = activity.getSupportFragmentManager().findFragmentByTag("0");
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// which is how a page's list is found.
		Fragment list = plaza.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.plaza_ViewPager + ":" + page);
		// Null until the page's fragment and its view exist, so callers can poll.
		return list == null || list.getView() == null ? null : (MultiStateListView) list.getView().findViewById(R.id.plaza_category_ListView);
	}

	static List<Object> items(MultiStateListView list) {
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Unwrapping the HeaderViewListAdapter leaves header and footer rows out, so only data
		// objects are returned.
		adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** The titles the rows' views show. */
	static List<String> titles(MultiStateListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Stops before the footer rows; getView with a null convert view builds a fresh row each
		// time, showing what the list would display.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	static List<String> plazaTitles(MainActivity_ activity, int page) {
		return titles(list(activity, page), R.id.item_plaza_category_title);
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Scrolls to the end until the list stops paging; the loading footer shows while more may come. */
	static void scrollToTheEnd(MultiStateListView list, int total) throws Exception {
		// The loading footer is taken to be the first child of the empty view's parent.
		View loading = ((ViewGroup) list.getEmptyView().getParent()).getChildAt(0);
		while (shown(loading)) {
			final int count = items(list).size();
			// Each round must start from whole pages and never pass total: with total 45, counts
			// are 20 and 40 while loading shows, then 45 and loading hides.
			assertTrue(count <= total && count % 20 == 0);
			// Selecting the last row makes the list ask for the next page.
			list.setSelection(count - 1);
			// Waits until rows grow or the loading footer hides because no more pages will come.
			waitFor(() -> items(list).size() > count || !shown(loading));
		}
	}

	/** The row's tap opened the topic page with the menu of where it came from. */
	static void assertOpensTopicPage(Intent intent, int from, ShareInfo topic, int type, String title) {
		assertEquals(WebActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals(from, intent.getIntExtra(WebActivity.KEY_FROM_TYPE, 0));
		assertEquals(topic.subjectId, intent.getLongExtra(WebActivity.KEY_SUBJECT_ID, 0));
		assertEquals(type, intent.getIntExtra(WebActivity.KEY_TOPIC_TYPE, 0));
		ShareInfo info = (ShareInfo) intent.getSerializableExtra(WebActivity.KEY_SHARE_INFO);
		assertEquals(title, info.title);
		assertEquals(topic.shareUrl, info.shareUrl);
	}

	@Test
	public void plazaListsPublicTopicsNewestFirstAndOpensTheTopicFromThePlaza() throws Exception {
		String title = "plaza " + System.nanoTime();
		topic(title + " private", 1, 0);
		ShareInfo topic = topic(title, 4, 1);
		// with a server that takes a little time, the first open loads the first page once
		ScheduledThreadPoolExecutor slow = new ScheduledThreadPoolExecutor(4);
		// Every background task starts 300 ms late on a four-thread pool, so a second first-page
		// request made during the wait would show as duplicate rows.
		BackgroundExecutor.setExecutor(task -> slow.schedule(task, 300, TimeUnit.MILLISECONDS));
		try {
			main(0);
			// Waits until at least one task has finished and none is queued or running.
			waitFor(() -> slow.getCompletedTaskCount() > 0 && slow.getQueue().isEmpty() && slow.getActiveCount() == 0);
		} finally {
			// Restored in finally so later tests use the normal executor even if the wait fails.
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
			slow.shutdown();
		}
		MainActivity_ activity = sMain.get();
		shadowOf(Looper.getMainLooper()).idle();
		HashSet<Long> ids = new HashSet<Long>();
		for (Object row : items(list(activity, 0))) {
			// add returns false on a repeated id, which would mean a page was loaded twice.
			assertTrue(ids.add(((PlazaInfo) row).subjectId));
		}
		assertFalse(ids.isEmpty());

		((ViewPager) activity.findViewById(R.id.plaza_ViewPager)).setCurrentItem(2);
		waitFor(() -> plazaTitles(activity, 2).contains(title));
		// Page 2 orders newest first, so the topic just made must be the first row.
		assertEquals(title, plazaTitles(activity, 2).get(0));
		assertFalse(plazaTitles(activity, 2).contains(title + " private"));

		MultiStateListView list = list(activity, 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertOpensTopicPage(shadowOf(activity).getNextStartedActivity(), WebActivity.PLAZA_FROM_TYPE, topic, 4, title);
	}

	@Test
	public void eachCategoryOrdersItsRows() throws Exception {
		String title = "order " + System.nanoTime() + " ";
		// a, b and c are made in that order; a then gets one reply and b gets two joins.
		ShareInfo a = topic(title + "a", 5, 1);
		ShareInfo b = topic(title + "b", 5, 1);
		topic(title + "c", 5, 1);
		post(a, "action=reply&reply=hi");
		post(b, "action=join");
		post(b, "action=join");
		MainActivity_ activity = main(0);
		// popularity = most joined, choice = most replied, latest = newest
		String[] orders = {"bca", "acb", "cba"};
		// orders[page] lists the row suffixes top to bottom; with a and c both unjoined,
		// popularity puts c before a, and with b and c both unreplied, choice puts c before b.
		for (int page = 0; page < 3; page++) {
			final int p = page;
			((ViewPager) activity.findViewById(R.id.plaza_ViewPager)).setCurrentItem(page);
			waitFor(() -> plazaTitles(activity, p).contains(title + "a"));
			StringBuilder order = new StringBuilder();
			for (String row : plazaTitles(activity, page)) {
				// Rows from other topics add nothing, so only the three suffixes are compared.
				order.append(row.startsWith(title) ? row.substring(title.length()) : "");
			}
			assertEquals(orders[page], order.toString());
		}
	}

	@Test
	public void typeChoiceReloadsTheShownListAndTheOthersWhenTheyShow() throws Exception {
		String title = "type " + System.nanoTime() + " ";
		topic(title + "idea", 1, 1);
		topic(title + "show", 6, 1);
		MainActivity_ activity = main(0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.plaza_ViewPager);
		pager.setCurrentItem(2);
		waitFor(() -> plazaTitles(activity, 2).contains(title + "idea"));
		pager.setCurrentItem(0);
		waitFor(() -> plazaTitles(activity, 0).contains(title + "idea"));

		// the event the action bar's type dropdown posts
		EventBus.getDefault().post(new PlazaTypeUpdateEvent(PlazaUtils.SHOW_TYPE));
		// Page 0 was showing when the event was posted; page 2 had loaded before it, so it must
		// reload when it shows again.
		for (int page : new int[] {0, 2}) {
			pager.setCurrentItem(page);
			waitFor(() -> plazaTitles(activity, page).contains(title + "show"));
			assertFalse(plazaTitles(activity, page).contains(title + "idea"));
			for (Object row : items(list(activity, page))) {
				// Every row left must be of the chosen type 6, not just the two topics made here.
				assertEquals(6, ((PlazaInfo) row).type);
			}
		}
	}

	@Test
	public void listPagesByTwentyToAShortPageAndPullingDownReloads() throws Exception {
		int total = 0;
		// Counts the rows the server returns for these arguments, offset by offset, until a page
		// comes back empty.
		for (List<PlazaInfo> page; (page = Server.requestPlazaInfos(3, 2, total)).size() > 0; ) {
			total += page.size();
		}
		String title = "page " + System.nanoTime() + " ";
		// Ends with total 5 more than a multiple of 20, so the last page is short: 7 adds 18 to
		// reach 25, and 0 adds 25.
		for (int i = 25 - total % 20; i > 0; i--, total++) {
			topic(title + i, 2, 1);
		}
		MainActivity_ activity = main(0);
		// Waits for the default type's first load, so the type event below reloads a list that is
		// already loaded.
		waitFor(() -> list(activity, 0) != null && !shown(list(activity, 0).getEmptyView()) && items(list(activity, 0)).size() > 0);
		EventBus.getDefault().post(new PlazaTypeUpdateEvent(PlazaUtils.PHOTO_TYPE));
		MultiStateListView list = list(activity, 0);
		// After the type change, the first page holds 20 photo rows.
		waitFor(() -> items(list).size() == 20);
		scrollToTheEnd(list, total);
		assertEquals(total, items(list).size());
		HashSet<Long> ids = new HashSet<Long>();
		for (Object row : items(list)) {
			assertEquals(2, ((PlazaInfo) row).type);
			ids.add(((PlazaInfo) row).subjectId);
		}
		assertEquals(total, ids.size());

		// Made after the full load, so only a reload can show it.
		topic(title + "new", 2, 1);
		list.setSelection(0);
		pullDown(activity);
		// A pull-down reload drops the later pages, back to 20 rows with the new topic on top.
		waitFor(() -> items(list).size() == 20 && plazaTitles(activity, 0).get(0).equals(title + "new"));
	}

	/** Pulls the first list's layout down by half its height. */
	static void pullDown(MainActivity_ activity) {
		// Idling first gives the layout its measured height.
		shadowOf(Looper.getMainLooper()).idle();
		View layout = activity.findViewById(R.id.ptr_layout);
		long now = SystemClock.uptimeMillis();
		// Down at y 10, then two moves to half the height, all at x 50 and the same timestamp; no
		// up event is sent.
		int[] ys = {10, layout.getHeight() / 2, layout.getHeight() / 2};
		for (int i = 0; i < ys.length; i++) {
			// The first event is the down, the rest are moves.
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
	}

	/** Scrolls to the end of the first page while offline: the next page fails and the error view shows. */
	static void failTheNextPage(MultiStateListView list) throws Exception {
		offline(true);
		try {
			// Row 19 is the last row of a 20-row first page, so selecting it asks for page two.
			list.setSelection(19);
			waitFor(() -> shown(list.getErrorView()));
		} finally {
			// In finally, so the proxy is removed even if the error view never shows.
			offline(false);
		}
	}

	/** Every request of the app fails while a proxy that isn't there is set. */
	private static void offline(boolean on) throws IOException {
		if (on) {
			// Port 0 binds a free port; closing the socket leaves that port most likely with no
			// listener, so connections through the proxy are refused.
			ServerSocket socket = new ServerSocket(0);
			socket.close();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
			// An empty nonProxyHosts stops the JDK's default exemption for localhost, so local
			// server requests also go through the dead proxy.
			System.setProperty("http.nonProxyHosts", "");
		} else {
			// Clearing the properties restores direct connections.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndTappingItRetries() throws Exception {
		int total = 0;
		for (List<PlazaInfo> page; (page = Server.requestPlazaInfos(PlazaUtils.POPULARITY_FILTER, 0, total)).size() > 0; ) {
			total += page.size();
		}
		// Makes sure at least 21 rows exist so a second page is there to fail: 5 adds 16 to reach
		// 21.
		for (; total <= 20; total++) {
			topic("retry " + System.nanoTime(), 1, 1);
		}
		offline(true);
		try {
			main(0);
			// Offline, the first load itself fails, so the list shows its error view with no rows.
			waitFor(() -> list(sMain.get(), 0) != null && shown(list(sMain.get(), 0).getErrorView()));
		} finally {
			offline(false);
		}
		MainActivity_ activity = sMain.get();
		MultiStateListView list = list(activity, 0);
		// pulling down before any page came asks for the first one
		pullDown(activity);
		waitFor(() -> items(list).size() == 20);
		assertFalse(shown(list.getErrorView()));

		// a next page that fails is asked for again from the error view, after the rows it keeps
		failTheNextPage(list);
		// Tapping the error view asks again for page two, after the 20 kept rows.
		list.getErrorView().performClick();
		scrollToTheEnd(list, total);
		HashSet<Long> ids = new HashSet<Long>();
		for (Object row : items(list)) {
			// A repeated id would mean the retry loaded a page twice.
			assertTrue(ids.add(((PlazaInfo) row).subjectId));
		}
		assertEquals(total, ids.size());
	}
}
