/*
 * Adds separate message and Weibo share texts to the common ShareInfo fields.
 */
package com.jalralor.quanmi.entity;

public class AppShareInfo extends ShareInfo {
	public String msgShareContent;
	public String weiboShareContent;
}
