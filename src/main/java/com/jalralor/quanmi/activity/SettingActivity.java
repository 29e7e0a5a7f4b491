/*
 * Settings screen that lists the entries of R.array.setting_array, shows the app version and loads
 * the user's verify code in the background. Once the code is loaded, tapping it copies it to the
 * clipboard and shows a confirmation dialog. The list items open app sharing, the suggestion
 * screen and the contact screen, in that order.
 */
package com.jalralor.quanmi.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.lib.utils.Res;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.AppShareInfo;
import com.jalralor.quanmi.entity.UserInfo;
import com.jalralor.quanmi.manager.UserInfoManager;
import com.jalralor.quanmi.utils.ExceptionUtils;
import com.jalralor.quanmi.utils.QuanMiUtils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.act_settting)
public class SettingActivity extends PinBaseActivity {
	@ViewById(R.id.settting_ListView)
	ListView mListView;

	@ViewById(R.id.setting_code)
	TextView mCodeTextView;

	@ViewById(R.id.setting_version)
	TextView mVersionTextView;

	@ViewById(R.id.setting_code_parent)
	View mSettingCodeParent;

	@StringArrayRes(R.array.setting_array)
	String[] titles;

	@Bean
	UserInfoManager mUserInfoManager;

	/**
	 * Set by getUserInfo on the background thread and read by updateUI afterwards.
	 */
	UserInfo mUserInfo;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle(R.string.setting_title);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_setting, titles));
		mVersionTextView.setText("版本 " + PinApplication.getApp().getVersionName());

		this.getUserInfo();
	}

	@Background
	void getUserInfo() {
		// The dialog is closed in finally, so it also goes away when loading the user info fails.
		showLoadingDialog();

		try {
			mUserInfo = mUserInfoManager.getUserInfo();
			updateUI();

		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}

	@UiThread
	void updateUI() {
		// Concatenating an empty string makes sure the String overload of setText is used for the
		// code.
		mCodeTextView.setText(mUserInfo.verifyCode + "");
		// Copy listeners are attached only after the code is loaded, so nothing can be copied
		// before then.
		mSettingCodeParent.setOnClickListener(mCopyListener);
		mCodeTextView.setOnClickListener(mCopyListener);
	}

	@ItemClick(R.id.settting_ListView)
	void listViewItemClick(int position) {
		// Positions must match the order of R.array.setting_array; any other position is ignored.
		switch (position) {
		case 0:
			AppShareInfo appShareInfo = mUserInfoManager.getShareInfo();
			shareToAll(appShareInfo);
			break;
		case 1:
			// SuggestActivity is a plain activity, so it is started directly, while
			// ContactActivity uses its generated subclass.
			this.startActivity(new Intent(mContext, SuggestActivity.class));
			break;
		case 2:
			this.startActivity(new Intent(mContext, ContactActivity_.class));
			break;

		default:
			break;
		}
	}

	private View.OnClickListener mCopyListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			// Before API 11 only the deprecated text ClipboardManager exists; later versions store
			// the code as a plain-text ClipData.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mCodeTextView.getText());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clip", mCodeTextView.getText());
				clipboard.setPrimaryClip(clip);

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(QuanMiUtils.getColorString(Res.getString(R.string.setting_code_dialog_title), Color.BLACK));
			builder.setMessage(R.string.setting_code_dialog_content);
			// Passing a null listener means the positive button only dismisses the dialog.
			builder.setPositiveButton(R.string.setting_code_dialog_positive, null);
			builder.show();

		}
	};

}
