/*
 * Main screen with three tabs (plaza, topic and host) backed by fragments in a FragmentTabHost.
 * The action bar changes with the tab: the plaza tab shows a dropdown of plaza types, and the
 * other tabs show a fixed title. A dropdown choice is stored in the shared
 * QuanMiUtils.selectedTypeItem and posted on EventBus as a PlazaTypeUpdateEvent. A new intent can
 * switch tabs through KEY_CURRENT_VIEW, and startup also triggers the Umeng update check.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.fragment.HostFragment_;
import com.jalralor.quanmi.fragment.PlazaFragment_;
import com.jalralor.quanmi.fragment.TopicFragment_;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.utils.QuanMiUtils;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_main)
public class MainActivity extends PinBaseActivity {
	@ViewById(android.R.id.tabhost)
	FragmentTabHost mTabHost;
	@SystemService
	LayoutInflater mLayoutInflater;

	/**
	 * Tab indexes; they match the numeric tab tags created in initTabHost.
	 */
	public static final int VIEW_PLAZA = 0;
	public static final int VIEW_TOPIC = 1;
	public static final int VIEW_HOST = 2;
	public static final String KEY_CURRENT_VIEW = "key_current_view";

	@AfterViews
	void init() {
		this.initActionBar();
		this.initTabHost();
		UmengUpdateAgent.update(mContext);
	}

	/**
	 * Inflates one tab indicator with its label and icon and no parent view.
	 */
	private View createTabView(int textId, int imageId) {
		View view = mLayoutInflater.inflate(R.layout.item_tab, null);

		TextView tv = (TextView) view.findViewById(R.id.textView);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView);

		tv.setText(textId);
		iv.setImageResource(imageId);
		return view;
	}

	private void initTabHost() {

		// Fragments for all tabs are placed in R.id.main_contents.
		mTabHost.setup(mContext, getSupportFragmentManager(), R.id.main_contents);

		for (int i = 0; i < 3; i++) {
			// Tags are the index as a string, because onTabChanged parses them back with
			// Integer.parseInt; a non-numeric tag would throw.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i);

			if (i == VIEW_PLAZA) {
				tabSpec.setIndicator(createTabView(R.string.plaza_title, R.drawable.tab_plaza));
				mTabHost.addTab(tabSpec, PlazaFragment_.class, null);
			} else if (i == VIEW_TOPIC) {
				tabSpec.setIndicator(createTabView(R.string.topic_title, R.drawable.tab_topic));
				mTabHost.addTab(tabSpec, TopicFragment_.class, null);
			} else {
				tabSpec.setIndicator(createTabView(R.string.host_title, R.drawable.tab_host));
				mTabHost.addTab(tabSpec, HostFragment_.class, null);
			}

		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// The plaza tab swaps the title for the list navigation dropdown, while the other
				// tabs return to standard mode with a title.
				int currentTab = Integer.parseInt(tabId);
				if (currentTab == VIEW_PLAZA) {
					getSupportActionBar().setTitle("");
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				} else if (currentTab == VIEW_TOPIC) {
					getSupportActionBar().setTitle(R.string.app_name);
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else {
					getSupportActionBar().setTitle(R.string.host_title);
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			}
		});
		// The topic tab is selected after the listener is registered, so its title and navigation
		// mode are applied at startup.
		setCurrentTab(VIEW_TOPIC);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without the extra switches to the host tab.
		setCurrentTab(intent.getIntExtra(KEY_CURRENT_VIEW, VIEW_HOST));
	}

	public void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(R.drawable.actionbar_icon);
		getSupportActionBar().setHomeButtonEnabled(false);

		// Dropdown entries come from R.array.plaza_array, and their positions are mapped to plaza
		// types by PlazaUtils.getTypeByPosition.
		SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(mContext, R.array.plaza_array, R.layout.simple_spinner_dropdown_item);
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// The position is kept in the static QuanMiUtils field so that CreateShowActivity
				// can post the same type after creating a topic.
				QuanMiUtils.selectedTypeItem = itemPosition;
				EventBus.getDefault().post(new PlazaTypeUpdateEvent(PlazaUtils.getTypeByPosition(itemPosition)));
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is consumed without any action, since the up button is disabled in initActionBar.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
