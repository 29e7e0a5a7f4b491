/*
 * Holds the common topic fields that ActionExtraInfo, BallotExtraInfo, IdeaExtraInfo and
 * ShowExtraInfo extend with their own nested extraInfo records.
 */
package com.jalralor.quanmi.entity;

import java.util.List;

public class ExtraInfo {
	public String title;
	public String content;
	public String question;
	public int type;
	public List<String> images;
	public String answer;
	public int isEnd;
	public int isSafe;
	public int isPublic;
	public int isReply;
	public long endTime;
}
