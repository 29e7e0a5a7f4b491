/*
 * List item whose description field is a CheckEditView. setClearText turns a string resource id
 * into text and passes it to that field, doing nothing when the field is absent.
 */
package com.jalralor.quanmi.widget;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.view.CheckEditView;

public class HorizontalTextListItem extends ListItem {

    public HorizontalTextListItem() {
        super(R.layout.widget_horizontal_text_item);
    }

    public void setClearText(int clearTextId) {
        CheckEditView clearText = (CheckEditView) findViewById(R.id.description);
        if (clearText != null) {
            clearText.setClearText(Res.getString(clearTextId));
        }
    }

}
