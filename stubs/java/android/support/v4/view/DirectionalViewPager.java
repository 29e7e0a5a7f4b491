package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for DirectionalViewPager (a ViewPager that can also page vertically): only HORIZONTAL,
 * which is ViewPager's own paging, is used, so the orientation is kept and changes nothing.
 */
public class DirectionalViewPager extends ViewPager {

    public static final int HORIZONTAL = 0;

    private int mOrientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
