package com.jalralor.quanmi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.adapter.PlazaCategoryFragmentAdapter;
import com.jalralor.quanmi.event.PlazaFilterUpdateEvent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The plaza tab: a pager of the plaza categories with their titles as tabs. Selecting a page posts
 * its position as a PlazaFilterUpdateEvent, which makes that category's list load; the first
 * page's list (popularity) posts one itself when it first shows.
 */
@EFragment(R.layout.fragment_plaza)
public class PlazaFragment extends Fragment {

    @ViewById(R.id.plaza_ViewPager)
    ViewPager mViewPager;

    @AfterViews
    protected void init() {
        mViewPager.setAdapter(new PlazaCategoryFragmentAdapter(this));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new PlazaFilterUpdateEvent(position));
            }
        });
    }
}
