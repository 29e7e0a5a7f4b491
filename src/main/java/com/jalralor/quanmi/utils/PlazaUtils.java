/*
 * Translates list positions on the plaza screens into numeric type and filter codes.
 */
package com.jalralor.quanmi.utils;

public class PlazaUtils {

    public static int ALL_TYPE = 0;
    public static int IDEA_TYPE = 1;
    public static int PHOTO_TYPE = 2;
    public static int BALLOT_TYPE = 4;
    public static int ACTION_TYPE = 5;
    public static int SHOW_TYPE = 6;

    public static int CHOICE_FILTER = 1;
    public static int POPULARITY_FILTER = 2;
    public static int LATEST_FILTER = 3;

    /**
     * Position 0 gives POPULARITY_FILTER (2) and position 1 gives CHOICE_FILTER (1), so positions
     * do not follow code order; any other position returns 0, which matches no filter constant.
     */
    public static int getFilterByPosition(int pos) {
        int filter = 0;
        switch (pos){
            case 0:
                filter = POPULARITY_FILTER;
                break;
            case 1:
                filter = CHOICE_FILTER;
                break;
            case 2:
                filter = LATEST_FILTER;
                break;
        }

        return filter;
    }

    /**
     * Positions do not follow code order: position 2 gives BALLOT_TYPE (4) and position 4 gives
     * PHOTO_TYPE (2). Unmatched positions return 0, the same value as ALL_TYPE.
     */
    public static int getTypeByPosition(int pos) {
        int type = 0;

        switch (pos){
            case 0:
                type = ALL_TYPE;
                break;
            case 1:
                type = IDEA_TYPE;
                break;
            case 2:
                type = BALLOT_TYPE;
                break;
            case 3:
                type = ACTION_TYPE;
                break;
            case 4:
                type = PHOTO_TYPE;
                break;
            case 5:
                type = SHOW_TYPE;
                break;
        }

        return type;
    }
}
