package com.jalralor.quanmi.entity;

/**
 * Extends ExtraInfo with a nested pair of long ids, one for a background and one for a shape.
 */
public class ShowExtraInfo extends ExtraInfo {
    public InShowExtraInfo extraInfo;
    public InShowExtraInfo getInShowExtraInfo(){
        return new InShowExtraInfo();
    }
    public class InShowExtraInfo{
        public long background;
        public long shape;
    }

}
