/*
 * Shows centered short toasts built from one custom layout with an icon and a text, plus success
 * and failure shortcuts. The layout is inflated once on first use and reused by every toast, with
 * its text and icon rewritten each time one is shown.
 */
package com.jalralor.lib.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.quanmi.R;

public class ToastUtils {
  /**
   * Created lazily by getToastView, never released, and shared by all toasts.
   */
  private static View sToastView = null;

  private static View getToastView() {
    if (sToastView == null) {
      LayoutInflater inflater = (LayoutInflater) PinApplication.getApp()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      sToastView = inflater.inflate(R.layout.view_common_toast, null);
    }

    return sToastView;
  }

  private static TextView getTextView() {
    return (TextView) getToastView().findViewById(R.id.ToastTextView);
  }

  private static ImageView getImageView() {
    return (ImageView) getToastView().findViewById(R.id.ToastImageView);
  }

  // Toast.LENGTH_SHORT
  public static void showToast(final int icon, final CharSequence msg) {
    // All toast work, including rewriting the shared view, happens inside the Runnable passed to
    // runOnUiThread.
    PinApplication.getApp().runOnUiThread(new Runnable() {
      public void run() {
        Toast toast = new Toast(PinApplication.getApp());
        toast.setView(getToastView());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Text and icon are set just before show because the view still holds the values of the
        // previous toast.
        getTextView().setText(msg);
        getImageView().setImageResource(icon);

        toast.show();
      }
    });
  }

  public static void showToast(final int icon, final int msg) {
    // Resolves the string resource first; an unknown id throws Resources.NotFoundException.
    showToast(icon, PinApplication.getApp().getResources().getString(msg));
  }

  public static void showSuccessToast(int msg) {
    showToast(R.drawable.ic_toast_success, msg);
  }

  public static void showSuccessToast(CharSequence msg) {
    showToast(R.drawable.ic_toast_success, msg);
  }

  public static void showFailureToast(int msg) {
    showToast(R.drawable.ic_toast_failure, msg);
  }

  public static void showFailureToast(CharSequence msg) {
    showToast(R.drawable.ic_toast_failure, msg);
  }

  /**
   * Uses the stock toast layout; concatenating with an empty string turns a null msg into the text
   * "null" instead of failing.
   */
  public static void showTestToast(Object msg) {
    Toast.makeText(PinApplication.getApp(), msg + "",
        Toast.LENGTH_SHORT).show();
  }
}
