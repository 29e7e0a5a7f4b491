package com.jalralor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Id of this installation: a random UUID made on first use and kept in SharedPreferences.
 */
public class PinUUID {

	private static final String PREF_NAME = "pin_uuid";
	private static final String KEY_UUID = "uuid";

	public static synchronized String get(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uuid = pref.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
