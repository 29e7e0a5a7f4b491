package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for PullToRefreshLayout of ActionBar-PullToRefresh: a pull down by a quarter of its
 * height, while no child can scroll further up, starts one refresh, which lasts until
 * setRefreshComplete().
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        // Taken from the child at the touch slop, before a list starts scrolling itself.
        return mListener != null && !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - mDownY > mTouchSlop && !canChildScrollUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener != null && !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - mDownY > getHeight() / 4) {
            mRefreshing = true;
            mListener.onRefreshStarted(this);
        }
        return true;
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
