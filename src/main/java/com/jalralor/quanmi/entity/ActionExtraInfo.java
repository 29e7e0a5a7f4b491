/*
 * Extends ExtraInfo with a nested record of a limit, a start and end time, and a map point with an
 * address.
 */
package com.jalralor.quanmi.entity;

public class ActionExtraInfo extends ExtraInfo{
    public InActionExtraInfo extraInfo;
    public InActionExtraInfo getInActionExtraInfo(){
        // Builds a new empty inner object on each call; the extraInfo field is left as it was.
        return new InActionExtraInfo();
    }
    public class InActionExtraInfo{
        public int limit;
        public long startAt;//开始时间
        public long endAt;//结束时间
        public double lng;//经度
        public double lat;//纬度
        public String address;//实际地址描述
    }
}
