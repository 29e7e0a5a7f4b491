/*
 * Checks the settings screen and the screens its rows open, under Robolectric against the test
 * server. openLoaded waits for the server's verify code, row taps a list position and returns the
 * intent it started, and the test builds the target screen from that intent. webUrl reads the page
 * that a screen's web fragment loaded, which is expected to be the server's base address plus a
 * path.
 */
package com.jalralor.quanmi.activity;

import static com.jalralor.quanmi.TestSupport.server;
import static com.jalralor.quanmi.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.network.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		server();
	}

	private static SettingActivity_ openLoaded() throws Exception {
		SettingActivity_ activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		final TextView code = (TextView) activity.findViewById(R.id.setting_code);
		// The code arrives from the server asynchronously, and six digits mark that it has loaded.
		waitFor(() -> code.getText().toString().matches("\\d{6}"));
		return activity;
	}

	/** Taps a settings row and returns the intent it started. */
	private static Intent row(SettingActivity_ activity, int position) {
		((ListView) activity.findViewById(R.id.settting_ListView)).performItemClick(null, position, position);
		// Consumes the started intent, so a later call will not return it again.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The URL the screen's web fragment loaded. */
	private static String webUrl(Activity activity, int frame) {
		// Runs queued work so the fragment's WebView is attached and has loaded its page before
		// the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The first child of the frame is the WebView that the fragment adds.
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void showsVerifyCodeFromServerAndTapCopiesIt() throws Exception {
		SettingActivity_ activity = openLoaded();
		TextView code = (TextView) activity.findViewById(R.id.setting_code);
		assertTrue(((TextView) activity.findViewById(R.id.setting_version)).getText().toString().startsWith("版本 "));
		// Tapping the code copies it to the clipboard and shows a dialog that explains it.
		code.performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Res.getString(R.string.setting_code_dialog_content), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void shareAppRowOffersShareTextAndLink() throws Exception {
		Intent chooser = row(openLoaded(), 0);
		// The share row wraps a send intent in a chooser, so the send intent is read from the
		// chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The expected text comes from the server's user info, so the check relies on no fixed
		// strings.
		ShareInfo app = Server.requestUserInfo().shareInfo;
		assertTrue(text, text.contains(app.content) && text.contains(app.shareUrl));
	}

	@Test
	public void suggestionRowOpensServerSuggestionPage() throws Exception {
		Intent next = row(openLoaded(), 1);
		assertEquals(SuggestActivity.class.getName(), next.getComponent().getClassName());
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, next).setup().get();
		assertEquals(Res.getString(R.string.suggest_title), suggest.getSupportActionBar().getTitle());
		// server() also returns the base address that the page paths are joined to.
		assertEquals(server() + "/suggest", webUrl(suggest, R.id.web_FrameLayout));
	}

	@Test
	public void contactRowOpensScreenThatMailsSupport() throws Exception {
		Intent next = row(openLoaded(), 2);
		assertEquals(ContactActivity_.class.getName(), next.getComponent().getClassName());
		ContactActivity_ contact = Robolectric.buildActivity(ContactActivity_.class, next).setup().get();
		// The contact screen's title is the third entry of the settings array, the same label as
		// the row that was tapped.
		assertEquals(Res.getStringArray(R.array.setting_array)[2], contact.getSupportActionBar().getTitle());
		contact.findViewById(R.id.act_contact_call).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail button sends plain text addressed to a single support address.
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void mapScreenShowsServerMapPage() {
		// The map screen needs no extras and loads the server's map page straight away.
		MapActivity_ map = Robolectric.buildActivity(MapActivity_.class).setup().get();
		assertEquals(Res.getString(R.string.topic_action_map_title), map.getSupportActionBar().getTitle());
		assertEquals(server() + "/map", webUrl(map, R.id.map_contents));
	}
}
