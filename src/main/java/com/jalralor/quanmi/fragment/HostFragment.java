/*
 * Shows a paged list of HostInfo rows from Server.requestHostInfos, opens a tapped row in
 * WebActivity, and deletes a row through a long-press menu. Each load runs off the UI thread in
 * getList and hands its result to updateList or handleException, which run on the UI thread. The
 * offset of each page is the number of rows the adapter already holds. A delete remembers the row
 * position in mDeletePosition, calls the server in the background, then removes that row and posts
 * a PlazaTypeUpdateEvent so the plaza list reloads.
 */
package com.jalralor.quanmi.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.lib.network.exception.ServerException;
import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.activity.MainActivity;
import com.jalralor.quanmi.activity.SettingActivity_;
import com.jalralor.quanmi.activity.WebActivity;
import com.jalralor.quanmi.activity.WebActivity_;
import com.jalralor.quanmi.adapter.HostAdapter;
import com.jalralor.quanmi.entity.HostInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.ExceptionUtils;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.utils.QuanMiUtils;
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

@EFragment(R.layout.fragment_host)
public class HostFragment extends Fragment implements MultiStateListListener{

    @ViewById(R.id.host_ListView)
    MultiStateListView mListView;
    /**
     * Null until updateList receives the first page; after that, each later page is appended to
     * it.
     */
    HostAdapter mAdapter;

    /**
     * Row position picked in the context menu, kept so afterDeleteSuccess removes the same row
     * after the server call returns.
     */
    int mDeletePosition;

    @AfterViews
    protected void init() {
        // Lets this fragment add the settings item in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        mListView.setOnLoadMoreListener(new MultiStateListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The count of rows already held is the start offset of the next page; after two
                // full pages of Server.ITEM_COUNT rows, the next request starts at twice that
                // count.
                getList(mAdapter.getCount());
            }
        });
        mListView.setOnErrorViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page that failed is asked for again; rows already shown stay.
                getList(mAdapter == null ? 0 : mAdapter.getCount());
            }
        });
        // Enables the long-press delete menu built in onCreateContextMenu.
        registerForContextMenu(mListView);
        // When the view is created again, the kept adapter is emptied before being rebound,
        // because getList(0) below reloads from the first row.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        mListView.setAdapter(mAdapter);
        mListView.showLoadingView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HostInfo hostInfo = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), WebActivity_.class);
                // Copies the row's title, url, icon and content into a Serializable ShareInfo so
                // WebActivity receives them through the intent.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.title = hostInfo.title;
                shareInfo.shareUrl = hostInfo.url;
                shareInfo.icon = hostInfo.shareIcon;
                shareInfo.content = hostInfo.content;
                intent.putExtra(WebActivity.KEY_SHARE_INFO, shareInfo);
                intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.TOPIC_FROM_TYPE);
                intent.putExtra(WebActivity.KEY_SUBJECT_ID, hostInfo.subjectId);
                intent.putExtra(WebActivity.KEY_TOPIC_TYPE,hostInfo.type);
                getActivity().startActivity(intent);
            }
        });

        // Loads the first page; the result reaches updateList or handleException on the UI thread.
        getList(0);
    }

    @Override
    @Background
    public void getList(int start) {
        try {
            List<HostInfo> hostInfos = Server.requestHostInfos(start);
            updateList(hostInfos);
        } catch (IOException e) {
            handleException(e);
        }
    }

    @UiThread
    @Override
    public void updateList(List list) {
        // A page with no rows shows the empty view, whose button here switches MainActivity to the
        // VIEW_TOPIC tab.
        if (list.size() == 0) {
            View emptyView = mListView.getEmptyView();
            Button emptyButton = (Button) emptyView.findViewById(R.id.common_empty_button);
            emptyButton.setVisibility(View.VISIBLE);
            ((TextView)emptyView.findViewById(R.id.common_empty_text)).setText(R.string.host_empty_text);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).setCurrentTab(MainActivity.VIEW_TOPIC);
                }
            });
            mListView.showEmptyView();
        } else if (list.size() < Server.ITEM_COUNT){
            mListView.onNoData();
        } else {
            mListView.onComplete();
        }
        // The first page, even an empty one, creates the adapter; later pages are appended.
        if (mAdapter == null) {
            mAdapter = new HostAdapter(list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(list);
        }
    }

    @Background
    void deleteItem(long subjectId) {
        ((PinBaseActivity)getActivity()).showLoadingDialog();
        try {
            Server.deleteTopic(subjectId);
            afterDeleteSuccess();
        } catch (IOException e) {
            // A failed delete goes to the shared ExceptionUtils handler rather than to
            // handleException, so the list keeps its rows and is not switched to the error view.
            ExceptionUtils.handleException(e);
        }finally {
            ((PinBaseActivity)getActivity()).closeLoadingDialog();
        }
    }

    @UiThread
    void afterDeleteSuccess() {
        // Removes the row remembered from the context menu and shows the empty view if that was
        // the last row.
        mAdapter.remove(mDeletePosition);
        if (mAdapter.getCount() == 0) {
            mListView.showEmptyView();
        }
        // Posts the currently selected type so listeners such as PlazaChoiceFragment clear and
        // reload their list without the deleted topic.
        EventBus.getDefault().post(new PlazaTypeUpdateEvent(
                PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));
    }

    @Override
    @UiThread
    public void handleException(IOException e) {
        // For a ServerException, the tip shows the connection-failure text and icon and the
        // content line is cleared; other IOExceptions keep the default error text.
        mListView.showErrorView();
        if (e instanceof ServerException) {
            View view = mListView.getErrorView();
            TextView tip = (TextView) view.findViewById(R.id.error_tip_TextView);
            tip.setText(R.string.toast_fail_connect);
            tip.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.toast_unconnect_pic, 0, 0);
            ((TextView) view.findViewById(R.id.error_content_TextView)).setText("");
        }
        mListView.onError();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            getActivity().startActivity(new Intent(getActivity(), SettingActivity_.class));
        }
        // Returns the superclass result, so the settings selection is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds a single delete entry; onContextItemSelected treats any chosen item as a delete.
        menu.add(R.string.host_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the row position, saved for afterDeleteSuccess, and the adapter's
        // row id, which is sent to the server as the subject id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        mDeletePosition = info.position;
        deleteItem(info.id);
        return super.onContextItemSelected(item);
    }
}
