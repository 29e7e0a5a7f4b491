/*
 * A list row built from the submit-button layout, with no added behavior.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.quanmi.R;

public class SubmitButtonListItem extends ListItem {

    public SubmitButtonListItem() {
        super(R.layout.widget_submit_button_list_item);
    }

}
