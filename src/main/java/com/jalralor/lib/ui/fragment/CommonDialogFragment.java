/*
 * Builds a confirmation AlertDialog whose message is read from the fragment arguments, which the
 * system keeps when it recreates the fragment. Each button calls its matching listener method only
 * when setDialogListener has been called, and the dialog closes after either click.
 */
package com.jalralor.lib.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Confirmation dialog with a message and OK / cancel buttons that call the DialogListener.
 */
public class CommonDialogFragment extends DialogFragment {
  private static final String KEY_MESSAGE = "key_message";

  private DialogListener mListener;

  /**
   * Use this factory, not new alone, so the message lands in the arguments that onCreateDialog
   * reads.
   */
  public static CommonDialogFragment newInstance(String message) {
    CommonDialogFragment fragment = new CommonDialogFragment();
    Bundle args = new Bundle();
    args.putString(KEY_MESSAGE, message);
    fragment.setArguments(args);
    return fragment;
  }

  public void setDialogListener(DialogListener listener) {
    mListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setMessage(getArguments().getString(KEY_MESSAGE))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (mListener != null) {
              mListener.onPositiveClick();
            }
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // A back press or a touch outside the dialog cancels it without calling either
            // listener method.
            if (mListener != null) {
              mListener.onNegativeClick();
            }
          }
        })
        .create();
  }
}
