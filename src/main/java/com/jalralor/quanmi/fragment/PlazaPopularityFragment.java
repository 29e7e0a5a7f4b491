/*
 * Lists plaza entries under the popularity filter in pages, fetching each page on a background
 * thread and applying it on the UI thread. Refresh, load-more, error-view taps and the bus events
 * for topic type and filter all go through getList, which passes a page to updateList or an
 * IOException to handleException. These paths share four fields: mAdapter, null until a page first
 * arrives; mType, sent with each request; mCurrentFilter, the filter last announced; and
 * mIsEnforceUpdate, which defers a reload from offset 0 until the popularity filter is current
 * again. The bus subscription lasts from onCreate to onDestroy.
 */
package com.jalralor.quanmi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.WebActivity;
import com.jalralor.quanmi.activity.WebActivity_;
import com.jalralor.quanmi.adapter.PlazaCategoryAdapter;
import com.jalralor.quanmi.entity.PlazaInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.event.PlazaFilterUpdateEvent;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.view.MultiStateListListener;
import com.jalralor.quanmi.view.MultiStateListView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 人气广场（人气）
 */
@EFragment(R.layout.fragment_plaza_category)
public class PlazaPopularityFragment extends Fragment implements MultiStateListListener{
    @ViewById(R.id.plaza_category_ListView)
    MultiStateListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Holds every row loaded so far; the first page builds it, so null means nothing has loaded.
     */
    PlazaCategoryAdapter mAdapter;
    /**
     * Raised by a type change under another filter or by a failed load, and lowered after a
     * successful fetch; while it is raised, the next popularity filter event discards the rows and
     * refetches from offset 0.
     */
    boolean mIsEnforceUpdate;
    /**
     * Filter from the most recent filter event, 0 before any arrives; compared with
     * PlazaUtils.POPULARITY_FILTER to decide whether a type change loads immediately.
     */
    int mCurrentFilter;
    /**
     * Type sent with each request, starting at PlazaUtils.ALL_TYPE.
     */
    int mType = PlazaUtils.ALL_TYPE;

    @AfterViews
    protected void init(){
        // Load-more uses the held row count as the offset; with 40 rows held, it asks for rows
        // from 40 on.
        mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getList(mAdapter.getCount());
            }
        });
        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.showLoadingView();
                // The page that failed is asked for again; rows already shown stay.
                getList(mAdapter == null ? 0 : mAdapter.getCount());
            }
        });
        // Builds the web screen intent from the tapped entry: title and url go into a ShareInfo,
        // and subject id and topic type go in as separate extras.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlazaInfo plazaInfo = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), WebActivity_.class);
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.title = plazaInfo.title;
                shareInfo.shareUrl = plazaInfo.url;
                intent.putExtra(WebActivity.KEY_SHARE_INFO, shareInfo);
                intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.PLAZA_FROM_TYPE);
                intent.putExtra(WebActivity.KEY_SUBJECT_ID, plazaInfo.subjectId);
                intent.putExtra(WebActivity.KEY_TOPIC_TYPE, plazaInfo.type);
                getActivity().startActivity(intent);
            }
        });
        // Clearing before fetching offset 0 matters because updateList appends to an existing
        // adapter; without it the refreshed page would follow the old rows.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        if (mAdapter != null) {mAdapter.clear();}
                        getList(0);
                    }
                })
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the held adapter to the list view and shows the empty view if it has no rows.
        if(mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if(mAdapter.getCount() == 0){
                mListView.showEmptyView();
            }
        } else {
            // With nothing loaded, a filter event with value 0 goes to every subscriber, this
            // fragment included. Each one stores 0 as its current filter and acts only if 0 equals
            // its own filter constant.
            EventBus.getDefault().post(new PlazaFilterUpdateEvent(0));
        }
    }

    /**
     * 主题更新的事件
     */
    public void onEventMainThread(PlazaTypeUpdateEvent event) {
        // Nothing loaded yet and the type is unchanged: the first load of this type is on its way.
        if (mAdapter == null && event.getType() == mType) {return;}
        // Delivered on the main thread. The old rows belong to the previous type and are cleared.
        // They are refetched at once when popularity is the current filter; otherwise
        // mIsEnforceUpdate postpones the refetch until it becomes current.
        this.mType = event.getType();
        if (mAdapter != null) {mAdapter.clear();}
        // Since getList only starts a background fetch, the loading view shown after it appears
        // before the new page can be applied.
        if (mCurrentFilter == PlazaUtils.POPULARITY_FILTER) {
            getList(0);
            mListView.showLoadingView();
        } else {
            mIsEnforceUpdate = true;
        }
    }

    /**
     * Filter更新的事件
     */
    public void onEventMainThread(PlazaFilterUpdateEvent event) {
        // Acts only when the popularity filter is chosen. A pending forced update clears the rows
        // and refetches from offset 0, an empty fragment fetches its first page, and a fragment
        // that already has rows keeps them.
        this.mCurrentFilter = event.getFilter();
        if (mCurrentFilter == PlazaUtils.POPULARITY_FILTER) {
            if (mIsEnforceUpdate) {
                if (mAdapter != null) {mAdapter.clear();}
                mListView.showLoadingView();
                getList(0);
            } else {
                if(mAdapter == null){
                    mListView.showLoadingView();
                    getList(0);
                }
            }
        }
    }

    /**
     * Blocking request on a background thread with the popularity filter, the current type and the
     * offset; an IOException skips the flag reset and goes to handleException.
     */
    @Background
    @Override
    public void getList(int start) {
        try {
            List<PlazaInfo> plazaInfos = Server.requestPlazaInfos(PlazaUtils.POPULARITY_FILTER,mType, start);
            updateList(plazaInfos);
            mIsEnforceUpdate = false;
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    @Override
    public void updateList(List list) {
        // The footer state follows the page size: zero rows shows the empty view, fewer than
        // Server.ITEM_COUNT marks the end of the data, and a full page keeps loading more
        // possible.
        mPullToRefreshLayout.setRefreshComplete();
        if (list.size() == 0) {
            mListView.showEmptyView();
        } else if (list.size() < Server.ITEM_COUNT) { // Nodata
            mListView.onNoData();
        } else {
            mListView.onComplete();
        }
        // Later pages are appended, so rows build up until a refresh, type change or forced update
        // clears them.
        if (mAdapter == null) {
            mAdapter = new PlazaCategoryAdapter(list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(list);
        }
    }

    @UiThread
    @Override
    public void handleException(IOException e) {
        mPullToRefreshLayout.setRefreshComplete();
        // Marking the list for a forced update means the next popularity filter event refetches
        // from the first page.
        mIsEnforceUpdate = true;
        mListView.showErrorView();
        // Only a ServerException rewrites the error view with the connection-failure text and icon
        // and an empty detail line.
        if (e instanceof ServerException) {
            View errorView = mListView.getErrorView();
            TextView errorTip = (TextView) errorView.findViewById(R.id.error_tip_TextView);
            errorTip.setText(R.string.toast_fail_connect);
            errorTip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toast_unconnect_pic, 0, 0);
            TextView errorContent = (TextView) errorView.findViewById(R.id.error_content_TextView);
            errorContent.setText("");
        }
        mListView.onError();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed for the fragment's life, from here until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
