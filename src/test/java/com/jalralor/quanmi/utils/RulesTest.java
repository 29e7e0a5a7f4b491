/*
 * Checks how the app measures text length, what the ValidatorUtils validators accept and the
 * messages they give, and how DateTimeUtils parses, formats and reports picker input. Robolectric
 * supplies the resource strings that the validators and the expiry default use.
 */
package com.jalralor.quanmi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView.Validator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds inputs that sit just at or just past a length limit.
	 */
	private static String times(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	@Test
	public void lengthCountsAsciiAsHalfAndRounds() {
		assertEquals(0, QuanMiUtils.calculateLength(""));
		assertEquals(1, QuanMiUtils.calculateLength("ab"));
		// Three ASCII characters count 1.5, which rounds up to 2. "圈a" below likewise counts 1 +
		// 0.5 = 1.5, giving 2.
		assertEquals(2, QuanMiUtils.calculateLength("abc"));
		assertEquals(2, QuanMiUtils.calculateLength("圈蜜"));
		assertEquals(2, QuanMiUtils.calculateLength("圈a"));
	}

	@Test
	public void textValidatorsAndTheirMessages() {
		Validator tooLong = new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25);
		// The limit is counted in the units checked above. 25 Chinese characters pass and 26 fail.
		// 50 ASCII characters (25 units) pass, and 51 (25.5, rounded to 26) fail.
		assertTrue(tooLong.validate(times("圈", 25)));
		assertFalse(tooLong.validate(times("圈", 26)));
		assertTrue(tooLong.validate(times("a", 50)));
		assertFalse(tooLong.validate(times("a", 51)));
		assertEquals("标题不能超过25个字", tooLong.getMessage());

		// The validator is built with 4, yet four Chinese characters fail and five pass, matching
		// the message's 5. Eight ASCII letters count as 4 and fail.
		Validator tooShort = new ValidatorUtils.TooShortValidator(R.string.fail_action_address_too_shore, 4);
		assertFalse(tooShort.validate("北京朝阳"));
		assertTrue(tooShort.validate("北京朝阳区"));
		assertFalse(tooShort.validate("abcdefgh"));
		assertEquals("活动地点至少要5个字", tooShort.getMessage());

		Validator notEmpty = new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null);
		assertFalse(notEmpty.validate(""));
		// A lone space counts as not empty.
		assertTrue(notEmpty.validate(" "));
		assertEquals("标题不能为空", notEmpty.getMessage());

		Validator time = new ValidatorUtils.TimeValidator(R.string.fail_action_time_start_null);
		assertTrue(time.validate("2030-01-02 03:04"));
		// The default expiry text, which getLongtime maps to 0 below, counts as no time chosen.
		assertFalse(time.validate(Res.getString(R.string.topic_expire_time_default)));
		assertEquals("请选择开始时间", time.getMessage());
	}

	@Test
	public void integerValidatorsNameTheLimit() {
		// The message follows the most recent failure, so each getMessage assertion sits right
		// after the validate call it explains. Both a non-number and an empty string give the
		// not-a-number message.
		Validator count = new ValidatorUtils.IntegerValidator(1, 500);
		assertTrue(count.validate("1"));
		assertTrue(count.validate("500"));
		assertFalse(count.validate("501"));
		assertEquals("不能大于500", count.getMessage());
		assertFalse(count.validate("0"));
		assertEquals("不能小于1", count.getMessage());
		assertFalse(count.validate("x"));
		assertEquals("请输入数字", count.getMessage());
		assertFalse(count.validate(""));
		assertEquals("请输入数字", count.getMessage());

		Validator limit = new ValidatorUtils.NullableIntegerValidator(0, 500);
		// The nullable variant accepts an empty string, but its lower bound still rejects -1.
		assertTrue(limit.validate(""));
		assertTrue(limit.validate("0"));
		assertFalse(limit.validate("-1"));
		assertEquals("不能小于0", limit.getMessage());
	}

	@Test
	public void dateTimeParsesAndFormatsItsOwnPattern() {
		long time = DateTimeUtils.getLongtime("2030-01-02 03:04");
		assertTrue(time > 0);
		assertEquals("2030-01-02 03:04", DateTimeUtils.getStringtime(time));
		// One minute later in the text parses 60000 ms later.
		assertEquals(time + 60000, DateTimeUtils.getLongtime("2030-01-02 03:05"));
		assertEquals(0, DateTimeUtils.getLongtime(Res.getString(R.string.topic_expire_time_default)));
		assertEquals(0, DateTimeUtils.getLongtime(""));

		// the picker hands over the date (month from 0), then the time
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> set = new ArrayList<String>();
		DateTimeUtils picker = new DateTimeUtils(activity.getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {
			@Override
			public void onSet(String datetime) {
				set.add(datetime);
			}
		});
		// The month is counted from 0, so 5 is June. onSet fires once, only after the time
		// arrives, joining both into the pattern that getStringtime uses.
		picker.onDateSet(null, 2024, 5, 3);
		picker.onTimeSet(null, 9, 5);
		assertEquals("[2024-06-03 09:05]", set.toString());
	}
}
