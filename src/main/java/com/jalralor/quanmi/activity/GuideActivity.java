/*
 * Guide screen that shows pages supplied by GuideAdapter in a horizontal pager with a circle
 * indicator.
 */
package com.jalralor.quanmi.activity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;

import com.jalralor.lib.ui.adapter.GuideAdapter;
import com.jalralor.quanmi.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_guide)
public class GuideActivity extends FragmentActivity {

	@ViewById(R.id.guide_ViewPager)
	public DirectionalViewPager mViewPager;

	@ViewById(R.id.indicator)
	CirclePageIndicator mCirclePageIndicator;

	@AfterViews
	void init() {
		// The adapter uses the support fragment manager, which is why this extends
		// FragmentActivity.
		GuideAdapter adapter = new GuideAdapter(this.getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setOrientation(DirectionalViewPager.HORIZONTAL);
		// The indicator is attached after the adapter is set, so it reads the page count of the
		// filled pager.
		mCirclePageIndicator.setViewPager(mViewPager);
	}

	/** The generated subclass implements HasViews, whose findViewById is not generic. */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
