package com.jalralor.quanmi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.quanmi.stub.QuanMiServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/** Test helpers: the server stand-in on loopback, waiting for background work, the last toast. */
public final class TestSupport {

	/** Starts the server stand-in once per JVM and points the app at it (before Server loads). */
	public static String server() {
		if (System.getProperty("quanmi.server") == null) {
			try {
				System.setProperty("quanmi.server", QuanMiServer.start());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty("quanmi.server");
	}

	/** Runs the main looper until the condition holds (background threads post back to it); 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** The text of the latest toast (ToastUtils' view or a plain one), or null. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.ToastTextView);
		return text != null ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
