package com.jalralor.lib.log;

import android.util.Log;

/** 
 * Pin logcat记录器: writes each message to android.util.Log
 */

public class PinLogCat implements PinLogInterface {

	@Override
	public void error(String tag, String message, Throwable err) {
		Log.e(tag, message, err);
	}

	@Override
	public void info(String tag, String message) {
		Log.i(tag, message);
	}

	@Override
	public void debug(String tag, String message) {
		Log.d(tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		Log.w(tag, message);
	}

	/**
	 * Logcat needs no file, so there is nothing to open or close.
	 */
	@Override
	public void open(String filepath) {
	}

	@Override
	public void close() {
	}
}
