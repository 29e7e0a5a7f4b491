/*
 * List item whose count field is a CheckEditView. setCount writes the number as decimal text and
 * returns this item for chaining, doing nothing when the field is absent.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView;

public class HorizontalCountDeleteListItem extends ListItem {

    public HorizontalCountDeleteListItem() {
        super(R.layout.widget_horizontal_count_delete_item);
    }

    public ListItem setCount(int num) {
        CheckEditView countView = (CheckEditView) findViewById(R.id.count);
        if (countView != null) {
            countView.setText(String.valueOf(num));
        }
        return this;
    }

}
