/*
 * Shows photos queued for upload in a horizontal list, followed by a footer cell that posts a
 * ShowSelectPhotoEvent when tapped. Adding paths appends them to the adapter and schedules each
 * one with UploadManager. The close button on a photo cell removes that cell and stops the path's
 * upload. Each cell's UploadStateImageView reads the path's current state from UploadManager, then
 * follows status events by itself.
 */
package com.jalralor.quanmi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.lib.ui.utils.ImageLoaderUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.event.ShowSelectPhotoEvent;
import com.jalralor.quanmi.manager.UploadManager;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an horizontal listview containing all uploading photos.
 */
public class UploadPhotoView extends HListView {

    private PhotoAdapter mAdapter;
    private Context mContext;

    public UploadPhotoView(Context context) {
        super(context);
        init(context);
    }

    public UploadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer sits after all adapter items, so its position equals the adapter
                // count. For example, with three photos, positions 0 to 2 are photos and position
                // 3 is the add cell, the only position that does anything here.
                if (position == mAdapter.getCount()) {
                    EventBus.getDefault().post(new ShowSelectPhotoEvent());
                }
            }
        });
        // add footer view(the add button)
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.item_image, null);
        addFooterView(footer);
        setFooterDividersEnabled(true);

        mAdapter = new PhotoAdapter(new ArrayList<String>());
        setAdapter(mAdapter);
        setSelector(R.drawable.list_selector_transparent);
        // Runs on every construction, before any path can be added through this view.
        UploadManager.clearUploadMap();
    }

    /**
     * Wraps the path in a one-element list so both overloads share the same adapter and scheduling
     * steps.
     */
    public void add(String filePath) {
        List<String> filePaths = new ArrayList<>();
        filePaths.add(filePath);
        add(filePaths);
    }

    /**
     * Appends the paths to the adapter, then schedules each one in list order. Duplicates are not
     * filtered, so a path added twice shows up twice and is scheduled twice. mAdapter is already
     * set by init, so the first branch does not run after construction.
     */
    public void add(List<String> filePaths) {
        if (mAdapter == null) {
            mAdapter = new PhotoAdapter(filePaths);
        } else {
            mAdapter.addAll(filePaths);
        }

        for (String path : filePaths) {
            UploadManager.scheduleUpload(path);
        }
    }

    private class PhotoAdapter extends PinBaseAdapter<String> {

        public PhotoAdapter(List<String> itemList) {
            super(R.layout.item_image, itemList);
        }

        /**
         * Binds one cell. It passes the path to the state view first, so the progress or failure
         * overlay matches UploadManager. An empty or null path gets the upload drawable and no
         * close button, so that cell cannot be removed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled cell is reused as it is, so every part below is set again on each
                // bind.
                convertView = mLayoutInflater.inflate(R.layout.item_image, null);
            }
            final String filePath = getItem(position);

            UploadStateImageView stateImageView = (UploadStateImageView) convertView.findViewById(R.id.item_image_image);
            stateImageView.setLocalFilePath(filePath);

            Button closeButton = (Button) convertView.findViewById(R.id.item_image_close);
            if (TextUtils.isEmpty(filePath)) {
                closeButton.setVisibility(View.GONE);
                stateImageView.setImageResource(R.drawable.btn_upload_image);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                // Each bind replaces the listener, so it removes this bind's position and stops
                // the upload of the path it held.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAdapter.remove(position);
                        UploadManager.stopUploading(filePath);
                    }
                });
                ImageLoaderUtils.displayImage(filePath,
                        stateImageView.getImageView());
            }
            return convertView;
        }

    }

}
