/*
 * Gives a pager a fixed three pages, each a GuideFragment built from its position, 0 to 2;
 * FragmentPagerAdapter calls getItem only for a position whose fragment it has not kept.
 */
package com.jalralor.lib.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralor.quanmi.fragment.GuideFragment;

/**
 * The three guide pages.
 */
public class GuideAdapter extends FragmentPagerAdapter {
  private static final int PAGE_COUNT = 3;

  public GuideAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    return GuideFragment.newInstance(position);
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }
}
