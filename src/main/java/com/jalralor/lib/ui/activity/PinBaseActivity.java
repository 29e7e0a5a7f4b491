package com.jalralor.lib.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.jalralor.lib.log.Logger;
import com.jalralor.quanmi.entity.AppShareInfo;
import com.jalralor.quanmi.entity.ShareInfo;

/**
 * Base activity: mContext, one loading dialog that background threads can show and close, and
 * text sharing.
 */
public class PinBaseActivity extends AppCompatActivity {
  private static final String WX_PACKAGE = "com.tencent.mm";

  /**
   * The activity itself, set in onCreate; field initialisers of subclasses still read null.
   */
  protected FragmentActivity mContext;

  private ProgressDialog mLoadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
  }

  /**
   * Callable from any thread; the dialog is shown on the UI thread unless it already is.
   */
  public void showLoadingDialog() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mLoadingDialog == null) {
          mLoadingDialog = new ProgressDialog(PinBaseActivity.this);
        }
        if (!mLoadingDialog.isShowing()) {
          mLoadingDialog.show();
        }
      }
    });
  }

  public void closeLoadingDialog() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
          mLoadingDialog.dismiss();
        }
      }
    });
  }

  /**
   * Offers the app's share text and link to every app that takes plain text.
   */
  public void shareToAll(AppShareInfo info) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
    intent.putExtra(Intent.EXTRA_TEXT, info.content + " " + info.shareUrl);
    startActivity(Intent.createChooser(intent, info.title));
  }

  /**
   * Sends the topic's title, content and link to WeChat as plain text.
   */
  public void shareToWX(ShareInfo info) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.setPackage(WX_PACKAGE);
    intent.putExtra(Intent.EXTRA_TEXT, info.title + "\n" + info.content + "\n" + info.shareUrl);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.e("WeChat not installed", e);
    }
  }
}
