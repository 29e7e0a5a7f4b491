/*
 * Shows face-wall images in a horizontal list where only one item can be checked, and marks the
 * checked cell with a selection overlay. Clicks pass the position to an optional OnHItemClick
 * callback and then redraw, so the mark moves to the tapped cell. The first addImageInfo call
 * creates mHListView, mAdapter and mImageInfos. Most other methods dereference these fields, so
 * addImageInfo must run first.
 */
package com.jalralor.quanmi.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.lib.ui.utils.ImageLoaderUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.FaceWallInfo;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class HorizontalHListItem extends ListItem {

    private HListView mHListView;
    private HAdapter mAdapter;
    private OnHItemClick mOnHItemClick;
    private List<FaceWallInfo.ImageInfo> mImageInfos;

    public interface OnHItemClick {
        void onItemClick(int position);
    }

    public HorizontalHListItem() {
        super(R.layout.widget_h_list_item);
    }

    /**
     * The first list is used as-is, not copied: it backs the adapter, so later calls append to it
     * and getItemById and setItemCheckedById search every batch.
     */
    public void addImageInfo(List<FaceWallInfo.ImageInfo> imageInfos) {
        if (mAdapter == null) {
            mImageInfos = imageInfos;
            mAdapter = new HAdapter(imageInfos);
            mHListView = (HListView) findViewById(R.id.listview);
            // Single choice makes the list keep one checked position, which getView reads to
            // decide whether to show the overlay.
            mHListView.setChoiceMode(HListView.CHOICE_MODE_SINGLE);
            mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (mOnHItemClick != null) {
                        mOnHItemClick.onItemClick(position);
                    }
                    // Redraws so each visible cell reads isItemChecked again and the overlay
                    // follows the new choice.
                    mAdapter.notifyDataSetChanged();
                }
            });

            mHListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(imageInfos);
        }
    }

    /**
     * Linear search that returns the first item with a matching id, or null when none matches.
     */
    public FaceWallInfo.ImageInfo getItemById(long id) {
        FaceWallInfo.ImageInfo reImageInfo = null;
        for (FaceWallInfo.ImageInfo imageInfo : mImageInfos) {
            if (imageInfo.id == id) {
                reImageInfo = imageInfo;
                break;
            }
        }
        return reImageInfo;
    }

    /**
     * Checks the first item with a matching id; an unknown id leaves the current choice unchanged.
     */
    public void setItemCheckedById(long id) {
        for (int i = 0; i < mImageInfos.size(); i++) {
            FaceWallInfo.ImageInfo imageInfo = mImageInfos.get(i);
            if (imageInfo.id == id) {
                setItemChecked(i);
                break;
            }
        }

    }

    public void setOnItemClickListener(OnHItemClick onItemClickListener) {
        mOnHItemClick = onItemClickListener;
    }

    public FaceWallInfo.ImageInfo getItem(int position) {
        return mAdapter != null ? mAdapter.getItem(position) : null;
    }

    public void setItemChecked(int position) {
        mHListView.setItemChecked(position, true);
        mAdapter.notifyDataSetChanged();
    }

    public int getItemCheckedPosition() {
        return mHListView.getCheckedItemPosition();
    }

    /**
     * Expects an item to be checked; returns the id of the adapter item at the checked position.
     */
    public long getItemCheckedId() {
        return mAdapter.getItem(getItemCheckedPosition()).id;
    }

    public class HAdapter extends PinBaseAdapter<FaceWallInfo.ImageInfo> {

        public HAdapter(List<FaceWallInfo.ImageInfo> itemList) {
            super(R.layout.item_image, itemList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_h_image, null);
            }

            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.item_h_image);
            ImageView selectImage = (ImageView) convertView.findViewById(R.id.item_select_image);
            // The overlay follows the list's checked state and is set both ways, because recycled
            // cells may still show it from an earlier item.
            if (mHListView.isItemChecked(position)) {
                selectImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.GONE);
            }

            ImageLoaderUtils.displayImage(getItem(position).icon, imageIcon);

            return convertView;
        }
    }
}
