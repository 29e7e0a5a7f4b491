/*
 * Pages the plaza's categories inside a parent fragment. Titles and the page count come from the
 * plaza_category_array resource, and getItem maps position 0 to popularity, 1 to choice and every
 * later position to latest.
 */
package com.jalralor.quanmi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.fragment.PlazaChoiceFragment_;
import com.jalralor.quanmi.fragment.PlazaLatestFragment_;
import com.jalralor.quanmi.fragment.PlazaPopularityFragment_;

public class PlazaCategoryFragmentAdapter extends FragmentPagerAdapter {
    String[] mTitles;

    public PlazaCategoryFragmentAdapter(Fragment parentFragment) {
        // Pages nested in a fragment must be held by that fragment's child FragmentManager, so the
        // constructor takes the host fragment rather than a manager.
        super(parentFragment.getChildFragmentManager());
        mTitles = Res.getStringArray(R.array.plaza_category_array);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        if (i == 0) {
            fragment = new PlazaPopularityFragment_();
        } else if (i == 1) {
            fragment = new PlazaChoiceFragment_();
        } else {
            fragment = new PlazaLatestFragment_();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
