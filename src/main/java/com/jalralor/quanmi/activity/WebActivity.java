/*
 * Shows a shared page in a web view fragment and offers either a "create too" action or a share
 * action, depending on where the screen was opened from. AndroidAnnotations fills the four fields
 * from the launching intent's extras, so callers put KEY_SHARE_INFO, KEY_FROM_TYPE, KEY_TOPIC_TYPE
 * and KEY_SUBJECT_ID before starting it. onCreate sets the title and mounts the fragment from the
 * share info. The menu built from mFromType then sends clicks either to a creation screen, chosen
 * by mTopicType and given mSubjectId, or to shareToWX.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.fragment.WebViewFragment;
import com.jalralor.quanmi.fragment.WebViewFragment_;
import com.jalralor.quanmi.utils.TopicUtils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.act_web)
public class WebActivity extends PinBaseActivity {

    /**
     * The value under this key picks the menu: PLAZA_FROM_TYPE gives the create-too menu,
     * TOPIC_FROM_TYPE gives the share menu, and any other value adds no menu of its own.
     */
    public static final String KEY_FROM_TYPE = "key_from_type";
    public static final int PLAZA_FROM_TYPE = 1;
    public static final int TOPIC_FROM_TYPE = 2;

    public static final String KEY_SHARE_INFO = "key_share_info";
    public static final String KEY_TOPIC_TYPE = "key_topic_type";
    public static final String KEY_SUBJECT_ID = "key_subject_id";

    @Extra(KEY_SHARE_INFO)
    ShareInfo mShareInfo;

    @Extra(KEY_TOPIC_TYPE)
    int mTopicType;

    @Extra(KEY_FROM_TYPE)
    int mFromType;

    @Extra(KEY_SUBJECT_ID)
    long mSubjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mShareInfo is read without a check, so the launching intent must carry it; its title
        // heads the action bar and its shareUrl is handed to the fragment.
        getSupportActionBar().setTitle(mShareInfo.title);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        WebViewFragment webViewFragment = new WebViewFragment_();
        Bundle args = new Bundle();
        args.putString("key_url", mShareInfo.shareUrl);
        webViewFragment.setArguments(args);
        ft.replace(R.id.web_FrameLayout, webViewFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mFromType == PLAZA_FROM_TYPE) {
            getMenuInflater().inflate(R.menu.create_too, menu);
        } else if (mFromType == TOPIC_FROM_TYPE) {
            getMenuInflater().inflate(R.menu.share, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // An item with an action view delivers taps to that view rather than to
                // onOptionsItemSelected, so the share click is wired here; the actionp_share
                // branch there covers an item shown without its action view.
                if (menuItem.getItemId() == R.id.actionp_share) {
                    View shareActionView = MenuItemCompat.getActionView(menuItem);
                    if (shareActionView != null) {
                        shareActionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareToWX(mShareInfo);
                            }
                        });
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent = new Intent();
        if (item.getItemId() == R.id.action_submit_too) {
            // Topic type codes 1, 2, 4, 5 and 6 open the idea, photo, ballot, action and show
            // creation screens; they are the same codes HostAdapter uses to pick its icons.
            switch (mTopicType) {
                case TopicUtils.BALLOT_TOPIC:
                    intent.setClass(mContext,
                            CreateBallotActivity_.class);
                    break;
                case TopicUtils.IDEA_TOPIC:
                    intent.setClass(mContext, CreateIdeaActivity_.class);
                    break;
                case TopicUtils.ACTION_TOPIC:
                    intent.setClass(mContext, CreateActionActivity_.class);
                    break;
                case TopicUtils.SHOW_TOPIC:
                    intent.setClass(mContext, CreateShowActivity_.class);
                    break;
                case TopicUtils.PHOTO_TOPIC:
                    intent.setClass(mContext, CreatePhotoActivity_.class);
                    break;
                default:
                    // Another type has no creation screen, so nothing is started.
                    return handled;
            }
            // The topic type and subject id are forwarded under the same keys this activity reads,
            // so the creation screen receives them unchanged.
            intent.putExtra(KEY_TOPIC_TYPE, mTopicType);
            intent.putExtra(KEY_SUBJECT_ID, mSubjectId);
            startActivity(intent);
        } else if (item.getItemId() == R.id.actionp_share) {
            shareToWX(mShareInfo);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
