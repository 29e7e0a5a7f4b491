package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UmengUpdateAgent of the Umeng update SDK: no update server is configured for this
 * build, so the check only says so in the log.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update server configured, update check skipped for "
                + context.getPackageName());
    }
}
