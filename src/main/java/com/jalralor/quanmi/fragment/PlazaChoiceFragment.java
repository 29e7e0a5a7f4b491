/*
 * Shows the plaza list for the choice filter and the selected type, paging through
 * Server.requestPlazaInfos by offset, with pull-to-refresh and tap-to-open in WebActivity. It
 * listens on EventBus from onCreate to onDestroy. A PlazaFilterUpdateEvent records which filter
 * tab is current, and a PlazaTypeUpdateEvent changes mType. If the type changes while another tab
 * is current, mIsEnforceUpdate marks the rows as stale so the list reloads from the first row when
 * the choice tab returns. Each load runs in the background and returns to the UI thread through
 * updateList or handleException.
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
 * A {@link android.support.v4.app.Fragment} showing the choice list of the
 * plaza.
 *
 */
@EFragment(R.layout.fragment_plaza_category)
public class PlazaChoiceFragment extends Fragment implements
		MultiStateListListener {
	@ViewById(R.id.plaza_category_ListView)
	MultiStateListView mListView;
	@ViewById(R.id.ptr_layout)
	PullToRefreshLayout mPullToRefreshLayout;

	PlazaCategoryAdapter mAdapter;

	/**
	 * Filter of the tab last reported by a PlazaFilterUpdateEvent; it is 0 until the first event
	 * arrives.
	 */
	private int mCurrentFilter;
	/**
	 * Set when the shown rows no longer match mType or a load failed; cleared after a background
	 * load returns without an exception.
	 */
	boolean mIsEnforceUpdate;

	/**
	 * Type sent with each request and replaced by each PlazaTypeUpdateEvent that gets past the
	 * early return.
	 */
	int mType = PlazaUtils.ALL_TYPE;

	@AfterViews
	protected void init() {
		mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts at the number of rows already held.
				getList(mAdapter.getCount());
			}
		});
		mListView.setOnErrorViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListView.showLoadingView();
				// The page that failed is asked for again; rows already shown stay.
				getList(mAdapter == null ? 0 : mAdapter.getCount());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlazaInfo plazaInfo = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), WebActivity_.class);
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.title = plazaInfo.title;
				shareInfo.shareUrl = plazaInfo.url;
				intent.putExtra(WebActivity.KEY_SHARE_INFO, shareInfo);
				intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.PLAZA_FROM_TYPE);
				intent.putExtra(WebActivity.KEY_SUBJECT_ID,
						plazaInfo.subjectId);
				intent.putExtra(WebActivity.KEY_TOPIC_TYPE, plazaInfo.type);
				getActivity().startActivity(intent);
			}
		});

		// Pull-to-refresh empties the adapter and reloads from offset 0; updateList and
		// handleException both end the refresh indicator.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(new OnRefreshListener() {

					@Override
					public void onRefreshStarted(View view) {
						if (mAdapter != null) {
							mAdapter.clear();
						}
						getList(0);
					}
				}).setup(mPullToRefreshLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the kept adapter when the view is created again, and shows the empty view if the
		// adapter holds no rows.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			if (mAdapter.getCount() == 0) {
				mListView.showEmptyView();
			}
		}
	}

	public void onEventMainThread(PlazaTypeUpdateEvent event) {
		// Nothing loaded yet and the type is unchanged: the first load of this type is on its way.
		if (mAdapter == null && event.getType() == mType) {return;}
		mType = event.getType();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		if (mCurrentFilter == PlazaUtils.CHOICE_FILTER) {
			// if current filter is this tab, update list directly
			getList(0);
			mListView.showLoadingView();
		} else {
			// if not, just enforce update in next time they get focus
			mIsEnforceUpdate = true;
		}
	}

	public void onEventMainThread(PlazaFilterUpdateEvent event) {
		mCurrentFilter = event.getFilter();
		// Only the choice filter leads to a load; a stale flag forces a reload even when rows
		// exist, and with no adapter yet the first load starts.
		if (mCurrentFilter == PlazaUtils.CHOICE_FILTER) {
			// if user is on this page and if data is not valid, enforce update
			if (mIsEnforceUpdate) {
				if (mAdapter != null) {
					mAdapter.clear();
				}
				mListView.showLoadingView();
				getList(0);
			} else if (mAdapter == null) {
				// or if no data loaded, update once
				mListView.showLoadingView();
				getList(0);
			}
		}
	}

	@Override
	@Background
	public void getList(int start) {
		try {
			List<PlazaInfo> plazaInfos = Server.requestPlazaInfos(
					PlazaUtils.CHOICE_FILTER, mType, start);
			updateList(plazaInfos);
			// Reached only when the request did not throw; updateList has been posted to the UI
			// thread but may not have run yet.
			mIsEnforceUpdate = false;
		} catch (IOException e) {
			handleException(e);
		}
	}

	@Override
	@UiThread
	public void updateList(List list) {
		mPullToRefreshLayout.setRefreshComplete();
		// An empty page shows the empty view; a page shorter than Server.ITEM_COUNT is reported
		// with onNoData, and a full page with onComplete.
		if (list.size() == 0) {
			mListView.showEmptyView();
		} else if (list.size() < Server.ITEM_COUNT) {
			mListView.onNoData();
		} else {
			mListView.onComplete();
		}
		if (mAdapter == null) {
			mAdapter = new PlazaCategoryAdapter(list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.addAll(list);
		}
	}

	@Override
	@UiThread
	public void handleException(IOException e) {
		mPullToRefreshLayout.setRefreshComplete();
		// A failed load marks the rows as stale, so the next switch to this tab reloads from the
		// first row.
		mIsEnforceUpdate = true;
		mListView.showErrorView();
		if (e instanceof ServerException) {
			View view = mListView.getErrorView();
			TextView tip = (TextView) view.findViewById(R.id.error_tip_TextView);
			tip.setText(R.string.toast_fail_connect);
			tip.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.toast_unconnect_pic, 0, 0);
			((TextView) view.findViewById(R.id.error_content_TextView))
					.setText("");
		}
		mListView.onError();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, so type and filter events that arrive while
		// the view is hidden still update mType, mCurrentFilter and the stale flag.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
