/*
 * Creates topics on the server and fetches a topic's details, choosing the Server call by the
 * numeric topic type. newTopic casts the given ExtraInfo to the subtype for action, ballot, idea
 * and show topics, and sends photo topics through the generic call with a null second argument.
 * Its result is kept in a field so getShareInfo can later return the share data of the most
 * recently created topic.
 */
package com.jalralor.quanmi.manager;

import com.jalralor.quanmi.entity.ActionExtraInfo;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.IdeaExtraInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.entity.ShowExtraInfo;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.TopicUtils;

import java.io.IOException;

import org.androidannotations.annotations.EBean;

/**
 * Singleton scope gives one shared instance, so mShareInfo carries over between callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TopicManager {

    /**
     * Null until the first newTopic call that matches a type; afterwards holds that call's result.
     */
    ShareInfo mShareInfo = null;

    /**
     * info.type must agree with the runtime subclass or the cast throws ClassCastException. A type
     * matching no case leaves mShareInfo unchanged, so the previous topic's share data is
     * returned. IOException from Server propagates and also leaves the field unchanged.
     */
    public ShareInfo newTopic(ExtraInfo info) throws IOException {
        switch (info.type) {
            case TopicUtils.ACTION_TOPIC: {
                mShareInfo = Server.newActionTopic((ActionExtraInfo) info);
                break;
            }
            case TopicUtils.BALLOT_TOPIC: {
                mShareInfo = Server.newBallotTopic((BallotExtraInfo) info);
                break;
            }
            case TopicUtils.IDEA_TOPIC: {
                mShareInfo = Server.newIdeaTopic((IdeaExtraInfo) info);
                break;
            }
            case TopicUtils.SHOW_TOPIC: {
                mShareInfo = Server.newShowTopic((ShowExtraInfo) info);
                break;
            }
            case TopicUtils.PHOTO_TOPIC: {
                mShareInfo = Server.newTopic(info, null);
                break;
            }
        }
        return mShareInfo;
    }

    public ShareInfo getShareInfo() {
        return mShareInfo;
    }

    /**
     * Returns null for a type matching no case; IOException from the request propagates to the
     * caller.
     */
    public ExtraInfo requestTopicInfo(int type, long id) throws IOException {
        ExtraInfo ret = null;
        switch (type) {
            case TopicUtils.ACTION_TOPIC: {
                ret = Server.requestActionInfo(id);
                break;
            }
            case TopicUtils.BALLOT_TOPIC: {
                ret = Server.requestBallotInfo(id);
                break;
            }
            case TopicUtils.IDEA_TOPIC: {
                ret = Server.requestIdeaInfo(id);
                break;
            }
            case TopicUtils.SHOW_TOPIC: {
                ret = Server.requestShowInfo(id);
                break;
            }
            case TopicUtils.PHOTO_TOPIC: {
                ret = Server.requestExtraInfo(id);
                break;
            }
        }
        return ret;
    }
}
