/*
 * Robolectric tests of the topic-creation screens' submit checks: which prompt or toast each bad
 * field gives, in the order the screens check them, and that a form passing every check still
 * stops while a picked photo has not finished uploading. Screens are started, typed into and given
 * dates through CreateTopicTest's static helpers. submitResult reads the newest prompt window, or
 * else the latest toast. setUp starts the shared server and empties the upload map so no test sees
 * uploads left by another.
 */
package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.lastToast;
import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static com.jalralor.quanmi.activity.CreateTopicTest.fill;
import static com.jalralor.quanmi.activity.CreateTopicTest.pick;
import static com.jalralor.quanmi.activity.CreateTopicTest.rows;
import static com.jalralor.quanmi.activity.CreateTopicTest.start;
import static com.jalralor.quanmi.activity.CreateTopicTest.submit;
import static com.jalralor.quanmi.activity.CreateTopicTest.text;
import static com.jalralor.quanmi.activity.CreateTopicTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.IdeaExtraInfo;
import com.jalralor.quanmi.entity.ProdInfo;
import com.jalralor.quanmi.event.ShowSelectPhotoEvent;
import com.jalralor.quanmi.manager.UploadManager;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.widget.ListItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CreateRulesTest {

	/**
	 * The toast a submit gives once every field passes but the photo upload is unfinished, so
	 * reaching it means validation passed.
	 */
	static final String UPLOADING = "图片还在上传，请稍候";

	@Before
	public void setUp() {
		server();
		UploadManager.clearUploadMap();
	}

	/** A photo picked from a file that can't upload: a submit that passes validation stops at the upload check. */
	static void pendingPhoto(Activity a) {
		EventBus.getDefault().post(new ShowSelectPhotoEvent());
		// The file scheme lets the screen take the path straight from the URI, with no media
		// query.
		Intent picker = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///nowhere/none.jpg")));
	}

	/** Submits; returns the validation prompt shown by the field, or the toast when no prompt came up. */
	static String submitResult(Activity a) {
		// Windows already open are remembered so that only a prompt this submit added counts.
		List<View> before = new ArrayList<>(windows());
		// Toasts are reset first so an older toast is not taken for this submit's.
		ShadowToast.reset();
		submit(a);
		shadowOf(Looper.getMainLooper()).idle();
		// No activity may start: every case here must stop before the topic is sent.
		assertNull(shadowOf(a).peekNextStartedActivity());
		List<View> after = windows();
		// Scans from the newest window and returns the first new one that holds an R.id.text view.
		for (int i = after.size() - 1; i >= 0; i--) {
			TextView prompt = after.get(i).findViewById(R.id.text);
			if (!before.contains(after.get(i)) && prompt != null) {
				return prompt.getText().toString();
			}
		}
		return lastToast();
	}

	static List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	@Test
	public void ideaValidationComesBeforeUploadCheck() {
		// Checks run title first, then its length, then options: 26 characters exceed the 25
		// limit, and filling only two of the three rows leaves one option empty.
		CreateIdeaActivity_ a = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, 0);
		pendingPhoto(a);
		assertEquals("标题不能为空", submitResult(a));
		type(a.mTitleHorizontalListItem, repeat("字", 26));
		assertEquals("标题不能超过25个字", submitResult(a));
		type(a.mTitleHorizontalListItem, repeat("字", 25));
		fill(a.mIdeasGroupListItem, "一", "二");
		assertEquals("选项不能为空", submitResult(a));
		fill(a.mIdeasGroupListItem, "一", "二", "三");
		assertEquals(UPLOADING, submitResult(a));
	}

	@Test
	public void optionRowsAddAndDeleteWithConfirm() {
		CreateIdeaActivity_ a = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, 0);
		// A new idea screen starts with three option rows; clicking R.id.button adds a fourth.
		assertEquals(3, rows(a.mIdeasGroupListItem).size());
		a.findViewById(R.id.button).performClick();
		fill(a.mIdeasGroupListItem, "一", "二", "三", "四");
		deleteRow(a, 1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, rows(a.mIdeasGroupListItem).size());
		// Confirming removes index 1, the row holding 二; then index 0 and the new index 1 go,
		// leaving only 三.
		deleteRow(a, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("一", "三", "四"), a.mIdeasGroupListItem.getAllChildDescription());
		deleteRow(a, 0, DialogInterface.BUTTON_POSITIVE);
		deleteRow(a, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("三"), a.mIdeasGroupListItem.getAllChildDescription());
		// The latest dialog is kept so the check can show that deleting the last row opened no new
		// one.
		Dialog last = ShadowDialog.getLatestDialog();
		rows(a.mIdeasGroupListItem).get(0).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertEquals("至少要保留一项", lastToast());
		assertEquals(1, rows(a.mIdeasGroupListItem).size());
	}

	/**
	 * Clicks the row's delete icon, checks the confirm message, then presses the given button;
	 * each idle runs the steps the click posted.
	 */
	static void deleteRow(Activity a, int index, int button) {
		rows(((CreateIdeaActivity_) a).mIdeasGroupListItem).get(index).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定删除这一项吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ballotCountIsOneTo500() {
		CreateBallotActivity_ a = start(CreateBallotActivity_.class, TopicUtils.BALLOT_TOPIC, 0);
		pendingPhoto(a);
		type(a.mTitleHorizontalListItem, "波点");
		fill(a.mIdeasGroupListItem, "一", "二", "三");
		TextView count = rows(a.mIdeasGroupListItem).get(2).findViewById(R.id.count);
		// 0 is below the minimum, 501 above the maximum, an empty field is no number, and 500
		// passes to the upload check.
		String[][] cases = {{"0", "不能小于1"}, {"501", "不能大于500"}, {"", "请输入数字"}, {"500", UPLOADING}};
		for (String[] c : cases) {
			count.setText(c[0]);
			// The input is the assertion message, so a failing case names itself.
			assertEquals(c[0], c[1], submitResult(a));
		}
	}

	@Test
	public void loadedRowsKeepTheRulesOfTheirKind() throws Exception {
		// The ballot is saved through Server to get a subject id, and the screen opens on that id;
		// loading runs in the background, so waitFor idles until the title shows.
		BallotExtraInfo ballot = (BallotExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.BALLOT_TOPIC);
		ballot.title = "波点";
		ballot.extraInfo = ballot.getInBallotExtraInfo();
		ballot.extraInfo.prods = new ArrayList<>();
		ballot.extraInfo.prods.add(new ProdInfo());
		ballot.extraInfo.prods.get(0).title = "奶茶";
		ballot.extraInfo.prods.get(0).amount = 7;
		CreateBallotActivity_ b = start(CreateBallotActivity_.class, TopicUtils.BALLOT_TOPIC, Server.newBallotTopic(ballot).subjectId);
		waitFor(() -> "波点".equals(text(b.mTitleHorizontalListItem).getText().toString()));
		pendingPhoto(b);
		// A row filled from saved data keeps the same 1 to 500 count rule as a row added by hand.
		TextView count = rows(b.mIdeasGroupListItem).get(0).findViewById(R.id.count);
		count.setText("501");
		assertEquals("不能大于500", submitResult(b));
		count.setText("7");
		// Filling with an empty string blanks the only loaded option.
		fill(b.mIdeasGroupListItem, "");
		assertEquals("选项不能为空", submitResult(b));
		// covered by the next screen, it stops answering the photo row (its onStop)
		EventBus.getDefault().unregister(b);

		IdeaExtraInfo idea = (IdeaExtraInfo) TopicUtils.getExtraInfoByType(TopicUtils.IDEA_TOPIC);
		idea.title = "创意";
		idea.extraInfo = idea.getInIdeaExtraInfo();
		idea.extraInfo.options = new String[] {"甲", "乙"};
		CreateIdeaActivity_ a = start(CreateIdeaActivity_.class, TopicUtils.IDEA_TOPIC, Server.newIdeaTopic(idea).subjectId);
		waitFor(() -> "创意".equals(text(a.mTitleHorizontalListItem).getText().toString()));
		pendingPhoto(a);
		// Blanking the second of the two loaded options must still give the empty-option prompt.
		fill(a.mIdeasGroupListItem, "甲", "");
		assertEquals("选项不能为空", submitResult(a));
	}

	@Test
	public void actionFieldLimits() {
		// Checks run in order: introduction present, then at most 5000 characters, then a
		// deadline, then the place rules below.
		CreateActionActivity_ a = start(CreateActionActivity_.class, TopicUtils.ACTION_TOPIC, 0);
		pendingPhoto(a);
		type(a.mTitleHorizontalListItem, "活动");
		assertEquals("活动介绍不能为空", submitResult(a));
		type(a.mPhotoListItem, repeat("字", 5001));
		assertEquals("活动介绍不能超过5000个字", submitResult(a));
		type(a.mPhotoListItem, repeat("字", 5000));
		assertEquals("请选择报名截止时间", submitResult(a));
		// The deadline is 09:00 the day before the start at 09:00, with the end at 18:00 on the
		// start day, an order all three pickers accept.
		pick(a, a.mExpireHorizontalTextListItem, 2030, 5, 1, 9, 0);
		pick(a, a.mTimeStartHorizontalTextListItem, 2030, 5, 2, 9, 0);
		pick(a, a.mTimeEndHorizontalTextListItem, 2030, 5, 2, 18, 0);
		// Cases run in sequence and each typed value stays, so the join cases run with a valid
		// place; 香山公园 has 4 characters, under the 5 needed, and the join count is optional, as the
		// empty case shows.
		Object[][] cases = {{a.mPositionHorizontalListItem, "", "活动地点不能为空"},
				{a.mPositionHorizontalListItem, "香山公园", "活动地点至少要5个字"},
				{a.mPositionHorizontalListItem, repeat("字", 101), "活动地点不能超过100个字"},
				{a.mPositionHorizontalListItem, "北京香山公园", UPLOADING},
				{a.mJoinHorizontalListItem, "501", "不能大于500"}, {a.mJoinHorizontalListItem, "-1", "不能小于0"},
				{a.mJoinHorizontalListItem, "0", UPLOADING}, {a.mJoinHorizontalListItem, "500", UPLOADING},
				{a.mJoinHorizontalListItem, "", UPLOADING}};
		for (Object[] c : cases) {
			type((ListItem) c[0], (String) c[1]);
			assertEquals((String) c[1], c[2], submitResult(a));
		}
	}

	@Test
	public void actionPickersCheckEachOther() {
		CreateActionActivity_ a = start(CreateActionActivity_.class, TopicUtils.ACTION_TOPIC, 0);
		// Start is set to 10:00 first, so a deadline of 11:00 on the same day is rejected and the
		// field keeps its placeholder.
		pick(a, a.mTimeStartHorizontalTextListItem, 2030, 5, 2, 10, 0);
		pick(a, a.mExpireHorizontalTextListItem, 2030, 5, 2, 11, 0);
		assertEquals("报名截止时间不能晚于开始时间", lastToast());
		assertEquals("点击选择时间", text(a.mExpireHorizontalTextListItem).getText().toString());
		pick(a, a.mExpireHorizontalTextListItem, 2030, 5, 2, 9, 0);
		assertEquals("2030-05-02 09:00", text(a.mExpireHorizontalTextListItem).getText().toString());
		// The toast is reset so the repeat of the same message can be told from the earlier one.
		ShadowToast.reset();
		// A start at 08:00 would fall before the 09:00 deadline, so it is rejected and the start
		// stays 10:00.
		pick(a, a.mTimeStartHorizontalTextListItem, 2030, 5, 2, 8, 0);
		assertEquals("报名截止时间不能晚于开始时间", lastToast());
		assertEquals("2030-05-02 10:00", text(a.mTimeStartHorizontalTextListItem).getText().toString());
		pick(a, a.mTimeEndHorizontalTextListItem, 2030, 5, 2, 8, 0);
		assertEquals("结束时间不能早于报名截止时间", lastToast());
		// 09:30 is after the deadline but before the 10:00 start, so the start-time rule is the
		// one that fires.
		pick(a, a.mTimeEndHorizontalTextListItem, 2030, 5, 2, 9, 30);
		assertEquals("结束时间不能早于开始时间", lastToast());
		assertEquals("点击选择结束时间", text(a.mTimeEndHorizontalTextListItem).getText().toString());
		pick(a, a.mTimeEndHorizontalTextListItem, 2030, 5, 2, 12, 0);
		assertEquals("2030-05-02 12:00", text(a.mTimeEndHorizontalTextListItem).getText().toString());
	}
}
