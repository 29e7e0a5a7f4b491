/*
 * Lists the topic kinds from a string array and opens the matching creation screen when a row is
 * tapped. init fills the adapter once the views are bound. The click handler asks TopicUtils for
 * the type at the tapped position, maps it to one of five creation activities and passes the type
 * along in the intent.
 */
package com.jalralor.quanmi.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.CreateActionActivity_;
import com.jalralor.quanmi.activity.CreateBallotActivity_;
import com.jalralor.quanmi.activity.CreateIdeaActivity_;
import com.jalralor.quanmi.activity.CreatePhotoActivity_;
import com.jalralor.quanmi.activity.CreateShowActivity_;
import com.jalralor.quanmi.activity.WebActivity;
import com.jalralor.quanmi.adapter.TopicAdapter;
import com.jalralor.quanmi.utils.TopicUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_topic)
public class TopicFragment extends Fragment {
    @ViewById(R.id.topic_ListView)
    ListView mListView;
    TopicAdapter mTopicAdapter;

    @AfterViews
    protected void init(){
        // Copies the resource array into a list to build the adapter, one row per entry in array
        // order.
        String[] topicStrArray = Res.getStringArray(R.array.topic_array);
        List<String> stringList = new ArrayList<String>();
        for(String str : topicStrArray){
            stringList.add(str);
        }
        mTopicAdapter = new TopicAdapter(stringList);
        mListView.setAdapter(mTopicAdapter);
    }

    @ItemClick(R.id.topic_ListView)
    public void myListItemClicked(int position){
        // The last row opens nothing; with six rows, positions 0 to 4 open a screen and position 5
        // is ignored.
        if(position != mTopicAdapter.getCount() -1) {
            Class<?> tClass = null;
            int type = TopicUtils.getTypeByPosition(position);
            // topic type -> creation screen
            switch (type) {
                case TopicUtils.IDEA_TOPIC:
                    tClass = CreateIdeaActivity_.class;
                    break;
                case TopicUtils.PHOTO_TOPIC:
                    tClass = CreatePhotoActivity_.class;
                    break;
                case TopicUtils.BALLOT_TOPIC:
                    tClass = CreateBallotActivity_.class;
                    break;
                case TopicUtils.ACTION_TOPIC:
                    tClass = CreateActionActivity_.class;
                    break;
                case TopicUtils.SHOW_TOPIC:
                    tClass = CreateShowActivity_.class;
                    break;
            }
            // The type goes in under WebActivity.KEY_TOPIC_TYPE, the same key the plaza lists use
            // for an entry's topic type.
            Intent intent = new Intent(getActivity(), tClass);
            intent.putExtra(WebActivity.KEY_TOPIC_TYPE, type);
            getActivity().startActivity(intent);
        }
    }

}
