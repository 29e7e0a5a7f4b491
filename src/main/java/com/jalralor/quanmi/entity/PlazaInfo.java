/*
 * One PlazaChoiceFragment list row; only title, url, subjectId and type reach the opened
 * WebActivity.
 */
package com.jalralor.quanmi.entity;

public class PlazaInfo {
    public int type;
    public String title;
    public long subjectId;
    public String content;
    public String url;
    public String[] images;
    public int replyCount;
    public int joinCount;
    public String createOn;
}
