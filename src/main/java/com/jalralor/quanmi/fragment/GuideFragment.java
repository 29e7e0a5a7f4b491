/*
 * Shows one of three guide pages, chosen by the page index that newInstance stores in the
 * arguments. Only the last page shows the arrow button. Tapping that button records the guide as
 * seen and moves on to the main screen. The generated subclass injects the views and the
 * preference, then runs init once the layout is bound.
 */
package com.jalralor.quanmi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.MainActivity_;
import com.jalralor.quanmi.pref.LocalInfoPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * A simple single fragment for guide pages
 * 
 */
@EFragment(R.layout.item_guide)
public class GuideFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the page index that init reads back.
     */
    private static final String KEY_PAGE = "key_page";
    @Pref
    LocalInfoPref_ mPref;

    @ViewById(R.id.item_guide_content)
    ImageView mItemGuideContent;
    @ViewById(R.id.item_guide_tip)
    ImageView mItemGuideTip;
    @ViewById(R.id.item_guide_arrow)
    Button mItemGuideArrow;
    @ViewById(R.id.root)
    RelativeLayout mItemGuideBg;

    public static GuideFragment newInstance(int page) {
        // Creates the generated GuideFragment_ so the annotated views and preference are injected;
        // constructing GuideFragment directly would leave them null.
        GuideFragment fragment =  new GuideFragment_();
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    protected void init() {
        // Pages 0 and 1 hide the arrow and page 2 shows it; any other index matches no case and
        // keeps the layout's default images and arrow state.
        switch (getArguments().getInt(KEY_PAGE)) {
        case 0:
            mItemGuideTip.setImageResource(R.drawable.page1_1);
            mItemGuideContent.setImageResource(R.drawable.page1_2);
            mItemGuideArrow.setVisibility(View.GONE);
            break;
        case 1:
            mItemGuideArrow.setVisibility(View.GONE);
            mItemGuideContent.setImageResource(R.drawable.page2_2);
            mItemGuideTip.setImageResource(R.drawable.page2_1);
            break;
        case 2:
            mItemGuideArrow.setVisibility(View.VISIBLE);
            mItemGuideContent.setImageResource(R.drawable.page3_2);
            mItemGuideTip.setImageResource(R.drawable.page3_1);
            break;
        }
    }

    @Click(R.id.item_guide_arrow)
    protected void onFinishClicked() {
        // Saves guideShown as true, starts the main screen, then finishes the hosting activity so
        // Back does not return to the guide.
        mPref.guideShown().put(true);
        startActivity(new Intent(getActivity(), MainActivity_.class));
        getActivity().finish();
    }
}
