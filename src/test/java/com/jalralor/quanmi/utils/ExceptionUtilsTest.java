/*
 * Checks, under Robolectric, the toast that ExceptionUtils.handleException shows for each kind of
 * exception. A ServerException shows its own text with the failure icon. A DataException and an
 * IOException each show a fixed resource text. An IllegalStateException shows no toast.
 */
package com.jalralor.quanmi.utils;

import static com.jalralor.quanmi.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.jalralor.lib.network.exception.DataException;
import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.quanmi.R;

import java.io.IOException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExceptionUtilsTest {

	private static String toastFor(Exception e) {
		ExceptionUtils.handleException(e);
		// Running the main looper's pending tasks lets a toast posted to the main thread appear
		// before lastToast reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return lastToast();
	}

	@Test
	public void serverErrorsShowTheirTextDataAndNetworkErrorsTheirMessages() {
		assertEquals("不能删除别人的话题", toastFor(new ServerException(403, "不能删除别人的话题")));
		ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastImageView);
		assertEquals(R.drawable.ic_toast_failure, shadowOf(icon.getDrawable()).getCreatedFromResId());
		String data = RuntimeEnvironment.getApplication().getString(R.string.toast_data_error);
		assertEquals(data, toastFor(new DataException(new JSONException("bad"))));
		String network = RuntimeEnvironment.getApplication().getString(R.string.toast_network_error);
		assertEquals(network, toastFor(new IOException("reset")));
		// The assertion below counts three toasts from four calls, so this exception added none.
		toastFor(new IllegalStateException("not an I/O failure"));
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
