/*
 * Each helper reads the view's current layout params, changes one field and sets them back;
 * setLayoutParams makes the view lay itself out again with the new value.
 */
package com.jalralor.lib.ui.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes a view's size or margins (in pixels) through its layout params, which must already be
 * set (margins need ViewGroup.MarginLayoutParams).
 */
public class ViewUtils {

  public static void setHeight(View view, int height) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // The MATCH_PARENT and WRAP_CONTENT constants work here as well as pixel sizes.
    params.height = height;
    view.setLayoutParams(params);
  }

  public static void setLeftMargin(View view, int margin) {
    // A ClassCastException comes up if the params carry no margins, as plain
    // ViewGroup.LayoutParams do.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    params.leftMargin = margin;
    view.setLayoutParams(params);
  }

  public static void setRightMargin(View view, int margin) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    params.rightMargin = margin;
    view.setLayoutParams(params);
  }

  public static void setTopMargin(View view, int margin) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    params.topMargin = margin;
    view.setLayoutParams(params);
  }
}
