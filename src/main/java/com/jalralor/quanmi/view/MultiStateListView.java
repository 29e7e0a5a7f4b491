package com.jalralor.quanmi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalralor.quanmi.R;

/**
 * A list with loading, empty and error states and a load-more footer. The states live in one
 * footer that shows a single child at a time, so row positions stay the adapter's positions.
 */
public class MultiStateListView extends ListView {

    /**
     * Called when the list is scrolled to its end while more rows may come.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private ViewGroup mStateView;
    private View mLoadingView;
    private View mEmptyStateView;
    private View mErrorView;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set by onComplete and cleared when the next page is asked for, so each page asks once.
     */
    private boolean mCanLoadMore;

    public MultiStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStateView = (ViewGroup) inflate(context, R.layout.view_multi_state_list, null);
        mLoadingView = mStateView.getChildAt(0);
        mEmptyStateView = mStateView.getChildAt(1);
        mErrorView = mStateView.getChildAt(2);
        addFooterView(mStateView, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // The footer counts in totalItemCount; a list without rows has nothing to page after.
                if (mCanLoadMore && totalItemCount > getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mCanLoadMore = false;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setOnErrorViewClickListener(View.OnClickListener listener) {
        mErrorView.setOnClickListener(listener);
    }

    public void showLoadingView() {
        show(mLoadingView);
    }

    /**
     * The empty view is the view of a list without rows; with rows the list just ends.
     */
    public void showEmptyView() {
        show(getCount() > getHeaderViewsCount() + getFooterViewsCount() ? null : mEmptyStateView);
    }

    public void showErrorView() {
        show(mErrorView);
    }

    /**
     * Holds common_empty_text and common_empty_button (hidden unless a caller shows it).
     */
    @Override
    public View getEmptyView() {
        return mEmptyStateView;
    }

    /**
     * Holds error_tip_TextView and error_content_TextView.
     */
    public View getErrorView() {
        return mErrorView;
    }

    /**
     * A full page came: more may come, so the footer shows loading until the end is reached.
     */
    public void onComplete() {
        show(mLoadingView);
        mCanLoadMore = true;
    }

    /**
     * The last page came: only the rows show.
     */
    public void onNoData() {
        show(null);
    }

    /**
     * A page failed: no more pages are asked for until the next full page.
     */
    public void onError() {
        mCanLoadMore = false;
    }

    private void show(View state) {
        for (int i = 0; i < mStateView.getChildCount(); i++) {
            View child = mStateView.getChildAt(i);
            child.setVisibility(child == state ? VISIBLE : GONE);
        }
        mCanLoadMore = false;
    }
}
