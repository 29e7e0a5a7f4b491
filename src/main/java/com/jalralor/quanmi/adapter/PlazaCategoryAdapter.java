/*
 * Binds PlazaInfo entries to item_plaza_category rows with a title, a join count, a reply count,
 * content text and an optional thumbnail of the first image. Child views are found once per
 * inflated row and kept in a ViewHolder stored as the row's tag.
 */
package com.jalralor.quanmi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.lib.ui.utils.ImageLoaderUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.PlazaInfo;

import java.util.List;

public class PlazaCategoryAdapter extends PinBaseAdapter<PlazaInfo> {

    private static class ViewHolder {

        private TextView item_plaza_category_title;
        private TextView item_plaza_category_john;
        private TextView item_plaza_category_reply;
        private TextView item_plaza_category_content;
        private ImageView item_plaza_category_image;

    }

    public PlazaCategoryAdapter(List<PlazaInfo> itemList) {
        super(R.layout.item_plaza_category, itemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a null convertView is inflated; any other view is treated as one of these rows that
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.item_plaza_category, null);
            viewHolder = new ViewHolder();
            viewHolder.item_plaza_category_title = (TextView) convertView
                    .findViewById(R.id.item_plaza_category_title);
            viewHolder.item_plaza_category_john = (TextView) convertView
                    .findViewById(R.id.item_plaza_category_john);
            viewHolder.item_plaza_category_reply = (TextView) convertView
                    .findViewById(R.id.item_plaza_category_reply);
            viewHolder.item_plaza_category_content = (TextView) convertView
                    .findViewById(R.id.item_plaza_category_content);
            viewHolder.item_plaza_category_image = (ImageView) convertView
                    .findViewById(R.id.item_plaza_category_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PlazaInfo plazaInfo = getItem(position);
        viewHolder.item_plaza_category_title.setText(plazaInfo.title);
        // The counts go through String.valueOf so they print as numbers instead of being read as
        // resource ids.
        viewHolder.item_plaza_category_john.setText(String.valueOf(plazaInfo.joinCount));
        viewHolder.item_plaza_category_reply.setText(String.valueOf(plazaInfo.replyCount));
        viewHolder.item_plaza_category_content.setText(plazaInfo.content);
        // The thumbnail shows only when images is non-null and non-empty; for example, an entry
        // with two image URLs loads just the first, while null or an empty array hides the view.
        if (plazaInfo.images != null
                && plazaInfo.images.length > 0) {
            viewHolder.item_plaza_category_image.setVisibility(View.VISIBLE);
            // A fixed size suffix is appended to the first URL before
            // ImageLoaderUtils.displayImage loads it into the row's image view.
            ImageLoaderUtils.displayImage(plazaInfo.images[0] + "!m120x120.jpg",
                    viewHolder.item_plaza_category_image);
        } else {
            // Visibility is set in both branches because a recycled row may still be GONE or
            // VISIBLE from the entry it showed before.
            viewHolder.item_plaza_category_image.setVisibility(View.GONE);
        }
        return convertView;
    }

}
