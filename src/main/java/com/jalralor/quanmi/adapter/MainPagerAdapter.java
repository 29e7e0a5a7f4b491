/*
 * Supplies the main screen's three pager tabs: position 0 is the plaza, 1 is the topic list and
 * any other position is the host list, with titles picked in the same order. FragmentPagerAdapter
 * only calls getItem when no fragment is stored for a position, so a new instance per call is
 * expected.
 */
package com.jalralor.quanmi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.fragment.HostFragment_;
import com.jalralor.quanmi.fragment.PlazaFragment_;
import com.jalralor.quanmi.fragment.TopicFragment_;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return i == 0 ? new PlazaFragment_() : (i == 1 ? new TopicFragment_()
                : new HostFragment_());
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? Res.getString(R.string.plaza_title)
                : (position == 1 ? Res.getString(R.string.topic_title) : Res
                .getString(R.string.host_title));
    }
}
