/*
 * Shows a paged list of plaza entries requested with the latest filter, loading pages off the main
 * thread and showing them on it. getList fetches one page by row offset in the background and
 * hands it to updateList, or hands an IOException to handleException; both of those run on the UI
 * thread. Pull-to-refresh, load-more, the error view and two EventBus events all start loads
 * through getList. mAdapter stays null until the first page arrives and is then only appended to
 * or cleared, and mType goes into every request. mIsEnforceUpdate marks a list that must be
 * reloaded from offset 0 when this filter next becomes the current one.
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
 * （最新）一览
 */
@EFragment(R.layout.fragment_plaza_category)
public class PlazaLatestFragment extends Fragment implements MultiStateListListener{
    @ViewById(R.id.plaza_category_ListView)
    MultiStateListView mListView;

    @ViewById(R.id.ptr_layout)
    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Created from the first page that loads and reused afterwards; null means no page has arrived
     * yet, which several handlers test to decide whether to load.
     */
    PlazaCategoryAdapter mAdapter;
    /**
     * Set when the topic type changes while another filter is showing, or when a load fails, and
     * cleared after a page is fetched; the next switch to the latest filter then reloads from
     * offset 0 instead of keeping old rows.
     */
    boolean mIsEnforceUpdate;
    /**
     * Last filter announced on the bus, 0 until the first filter event; type changes reload at
     * once only while it equals PlazaUtils.LATEST_FILTER.
     */
    private int mCurrentFilter;
    /**
     * Topic type sent with every request; each type event replaces it.
     */
    int mType = PlazaUtils.ALL_TYPE;

    @AfterViews
    protected void init(){
        // The next page starts at the number of rows already held, so with 20 rows shown the
        // request asks from offset 20.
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
        // Opens the tapped entry in the web screen, packing its title and url as share data along
        // with its subject id and topic type.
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
        // A pull empties the adapter first so that the page fetched from offset 0 replaces the
        // list rather than being appended to it.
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
        // The adapter kept in the field is set on the list view again on each resume, and an empty
        // one shows the empty view; nothing is loaded here when no page has arrived yet.
        if(mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if(mAdapter.getCount() == 0){
                mListView.showEmptyView();
            }
        }
    }

    /**
     * 主题更新的事件
     */
    public void onEventMainThread(PlazaTypeUpdateEvent event) {
        // Nothing loaded yet and the type is unchanged: the first load of this type is on its way.
        if (mAdapter == null && event.getType() == mType) {return;}
        // EventBus delivers this on the main thread. A new type makes the held rows stale, so they
        // are cleared. The reload happens now only if this fragment's filter is current; otherwise
        // mIsEnforceUpdate defers it.
        this.mType = event.getType();
        if (mAdapter != null) {mAdapter.clear();}
        // getList only queues the background fetch, and its result is posted to the UI thread
        // after this handler returns, so showing the loading view afterwards cannot hide the new
        // rows.
        if (mCurrentFilter == PlazaUtils.LATEST_FILTER) {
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
        // Only a switch to the latest filter acts. With mIsEnforceUpdate set, the list is cleared
        // and reloaded from offset 0. With nothing loaded yet, the first page is requested.
        // Otherwise the rows already held are kept.
        this.mCurrentFilter = event.getFilter();
        if (mCurrentFilter == PlazaUtils.LATEST_FILTER) {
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
     * Runs on a background thread; the request carries the latest filter, the current type and the
     * row offset, and mIsEnforceUpdate is cleared only when the request returns without an
     * IOException.
     */
    @Background
    @Override
    public void getList(int start) {
        try {
            List<PlazaInfo> plazaInfos = Server.requestPlazaInfos(PlazaUtils.LATEST_FILTER,mType, start);
            updateList(plazaInfos);
            mIsEnforceUpdate = false;
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    @Override
    public void updateList(List list) {
        // Stops any pull-to-refresh spinner, then picks the list footer from the page size: no
        // rows shows the empty view, a page shorter than Server.ITEM_COUNT means there are no
        // further pages, and a full page leaves load-more available.
        mPullToRefreshLayout.setRefreshComplete();
        if (list.size() == 0) {
            mListView.showEmptyView();
        } else if (list.size() < Server.ITEM_COUNT) { // Nodata
            mListView.onNoData();
        } else {
            mListView.onComplete();
        }
        // The first page builds the adapter; later pages, including those fetched after a clear,
        // are appended to it.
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
        // A failed load sets mIsEnforceUpdate so the next switch to this filter starts again from
        // offset 0.
        mPullToRefreshLayout.setRefreshComplete();
        mIsEnforceUpdate = true;
        mListView.showErrorView();
        // A ServerException replaces the error text and icon with the connection-failure message
        // and blanks the detail line; other IOExceptions leave the error view's text unchanged.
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
        // Subscribing here and unsubscribing in onDestroy keeps the type and filter handlers
        // attached for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
