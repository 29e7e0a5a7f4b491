/*
 * A FrameLayout that inflates view_face_wall into itself and fills two of its ImageViews from
 * image paths through ImageLoaderUtils. setShapImage loads into the shap view and shows the
 * progressBar view while loading; setBackgroundImage loads into the background view with no
 * progress feedback. The layout must contain the ids shap, progressBar and background.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.jalralor.lib.ui.utils.ImageLoaderUtils;
import com.jalralor.quanmi.R;

public class FaceWallImageView extends FrameLayout {

    private String mFilePath;

    public FaceWallImageView(Context context) {
        super(context);
        initView(context);
    }

    public FaceWallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout's views directly to this FrameLayout, so findViewById on this view
        // reaches them.
        inflate(context, R.layout.view_face_wall, this);
    }

    public void setShapImage(String path) {
        final ImageView shap = (ImageView) findViewById(R.id.shap);
        // The progress bar is hidden on failure and cancellation as well as on completion, so any
        // ending of the load hides it.
        ImageLoaderUtils.displayImage(path, shap, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                findViewById(R.id.progressBar).setVisibility(VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                findViewById(R.id.progressBar).setVisibility(GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                findViewById(R.id.progressBar).setVisibility(GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                findViewById(R.id.progressBar).setVisibility(GONE);
            }
        });
    }

    public void setBackgroundImage(String path) {
        ImageView background = (ImageView) findViewById(R.id.background);
        ImageLoaderUtils.displayImage(path, background);
    }
}
