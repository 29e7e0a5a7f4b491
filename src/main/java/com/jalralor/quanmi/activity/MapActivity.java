/*
 * Screen that shows a MapFragment under the map title.
 */
package com.jalralor.quanmi.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.fragment.MapFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_map)
public class MapActivity extends PinBaseActivity {

	@AfterViews
	void init() {
		getSupportActionBar().setTitle(R.string.topic_action_map_title);
		// Replacing, rather than adding, the fragment in R.id.map_contents keeps only one map
		// fragment in that container.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment webViewFragment = new MapFragment();
		ft.replace(R.id.map_contents, webViewFragment);
		ft.commit();
	}
}
