package com.jalralor.quanmi.entity;

import java.io.Serializable;

/**
 * Shareable summary of a topic; it is Serializable so the fragments can put it into an Intent as
 * an extra.
 */
public class ShareInfo implements Serializable{
    private static final long serialVersionUID = -7060210544600464481L;

    public String title;
	public String icon;
	public String content;
	public String shareUrl;
	public long subjectId;
}
