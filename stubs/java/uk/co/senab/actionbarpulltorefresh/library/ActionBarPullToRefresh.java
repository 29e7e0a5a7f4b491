package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBarPullToRefresh of ActionBar-PullToRefresh: hands the listener to a
 * PullToRefreshLayout. It shows no header in the action bar, so the activity is not used.
 */
public class ActionBarPullToRefresh {

    public static Builder from(Activity activity) {
        return new Builder();
    }

    public static class Builder {
        private OnRefreshListener mListener;

        /** The layout always pulls on all its children, so this keeps the builder as it is. */
        public Builder allChildrenArePullable() {
            return this;
        }

        public Builder listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setOnRefreshListener(mListener);
        }
    }
}
