/*
 * Binds a list of HostInfo entries to item_host rows showing a title, a join count, a reply count
 * and a type icon. getView reuses recycled rows through a ViewHolder kept in the view's tag, and
 * getItemId exposes each entry's subjectId as the row id.
 */
package com.jalralor.quanmi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.lib.ui.adapter.PinBaseAdapter;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.HostInfo;
import com.jalralor.quanmi.utils.TopicUtils;

import java.util.List;

public class HostAdapter extends PinBaseAdapter<HostInfo> {

    private static class ViewHolder {

        private TextView itemHostTopicName;
        private TextView itemHostJoin;
        private TextView itemHostReply;
        private ImageView itemHostImage;

    }

    public HostAdapter(List<HostInfo> hostInfos) {
        super(R.layout.item_host, hostInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its four children looked up once; storing the holder as the
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_host, null);
            viewHolder = new ViewHolder();
            viewHolder.itemHostTopicName = (TextView) convertView
                    .findViewById(R.id.item_host_topic_name);
            viewHolder.itemHostJoin = (TextView) convertView
                    .findViewById(R.id.item_host_join);
            viewHolder.itemHostReply = (TextView) convertView
                    .findViewById(R.id.item_host_reply);
            viewHolder.itemHostImage = (ImageView) convertView
                    .findViewById(R.id.item_host_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HostInfo item = getItem(position);
        viewHolder.itemHostTopicName.setText(item.title);
        // String.valueOf turns the counts into digits; an int passed straight to setText would be
        // taken as a string resource id.
        viewHolder.itemHostJoin.setText(String.valueOf(item.joinCount));
        viewHolder.itemHostReply.setText(String.valueOf(item.replyCount));
        // Type codes are the ones WebActivity maps to creation screens: 1 idea, 2 photos, 4
        // ballot, 5 action, 6 show; other codes such as 3 show no icon.
        switch (item.type) {
            case TopicUtils.IDEA_TOPIC:
                viewHolder.itemHostImage.setImageResource(R.drawable.icon_idea);
                break;
            case TopicUtils.PHOTO_TOPIC:
                viewHolder.itemHostImage
                        .setImageResource(R.drawable.icon_photos);
                break;
            case TopicUtils.BALLOT_TOPIC:
                viewHolder.itemHostImage
                        .setImageResource(R.drawable.icon_ballot);
                break;
            case TopicUtils.ACTION_TOPIC:
                viewHolder.itemHostImage
                        .setImageResource(R.drawable.icon_action);
                break;
            case TopicUtils.SHOW_TOPIC:
                viewHolder.itemHostImage.setImageResource(R.drawable.icon_show);
                break;
            default:
                viewHolder.itemHostImage.setImageDrawable(null);
                break;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Returning subjectId makes the id argument of a ListView click callback the subject of
        // the tapped row; for example, a row whose subjectId is 42 reports id 42.
        return getItem(position).subjectId;
    }


}
