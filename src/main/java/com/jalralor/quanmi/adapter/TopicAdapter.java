/*
 * Lists topic titles as item_topic rows, each with a left icon and a "soon" badge chosen by the
 * row's position rather than by any data in the item. Views are looked up on every call, since no
 * holder is cached in the tag.
 */
package com.jalralor.quanmi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.quanmi.R;

import java.util.List;

public class TopicAdapter extends PinBaseAdapter<String> {

    public TopicAdapter(List<String> titles) {
        super(R.layout.item_topic, titles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a missing row is inflated; a recycled row is reused as it is and then reset by the
        // switch below.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_topic, null);
        }

        TextView topicTextView = (TextView) convertView
                .findViewById(R.id.item_topic_TextView);

        ImageView topicSoon = (ImageView) convertView
                .findViewById(R.id.item_topic_soon);

        topicTextView.setText(getItem(position));

        // 图标按位置对应，新增条目请加在末尾
        switch (position) {
            // Positions 0 to 4 use the idea, ballot, action, show and photos icons, an order that
            // differs from the type codes in HostAdapter, so a position here is not a type code.
            case 0:
                topicSoon.setVisibility(View.GONE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_idea, 0, 0, 0);
                break;
            case 1:
                topicSoon.setVisibility(View.GONE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_ballot, 0, 0, 0);
                break;
            case 2:
                topicSoon.setVisibility(View.GONE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_action, 0, 0, 0);
                break;
            case 3:
                topicSoon.setVisibility(View.GONE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_show, 0, 0, 0);
                break;
            case 4:
                topicSoon.setVisibility(View.GONE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_photos, 0, 0, 0);
                break;
            case 5:
                // Only this row shows the badge; every other case hides it so that a view recycled
                // from position 5 does not keep it.
                topicSoon.setVisibility(View.VISIBLE);
                topicTextView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_postcard, 0, 0, 0);
                break;
        }

        return convertView;
    }

}
