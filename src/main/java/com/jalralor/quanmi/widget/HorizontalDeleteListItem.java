/*
 * List item with a count text field. setCount writes the string unchanged and returns this item's
 * own type, so chained calls keep its methods.
 */
package com.jalralor.quanmi.widget;

import android.widget.TextView;

import com.jalralor.quanmi.R;

public class HorizontalDeleteListItem extends ListItem {

    public HorizontalDeleteListItem() {
        super(R.layout.widget_horizontal_delete_item);
    }

    public HorizontalDeleteListItem setCount(String num) {
        TextView countView = (TextView) findViewById(R.id.count);
        if (countView != null) {
            countView.setText(num);
        }
        return this;
    }

}
