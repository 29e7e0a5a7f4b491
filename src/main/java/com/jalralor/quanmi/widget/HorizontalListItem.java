/*
 * List item built from the horizontal list layout, adding nothing to ListItem.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;

public class HorizontalListItem extends ListItem {

    public HorizontalListItem() {
        super(R.layout.widget_horizontal_list_item);
    }

}
