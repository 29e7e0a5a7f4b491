package com.jalralor.quanmi.entity;

/**
 * Groups a user id, an int verifyCode, share data and texts, and a nested WXUserInfo whose fields
 * are package-private, so only code in this package can read them.
 */
public class UserInfo {
	public long userId;
	public int verifyCode;
	public WXUserInfo wxUserInfo;
	public ShareInfo shareInfo;
	public String weiboShareContent;
	public String msgShareContent;

	public class WXUserInfo {
		long wxUserId;
		long openId;
		String nickName;
		String province;
		String city;
		int gender;
		long subscribeTime;
		int isSubscribe;
		String pdHeadImage;
	}
}
