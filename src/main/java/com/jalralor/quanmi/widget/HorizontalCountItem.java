/*
 * List item built from the horizontal count layout, adding nothing to ListItem.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;

public class HorizontalCountItem extends ListItem {

    public HorizontalCountItem() {
        super(R.layout.widget_horizontal_count_item);
    }

}
