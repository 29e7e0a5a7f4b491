package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalralor.quanmi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		server();
	}

	@Test
	public void showsVerifyCodeFromServer() throws Exception {
		SettingActivity_ activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		final TextView code = (TextView) activity.findViewById(R.id.setting_code);
		waitFor(() -> code.getText().toString().matches("\\d{6}"));
		assertTrue(((TextView) activity.findViewById(R.id.setting_version)).getText().toString().startsWith("版本 "));
	}
}
