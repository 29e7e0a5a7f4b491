/*
 * Each call asks PinApplication.getApp for the application and reads its Resources, so values
 * follow the application's configuration, not an activity's.
 */
package com.jalralor.lib.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.jalralor.lib.app.PinApplication;

/**
 * Static access to the application's resources, so callers need no Context.
 */
public class Res {

	public static Resources get() {
		return PinApplication.getApp().getResources();
	}

	public static String getString(int id) {
		return get().getString(id);
	}

	public static String getString(int id, Object... formatArgs) {
		return get().getString(id, formatArgs);
	}

	public static String[] getStringArray(int id) {
		return get().getStringArray(id);
	}

	public static int getDimenPixelSize(int id) {
		return get().getDimensionPixelSize(id);
	}

	/**
	 * The one-argument getDrawable applies no theme, so theme attributes in the drawable stay
	 * unresolved.
	 */
	public static Drawable getDrawable(int id) {
		return get().getDrawable(id);
	}
}
