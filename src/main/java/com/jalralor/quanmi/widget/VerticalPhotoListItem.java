/*
 * A list row holding an UploadPhotoView, with overloads to add one photo URL or a list of them.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.UploadPhotoView;

import java.util.List;

public class VerticalPhotoListItem extends ListItem {

    public VerticalPhotoListItem() {
        super(R.layout.widget_vertical_photo_list_item);
    }

    public ListItem setPhotoUrl(String url) {
        UploadPhotoView photo = (UploadPhotoView) findViewById(R.id.photo);
        if (photo != null) {
            // Despite the set name, this adds to the view and does not replace earlier URLs.
            photo.add(url);
        }
        return this;
    }

    public ListItem setPhotoUrl(List<String> urls) {
        UploadPhotoView photo = (UploadPhotoView) findViewById(R.id.photo);
        if (photo != null) {
            photo.add(urls);
        }
        return this;
    }

}
