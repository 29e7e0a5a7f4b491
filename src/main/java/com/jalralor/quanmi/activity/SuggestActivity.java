/*
 * Screen for sending suggestions that hosts a SuggestFragment in the web layout's frame, set up
 * directly in onCreate.
 */
package com.jalralor.quanmi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.fragment.SuggestFragment;

public class SuggestActivity extends PinBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the transaction so that R.id.web_FrameLayout exists
		// as the target container.
		setContentView(R.layout.act_web);
		getSupportActionBar().setTitle(R.string.suggest_title);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment webViewFragment = new SuggestFragment();
		ft.replace(R.id.web_FrameLayout, webViewFragment);
		ft.commit();
	}

}
