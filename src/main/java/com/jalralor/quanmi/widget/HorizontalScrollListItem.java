/*
 * List item with a fixed height of 70 dip whose content area holds one view supplied by the caller
 * at a time.
 */
package com.jalralor.quanmi.widget;

import android.view.View;
import android.widget.LinearLayout;

import com.jalralor.quanmi.R;

public class HorizontalScrollListItem extends ListItem {

    public HorizontalScrollListItem() {
        super(R.layout.widget_horizontal_scroll_list_item);
        setHeightDip(70);
    }

    /**
     * Clears the area first, so each call replaces the previous content.
     */
    public HorizontalScrollListItem setContentView(View view) {
        LinearLayout contentArea = (LinearLayout) findViewById(R.id.layout_list_item_base);
        if (contentArea != null) {
            contentArea.removeAllViews();
            contentArea.addView(view);
        }
        return this;
    }

    /**
     * Also attaches ListItem's click listener field to the content area, so taps on the inserted
     * view reach the same handler.
     */
    @Override
    public ListItem setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        View contentView = findViewById(R.id.layout_list_item_base);
        if (contentView != null) {
            contentView.setOnClickListener(mViewOnClickListener);
        }
        return this;
    }

}
