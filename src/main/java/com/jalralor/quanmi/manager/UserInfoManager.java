/*
 * Loads the current user's profile from the server and caches it in a shared singleton. init
 * fetches it in the background right after injection, while getUserInfo fetches it synchronously
 * if the cache is still empty. getShareInfo copies the cached share fields into a new
 * AppShareInfo.
 */
package com.jalralor.quanmi.manager;

import com.jalralor.quanmi.entity.AppShareInfo;
import com.jalralor.quanmi.entity.UserInfo;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.ExceptionUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UserInfoManager {

    UserInfo mUserInfo;

    /**
     * On IOException the field stays null, so a later getUserInfo call retries the request.
     */
    @AfterInject
    @Background
    public void init() {
        try {
            mUserInfo = Server.requestUserInfo();
        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        }
    }

    public UserInfo getUserInfo() throws IOException {
        // If init has not finished yet, both it and this call may request the profile; the later
        // result wins.
        if (mUserInfo  == null){
            mUserInfo = Server.requestUserInfo();
        }
        return mUserInfo;
    }

    /**
     * Reads the cache without loading it, so mUserInfo and its shareInfo must already be non-null
     * or this throws NullPointerException.
     */
    public AppShareInfo getShareInfo() {
        AppShareInfo shareInfo = new AppShareInfo();
        shareInfo.msgShareContent = mUserInfo.msgShareContent;
        shareInfo.weiboShareContent = mUserInfo.weiboShareContent;
        shareInfo.icon = mUserInfo.shareInfo.icon;
        shareInfo.content = mUserInfo.shareInfo.content;
        shareInfo.shareUrl = mUserInfo.shareInfo.shareUrl;
        shareInfo.title = mUserInfo.shareInfo.title;
        return shareInfo;
    }
}
