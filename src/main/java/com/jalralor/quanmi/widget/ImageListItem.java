/*
 * List item built from the image list layout, adding nothing to ListItem.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;

public class ImageListItem extends ListItem {

    public ImageListItem() {
        super(R.layout.widget_image_list_item);
    }

}
