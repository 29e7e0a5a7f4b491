/*
 * Callback pair for a dialog's positive and negative button clicks.
 */
package com.jalralor.lib.ui.fragment;

import java.util.EventListener;

public interface DialogListener extends EventListener {
  void onPositiveClick();

  void onNegativeClick();
}
