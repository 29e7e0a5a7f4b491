/*
 * No-op DialogListener, so callers override only the click they need.
 */
package com.jalralor.lib.ui.fragment;

public class SimpleDialogListener implements DialogListener {
  @Override
  public void onPositiveClick() {
  }

  @Override
  public void onNegativeClick() {
  }
}
