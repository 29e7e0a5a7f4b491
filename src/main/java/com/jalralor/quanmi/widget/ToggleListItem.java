/*
 * A list row holding a toggle button, with accessors for its background and its checked state.
 */
package com.jalralor.quanmi.widget;

import android.view.View;
import android.widget.ToggleButton;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;

public class ToggleListItem extends ListItem {

    public ToggleListItem() {
        super(R.layout.widget_toggle_list_item);
    }

    public ToggleListItem setBackgroundDrawable(int resId) {
        View button = findViewById(R.id.toggle_button);

        if (button != null) {
            // The drawable comes from the Res helper by resource id and replaces the button's
            // whole background.
            button.setBackgroundDrawable(Res.getDrawable(resId));
        }
        return this;
    }

    public boolean isChecked() {
        ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        // A layout without the toggle reads as unchecked instead of failing.
        return button != null ? button.isChecked() : false;
    }

    public void setChecked(boolean checked) {
        // Calling this with no toggle in the layout does nothing.
        ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        if (button != null) {
            button.setChecked(checked);
        }
    }
}
