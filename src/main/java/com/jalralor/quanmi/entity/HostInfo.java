/*
 * One HostFragment list row; its title, url, shareIcon, content, subjectId and type feed the
 * WebActivity intent.
 */
package com.jalralor.quanmi.entity;

public class HostInfo {
    public int type;
    public String title;
    public long subjectId;
    public String content;
    public String shareIcon;
    public String url;
    public String[] images;
    public int replyCount;
    public int joinCount;
    public String createOn;
}
