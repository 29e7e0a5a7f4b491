/*
 * Splash screen that, 2500 ms after its layout is set up, opens the main screen if the guideShown
 * preference is true and the guide otherwise, then finishes itself so Back does not return here.
 */
package com.jalralor.quanmi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.pref.LocalInfoPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.act_welcome)
public class WelcomeActivity extends Activity {

    @Pref
    LocalInfoPref_ mPref;

    @AfterViews
    protected void showNextActivityDelayed() {
        // Created on the main thread, this Handler runs the delayed task on the main looper, where
        // starting activities is allowed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user left the splash with Back: nothing opens.
                if (isFinishing()) {
                    return;
                }
                if (mPref.guideShown().get()) {
                    startActivity(new Intent(WelcomeActivity.this,
                            MainActivity_.class));
                } else {
                    startActivity(new Intent(WelcomeActivity.this,
                            GuideActivity_.class));
                }
                finish();
            }
        }, 2500);
    }

    /** The generated subclass implements HasViews, whose findViewById is not generic. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
