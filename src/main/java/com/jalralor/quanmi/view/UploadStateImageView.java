/*
 * Overlays upload state on an image: a progress bar while the path is pending or uploading, and a
 * tappable failure mark that schedules the upload again. setLocalFilePath reads the state from
 * UploadManager once. After that the view follows UploadStatusChangedEvent posts, but only while
 * it is attached to a window, since it registers on attach and unregisters on detach. Changes
 * posted while it is detached are missed until setLocalFilePath is called again.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.event.UploadStatusChangedEvent;
import com.jalralor.quanmi.manager.UploadManager;

import de.greenrobot.event.EventBus;

public class UploadStateImageView extends FrameLayout {

    /**
     * The path this view reports on; events for any other path are ignored.
     */
    private String mFilePath;

    public UploadStateImageView(Context context) {
        super(context);
        initView(context);
    }

    public UploadStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_upload_state_image, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // EventBus rejects registering the same subscriber twice, so the check keeps repeated
        // attaches from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The scheduled check comes first, so a path that is both scheduled and uploading gets
     * PENDING. A path in neither state gets INIT, which shows no overlay. new String throws
     * NullPointerException for a null path.
     */
    public void setLocalFilePath(String filePath) {
        mFilePath = new String(filePath);
        if (UploadManager.isScheduled(filePath)) {
            setStatus(UploadManager.Status.PENDING);
        } else if (UploadManager.isUploading(filePath)) {
            setStatus(UploadManager.Status.UPLOADING);
        } else {
            setStatus(UploadManager.Status.INIT);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted status change. isValidFor decides
     * whether the event concerns this view's path.
     */
    public void onEventMainThread(UploadStatusChangedEvent event) {
        if (event.isValidFor(mFilePath)) {
            setStatus(event.getStatus());
        }
    }

    public void setImageResource(int imageResource) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageResource(imageResource);
        }
    }

    /**
     * Looked up by id on each call; returns null when the inflated layout has no such view.
     */
    public ImageView getImageView() {
        return (ImageView) findViewById(R.id.image);
    }

    /**
     * Hides both overlays, then shows at most one: the failure mark for FAILED, or the progress
     * bar for PENDING or UPLOADING. Returns early if either overlay is missing, or if no path is
     * set, so an empty cell shows only its image.
     */
    public void setStatus(final int status) {
        ImageView failedView = (ImageView) findViewById(R.id.failed_mark);
        ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);

        if (failedView == null || progressView == null) return;

        failedView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(mFilePath)) return;

        switch (status) {
            case UploadManager.Status.FAILED:
                // failed: tap the mark to retry
                failedView.setVisibility(View.VISIBLE);
                // Reads mFilePath when tapped, so it schedules whichever path the view holds at
                // that moment.
                failedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UploadManager.scheduleUpload(mFilePath);
                    }
                });
                break;
            case UploadManager.Status.PENDING:
            case UploadManager.Status.UPLOADING:
                // Scheduled and uploading both show progress; any other status shows nothing.
                progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

}
