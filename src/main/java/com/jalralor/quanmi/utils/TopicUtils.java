/*
 * Converts between topic-creation list positions, numeric topic types, their display titles and
 * matching ExtraInfo objects. getTypeByPosition and getTopicTitleByType use the same order, so
 * position p yields a type whose title is element p of create_topic_array. The boolean helpers
 * convert flags to and from 0/1 ints for numeric storage.
 */
package com.jalralor.quanmi.utils;

import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ActionExtraInfo;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.IdeaExtraInfo;
import com.jalralor.quanmi.entity.ShowExtraInfo;

public class TopicUtils {

    public static final int IDEA_TOPIC = 1;
    public static final int BALLOT_TOPIC = 4;
    public static final int ACTION_TOPIC = 5;
    public static final int SHOW_TOPIC = 6;
    public static final int PHOTO_TOPIC = 2;

    /**
     * Position 1 gives BALLOT_TOPIC (4); positions outside 0 to 4 return 0, which matches no topic
     * constant.
     */
    public static int getTypeByPosition(int pos) {
        int id = 0;

        switch (pos){
            case 0:
                id = IDEA_TOPIC;
                break;
            case 1:
                id = BALLOT_TOPIC;
                break;
            case 2:
                id = ACTION_TOPIC;
                break;
            case 3:
                id = SHOW_TOPIC;
                break;
            case 4:
                id = PHOTO_TOPIC;
                break;
        }

        return id;
    }

    /**
     * The string array must hold at least five entries; types outside the five constants return
     * null.
     */
    public static String getTopicTitleByType(int type) {
        String[] array = Res.getStringArray(R.array.create_topic_array);

        String title = null;

        switch (type) {
            case IDEA_TOPIC:
                title = array[0];
                break;
            case BALLOT_TOPIC:
                title = array[1];
                break;
            case ACTION_TOPIC:
                title = array[2];
                break;
            case SHOW_TOPIC:
                title = array[3];
                break;
            case PHOTO_TOPIC:
                title = array[4];
                break;
        }

        return title;
    }

    /**
     * Expects one of the five topic constants; PHOTO_TOPIC uses the plain ExtraInfo base class.
     * The chosen type is written onto the new object before it is returned.
     */
    public static ExtraInfo getExtraInfoByType(int type) {

        ExtraInfo extraInfo = null;

        switch (type) {
            case IDEA_TOPIC:
                extraInfo = new IdeaExtraInfo();
                break;
            case BALLOT_TOPIC:
                extraInfo = new BallotExtraInfo();
                break;
            case ACTION_TOPIC:
                extraInfo = new ActionExtraInfo();
                break;
            case SHOW_TOPIC:
                extraInfo = new ShowExtraInfo();
                break;
            case PHOTO_TOPIC:
                extraInfo = new ExtraInfo();
                break;
        }

        extraInfo.type = type;

        return extraInfo;
    }

    public static int boolean2Int(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Any nonzero value is true, so 2 round-trips through boolean2Int as 1.
     */
    public static boolean int2Boolean(int n) {
        return n != 0;
    }

}
