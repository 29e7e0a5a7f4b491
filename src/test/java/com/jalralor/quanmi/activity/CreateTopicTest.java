/*
 * Drives each topic-creation screen under Robolectric against the test server. A test starts a
 * screen with a topic type and an optional subject id, fills its rows through the helpers, taps
 * the submit menu item, and then calls opened to check the screens that were launched and the
 * stored topic, before reading the typed values back from the server. The create-too tests store a
 * topic first, start the screen with its id and wait for the form to fill from it; startGone
 * covers an id whose load fails. Every test relies on setUp having prepared the server and an
 * empty upload map.
 */
package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.lastToast;
import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ActionExtraInfo;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.HostInfo;
import com.jalralor.quanmi.entity.IdeaExtraInfo;
import com.jalralor.quanmi.entity.ProdInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.entity.ShowExtraInfo;
import com.jalralor.quanmi.manager.UploadManager;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.DateTimeUtils;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.widget.GroupListItem;
import com.jalralor.quanmi.widget.ListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicTest {

	@Before
	public void setUp() {
		// Starts or reuses the test server that every Server call and every screen in these tests
		// talks to.
		server();
		// Clears uploads left by an earlier test so that a submit here does not pick them up.
		UploadManager.clearUploadMap();
	}

	static <T extends Activity> T start(Class<T> screen, int type, long subjectId) {
		Intent intent = new Intent().putExtra(CreateIdeaActivity.KEY_TOPIC_TYPE, type);
		// A zero id leaves the extra out, so the screen opens an empty form; any other id makes
		// the screen load that topic and fill the form from it, as the create-too tests show.
		if (subjectId != 0) {
			intent.putExtra(CreateIdeaActivity.KEY_SUBJECT_ID, subjectId);
		}
		// setup() runs the lifecycle through create, start and resume, so the rows exist before
		// the helpers reach them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String unique(String prefix) {
		// Appends at most five digits of the clock, e.g. nanoTime 123456789 gives prefix +
		// "56789", so runs against the same server store titles that seldom repeat.
		return prefix + (System.nanoTime() % 100000);
	}

	static TextView text(ListItem row) {
		// Each ListItem keeps its editable or displayed text in the view with id description;
		// type, fill and the assertions read and write it there.
		return (TextView) row.getViewById(R.id.description);
	}

	static void type(ListItem row, String text) {
		text(row).setText(text);
	}

	static void tap(ListItem row, int id) {
		row.getViewById(id).performClick();
		// A click posts work to the main looper, so idling runs that work before the caller looks
		// for the dialog or text it produces.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<View> rows(GroupListItem group) {
		List<View> rows = new ArrayList<>();
		// The group's rows are the direct children of its base view, in screen order.
		ViewGroup base = group.getBaseView();
		for (int i = 0; i < base.getChildCount(); i++) {
			rows.add(base.getChildAt(i));
		}
		return rows;
	}

	static void fill(GroupListItem group, String... texts) {
		// Writes the texts into the first rows in order; the group must already hold at least
		// texts.length rows, or get throws.
		List<View> rows = rows(group);
		for (int i = 0; i < texts.length; i++) {
			((TextView) rows.get(i).findViewById(R.id.description)).setText(texts[i]);
		}
	}

	static void submit(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_submit);
	}

	/** Picks "yyyy-MM-dd HH:mm" on the row's date then time picker, as a user taps them. */
	static void pick(FragmentActivity activity, ListItem row, int year, int month, int day, int hour, int minute) {
		// Tapping the row opens the date picker, and only after that can its fragment be found
		// under the tag.
		tap(row, R.id.description);
		FragmentManager fm = activity.getSupportFragmentManager();
		DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag(DateTimeUtils.DATEPICKER_TAG);
		// The picker takes a zero-based month, so month 5 is passed as 4 and the row later shows
		// "05", as createAction asserts.
		date.onDayOfMonthSelected(year, month - 1, day);
		// Done on the date dialog leads on to the time picker; the idle lets that fragment be
		// added, since the lookup below would otherwise return null.
		date.getDialog().findViewById(R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) fm.findFragmentByTag(DateTimeUtils.TIMEPICKER_TAG);
		((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker)).setTime(hour, minute);
		// Confirming the time writes the combined value into the row, e.g. 2030, 5, 2, 8, 30
		// becomes "2030-05-02 08:30".
		time.getDialog().findViewById(R.id.done_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After a submit: main screen, then the topic page on top (started last, so returned first) with the share menu; the topic is in my list. */
	static ShareInfo opened(Activity activity, String title, int type) throws Exception {
		// The screens start only once the submit's server call has returned, so this polls until
		// one has been recorded.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
		// Each getNextStartedActivity call removes the intent it returns, so this second call sees
		// the main screen.
		assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(WebActivity.TOPIC_FROM_TYPE, web.getIntExtra(WebActivity.KEY_FROM_TYPE, 0));
		ShareInfo share = (ShareInfo) web.getSerializableExtra(WebActivity.KEY_SHARE_INFO);
		assertEquals(title, share.title);
		HostInfo mine = null;
		// Scans the returned topics for the id carried by the share info; if none matches, mine
		// stays null and the title check throws a NullPointerException, and if several match, the
		// last one wins.
		for (HostInfo row : Server.requestHostInfos(0)) {
			if (row.subjectId == share.subjectId) {
				mine = row;
			}
		}
		assertEquals(title, mine.title);
		assertEquals(type, mine.type);
		return share;
	}

	@Test
	public void createIdea() throws Exception {
		// The screen class and the topic type must agree; a zero subject id opens a blank form.
		CreateIdeaActivity_ a = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, 0);
		String title = unique("创意");
		type(a.mTitleHorizontalListItem, title);
		type(a.mPhotoListItem, "周末去哪");
		// The form starts with three option rows, as the safe create-too case asserts, so this tap
		// adds the fourth row that fill needs.
		a.findViewById(R.id.button).performClick();
		fill(a.mIdeasGroupListItem, "爬山", "看海", "宅家", "露营");
		// This toggle makes the stored idea multiple-choice and the next one makes it public,
		// which the isMultiple and isPublic values of 1 below confirm.
		a.mSingleMultipleToggleListItem.getViewById(R.id.toggle_button).performClick();
		a.mSquareToggleListItem.getViewById(R.id.toggle_button).performClick();
		submit(a);
		// opened returns the share info whose subjectId is the server's id for the new topic, and
		// that id fetches the stored details.
		IdeaExtraInfo stored = Server.requestIdeaInfo(opened(a, title, TopicUtils.IDEA_TOPIC).subjectId);
		assertEquals("周末去哪", stored.content);
		assertArrayEquals(new String[] {"爬山", "看海", "宅家", "露营"}, stored.extraInfo.options);
		assertEquals(1, stored.extraInfo.isMultiple);
		assertEquals(1, stored.isPublic);
		assertEquals(0, stored.isEnd);
	}

	@Test
	public void createBallot() throws Exception {
		CreateBallotActivity_ a = start(CreateBallotActivity_.class, TopicUtils.BALLOT_TOPIC, 0);
		String title = unique("波点");
		type(a.mTitleHorizontalListItem, title);
		fill(a.mIdeasGroupListItem, "奶茶", "咖啡", "果汁");
		((TextView) rows(a.mIdeasGroupListItem).get(1).findViewById(R.id.count)).setText("3");
		submit(a);
		BallotExtraInfo stored = Server.requestBallotInfo(opened(a, title, TopicUtils.BALLOT_TOPIC).subjectId);
		assertEquals(3, stored.extraInfo.prods.size());
		assertEquals("咖啡", stored.extraInfo.prods.get(1).title);
		assertEquals(3, stored.extraInfo.prods.get(1).amount);
		assertEquals(1, stored.extraInfo.prods.get(2).amount);
		// No public toggle is tapped on this form, and the ballot is stored with isPublic 0.
		assertEquals(0, stored.isPublic);
	}

	/** Fills every row an action needs: title, description, the three times and the address. */
	static void fillAction(CreateActionActivity_ a, String title) {
		type(a.mTitleHorizontalListItem, title);
		type(a.mPhotoListItem, "一起去爬山");
		// Each pick goes through both dialogs; the expire row becomes endTime, and the start and
		// end rows become startAt and endAt, as the createAction checks show.
		pick(a, a.mExpireHorizontalTextListItem, 2030, 5, 1, 9, 0);
		pick(a, a.mTimeStartHorizontalTextListItem, 2030, 5, 2, 8, 30);
		pick(a, a.mTimeEndHorizontalTextListItem, 2030, 5, 2, 17, 0);
		type(a.mPositionHorizontalListItem, "北京市香山公园");
	}

	@Test
	public void createAction() throws Exception {
		CreateActionActivity_ a = start(CreateActionActivity_.class, TopicUtils.ACTION_TOPIC, 0);
		String title = unique("活动");
		fillAction(a, title);
		assertEquals("2030-05-02 08:30", text(a.mTimeStartHorizontalTextListItem).getText().toString());
		// The join row holds the limit as text, and "30" is stored as the number 30.
		type(a.mJoinHorizontalListItem, "30");
		submit(a);
		ActionExtraInfo stored = Server.requestActionInfo(opened(a, title, TopicUtils.ACTION_TOPIC).subjectId);
		assertEquals("一起去爬山", stored.content);
		assertEquals(DateTimeUtils.getLongtime("2030-05-01 09:00"), stored.endTime);
		// The stored action reports isEnd 1 for this form, where the idea stored by createIdea
		// reports 0.
		assertEquals(1, stored.isEnd);
		assertEquals(DateTimeUtils.getLongtime("2030-05-02 08:30"), stored.extraInfo.startAt);
		assertEquals(DateTimeUtils.getLongtime("2030-05-02 17:00"), stored.extraInfo.endAt);
		assertEquals("北京市香山公园", stored.extraInfo.address);
		assertEquals(30, stored.extraInfo.limit);
	}

	@Test
	public void createShow() throws Exception {
		CreateShowActivity_ a = start(CreateShowActivity_.class, TopicUtils.SHOW_TOPIC, 0);
		// The background strip fills asynchronously, so waiting for position 2 makes sure the
		// click below has a view to hit.
		waitFor(() -> a.mBackgroundHorizontalHListItem.getItem(2) != null);
		String title = unique("秀");
		type(a.mTitleHorizontalListItem, title);
		// Strip positions count from zero while the stored ids are one higher, so child 1 stores
		// shape 2 and child 2 stores background 3.
		strip(a.mShapHorizontalHListItem).getChildAt(1).performClick();
		strip(a.mBackgroundHorizontalHListItem).getChildAt(2).performClick();
		View preview = a.mFaceWallListItem.getViewById(R.id.photo);
		// The face-wall preview shows the chosen shape and background, which is checked through
		// the URI the image loader is fetching for each image view.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) preview.findViewById(R.id.shap))
				.startsWith(a.mShapHorizontalHListItem.getItem(1).image));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) preview.findViewById(R.id.background))
				.startsWith(a.mBackgroundHorizontalHListItem.getItem(2).image));
		submit(a);
		ShowExtraInfo stored = Server.requestShowInfo(opened(a, title, TopicUtils.SHOW_TOPIC).subjectId);
		assertEquals(2, stored.extraInfo.shape);
		assertEquals(3, stored.extraInfo.background);
	}

	static ViewGroup strip(ListItem row) {
		// The first child of the row's list view is the strip whose children are the selectable
		// items.
		return (ViewGroup) ((ViewGroup) row.getViewById(R.id.listview)).getChildAt(0);
	}

	@Test
	public void createPhoto() throws Exception {
		CreatePhotoActivity_ a = start(CreatePhotoActivity_.class, TopicUtils.PHOTO_TOPIC, 0);
		String title = unique("照片");
		type(a.mTitleHorizontalListItem, title);
		type(a.mPhotoListItem, "今天的晚霞");
		submit(a);
		ExtraInfo stored = Server.requestExtraInfo(opened(a, title, TopicUtils.PHOTO_TOPIC).subjectId);
		assertEquals("今天的晚霞", stored.content);
	}

	@Test
	public void createToo() throws Exception {
		// getExtraInfoByType returns the info object for the type, cast here to IdeaExtraInfo,
		// which the test fills as a template to store.
		IdeaExtraInfo idea = (IdeaExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.IDEA_TOPIC);
		idea.title = unique("同款");
		idea.content = "原来的描述";
		idea.extraInfo = idea.getInIdeaExtraInfo();
		idea.extraInfo.options = new String[] {"甲", "乙"};
		idea.extraInfo.isMultiple = 1;
		// The template is stored first and its new id is passed in, so the screen loads that topic
		// and fills the form from it.
		CreateIdeaActivity_ a = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, Server.newIdeaTopic(idea).subjectId);
		// Loading is asynchronous, and the title appearing marks that the form has been filled.
		waitFor(() -> idea.title.equals(text(a.mTitleHorizontalListItem).getText().toString()));
		assertEquals("原来的描述", text(a.mPhotoListItem).getText().toString());
		assertEquals(2, rows(a.mIdeasGroupListItem).size());
		assertEquals("乙", ((TextView) rows(a.mIdeasGroupListItem).get(1).findViewById(R.id.description)).getText().toString());
		assertTrue(a.mSingleMultipleToggleListItem.isChecked());

		// The same object is stored again as a second topic, now with isSafe set; its form keeps
		// only the title, with an empty description, the three default rows and the single-choice
		// toggle.
		idea.isSafe = 1;
		CreateIdeaActivity_ safe = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, Server.newIdeaTopic(idea).subjectId);
		waitFor(() -> idea.title.equals(text(safe.mTitleHorizontalListItem).getText().toString()));
		assertEquals("", text(safe.mPhotoListItem).getText().toString());
		assertEquals(3, rows(safe.mIdeasGroupListItem).size());
		assertTrue(!safe.mSingleMultipleToggleListItem.isChecked());
	}

	@Test
	public void createTooFillsEachKind() throws Exception {
		BallotExtraInfo ballot = (BallotExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.BALLOT_TOPIC);
		ballot.title = unique("波点同款");
		ballot.extraInfo = ballot.getInBallotExtraInfo();
		ballot.extraInfo.prods = new ArrayList<>();
		ProdInfo prod = new ProdInfo();
		prod.title = "奶茶";
		prod.amount = 7;
		ballot.extraInfo.prods.add(prod);
		CreateBallotActivity_ b = start(CreateBallotActivity_.class, TopicUtils.BALLOT_TOPIC, Server.newBallotTopic(ballot).subjectId);
		waitFor(() -> ballot.title.equals(text(b.mTitleHorizontalListItem).getText().toString()));
		// The ballot's single product with amount 7 comes back as one row with count 7 and the
		// product's title.
		assertEquals(Arrays.asList(7), b.mIdeasGroupListItem.getAllChildCount());
		assertEquals(Arrays.asList("奶茶"), b.mIdeasGroupListItem.getAllChildDescription());

		ActionExtraInfo action = (ActionExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.ACTION_TOPIC);
		action.title = unique("活动同款");
		action.content = "爬山";
		action.extraInfo = action.getInActionExtraInfo();
		action.extraInfo.address = "北京香山公园";
		action.extraInfo.limit = 40;
		CreateActionActivity_ c = start(CreateActionActivity_.class, TopicUtils.ACTION_TOPIC, Server.newActionTopic(action).subjectId);
		waitFor(() -> action.title.equals(text(c.mTitleHorizontalListItem).getText().toString()));
		assertEquals("爬山", text(c.mPhotoListItem).getText().toString());
		assertEquals("北京香山公园", text(c.mPositionHorizontalListItem).getText().toString());
		assertEquals("40", text(c.mJoinHorizontalListItem).getText().toString());

		ShowExtraInfo show = (ShowExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.SHOW_TOPIC);
		show.title = unique("秀同款");
		show.extraInfo = show.getInShowExtraInfo();
		show.extraInfo.shape = 3;
		show.extraInfo.background = 2;
		CreateShowActivity_ d = start(CreateShowActivity_.class, TopicUtils.SHOW_TOPIC, Server.newShowTopic(show).subjectId);
		waitFor(() -> show.title.equals(text(d.mTitleHorizontalListItem).getText().toString()));
		// Stored ids are one higher than strip positions, so shape 3 is checked at position 2 and
		// background 2 at position 1.
		assertEquals(2, d.mShapHorizontalHListItem.getItemCheckedPosition());
		assertEquals(1, d.mBackgroundHorizontalHListItem.getItemCheckedPosition());

		ExtraInfo photo = TopicUtils.getExtraInfoByType(TopicUtils.PHOTO_TOPIC);
		photo.title = unique("照片同款");
		photo.content = "晚霞";
		// Photo topics use the base ExtraInfo and are stored through the general newTopic call,
		// with a null second argument.
		CreatePhotoActivity_ e = start(CreatePhotoActivity_.class, TopicUtils.PHOTO_TOPIC, Server.newTopic(photo, null).subjectId);
		waitFor(() -> photo.title.equals(text(e.mTitleHorizontalListItem).getText().toString()));
		assertEquals("晚霞", text(e.mPhotoListItem).getText().toString());
	}

	/** Opens the create-too screen of a topic the server no longer has; the load fails with its text. */
	static <T extends Activity> T startGone(Class<T> screen, int type) throws Exception {
		// Clears the recorded toasts so that a toast from an earlier screen cannot satisfy the
		// wait below.
		ShadowToast.reset();
		// Long.MAX_VALUE serves as an id the server holds no topic for, so the load fails.
		T activity = start(screen, type, Long.MAX_VALUE);
		waitFor(() -> "话题不存在".equals(lastToast()));
		return activity;
	}

	@Test
	public void createTooOfATopicThatFailsToLoadCreatesFromTheForm() throws Exception {
		// A failed load leaves the form blank but usable, so each kind is filled by hand and
		// submitted like a fresh topic.
		CreatePhotoActivity_ e = startGone(CreatePhotoActivity_.class, TopicUtils.PHOTO_TOPIC);
		String photo = unique("照片重来");
		type(e.mTitleHorizontalListItem, photo);
		type(e.mPhotoListItem, "晚霞");
		submit(e);
		assertEquals("晚霞", Server.requestExtraInfo(opened(e, photo, TopicUtils.PHOTO_TOPIC).subjectId).content);

		CreateBallotActivity_ b = startGone(CreateBallotActivity_.class, TopicUtils.BALLOT_TOPIC);
		String ballot = unique("波点重来");
		type(b.mTitleHorizontalListItem, ballot);
		fill(b.mIdeasGroupListItem, "奶茶", "咖啡", "果汁");
		submit(b);
		assertEquals(3, Server.requestBallotInfo(opened(b, ballot, TopicUtils.BALLOT_TOPIC).subjectId).extraInfo.prods.size());

		CreateIdeaActivity_ a = startGone(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC);
		String idea = unique("创意重来");
		type(a.mTitleHorizontalListItem, idea);
		fill(a.mIdeasGroupListItem, "爬山", "看海", "宅家");
		submit(a);
		assertEquals(3, Server.requestIdeaInfo(opened(a, idea, TopicUtils.IDEA_TOPIC).subjectId).extraInfo.options.length);

		CreateActionActivity_ c = startGone(CreateActionActivity_.class, TopicUtils.ACTION_TOPIC);
		String action = unique("活动重来");
		// fillAction supplies every row an action needs, so the failed load leaves nothing unset.
		fillAction(c, action);
		submit(c);
		assertEquals("北京市香山公园", Server.requestActionInfo(opened(c, action, TopicUtils.ACTION_TOPIC).subjectId).extraInfo.address);
	}
}
