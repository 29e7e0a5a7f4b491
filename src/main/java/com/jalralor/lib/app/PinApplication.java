/*
 * Holds the single application instance for static access and reads a DEBUG flag from the manifest
 * meta-data, which gates all logging through Logger. It also offers helpers for UI-thread dispatch
 * and for reading channel and version strings from the package. onCreate must run before getApp
 * returns non-null or isDebug can return true.
 */
package com.jalralor.lib.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalralor.lib.log.Logger;

import org.androidannotations.annotations.EApplication;

@EApplication
public class PinApplication extends Application {

	/**
	 * Set only in onCreate, so it is null before that.
	 */
	private static PinApplication sInstance;
	private static boolean sIsDebug = false;
	/**
	 * Captured when the object is built, which the platform does on the main thread; runOnUiThread
	 * compares against it.
	 */
	private Thread mUiThread = Thread.currentThread();
	/**
	 * Bound to the Looper of the constructing thread, the same thread held in mUiThread.
	 */
	final Handler mHandler = new Handler();
	
	public static PinApplication getApp() {
		return sInstance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		try {
			// Reads the DEBUG meta-data boolean; when the key or the whole meta-data is absent,
			// logging stays off.
			sIsDebug = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getBoolean("DEBUG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logged after the flag is read, so this line appears only when DEBUG is true.
		Logger.d("\n\n ----------------------------- " + this.getPackageName() + " started. ------");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.d("\n\n ----------------------------- " + this.getPackageName() + " terminated. ------");
	}
	
	public static boolean isDebug() {
		return sIsDebug;
	}
	
	/**
	 * Runs the action at once on the main thread; from any other thread it is queued, so its
	 * effects are not visible when this returns.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}

	public String getChannelName() {
		String s = "Unknown";
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// "Unknown" survives only if a lookup throws; meta-data without a UMENG_CHANNEL key
			// makes getString return null.
			s = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
		}
		return s;
	}

	public String getVersionName() {
		String s = "0.0.0";
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			s = pinfo.versionName;
		} catch (Exception e) {
		}
		return s;
	}
}
