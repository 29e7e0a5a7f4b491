/*
 * Screen for creating or editing a show-type topic. It builds a form of list items inside a
 * WidgetView, fills the shape and background pickers from the server, and, when given a non-zero
 * subject id, loads the existing topic into the form. Network calls run on background threads and
 * hand their results to UI-thread methods. On submit, the form is validated, photo uploads must
 * have finished, and the field values are copied into mExtraInfo. That object is then sent to
 * create the topic, and success broadcasts a plaza type update and opens the main screen with a
 * web page on top.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.ui.activity.PinBaseActivity;
import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.FaceWallInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.entity.ShowExtraInfo;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.manager.TopicManager;
import com.jalralor.quanmi.manager.UploadManager;
import com.jalralor.quanmi.network.Server;
import com.jalralor.quanmi.utils.DateTimeUtils;
import com.jalralor.quanmi.utils.ExceptionUtils;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.utils.QuanMiUtils;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.utils.ValidatorUtils;
import com.jalralor.quanmi.widget.FaceWallListItem;
import com.jalralor.quanmi.widget.GroupListItem;
import com.jalralor.quanmi.widget.HorizontalHListItem;
import com.jalralor.quanmi.widget.HorizontalListItem;
import com.jalralor.quanmi.widget.HorizontalTextListItem;
import com.jalralor.quanmi.widget.ToggleListItem;
import com.jalralor.quanmi.widget.WidgetView;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_widget)
public class CreateShowActivity extends PinBaseActivity {
	public static final String KEY_SUBJECT_ID = "key_subject_id";
	public static final String KEY_TOPIC_TYPE = "key_topic_type";

	/**
	 * Stays 0 when the extra is absent, which means a new topic; any other value causes the
	 * existing topic to be loaded for editing.
	 */
	@Extra(KEY_SUBJECT_ID)
	long mSubjectId;
	/**
	 * Chooses the action bar title and the extra-info object, which is cast to ShowExtraInfo, so
	 * it must be a type whose extra info is a ShowExtraInfo.
	 */
	@Extra(KEY_TOPIC_TYPE)
	int mTopicType;

	@ViewById(R.id.layout_base)
	WidgetView mLayoutBase;

	@Bean
	TopicManager mTopicManager;

	/**
	 * Form items are created with the activity, added to mLayoutBase in initWidgetView and read
	 * back in setIdeaExtraInfoCount on submit.
	 */
	HorizontalListItem mTitleHorizontalListItem = new HorizontalListItem();
	FaceWallListItem mFaceWallListItem = new FaceWallListItem();
	HorizontalHListItem mShapHorizontalHListItem = new HorizontalHListItem();
	HorizontalHListItem mBackgroundHorizontalHListItem = new HorizontalHListItem();
	HorizontalTextListItem mExpireHorizontalTextListItem = new HorizontalTextListItem();

	/**
	 * Holds the question and answer items as sub-items; its toggle decides whether they are copied
	 * on submit.
	 */
	GroupListItem mAccessGroupListItem = new GroupListItem(mContext);
	HorizontalListItem mQuestionHorizontalListItem = new HorizontalListItem();
	HorizontalListItem mAnswerHorizontalListItem = new HorizontalListItem();

	ToggleListItem mSquareToggleListItem = new ToggleListItem();
	/**
	 * Object sent on submit; starts as a blank instance for the type and is replaced by the loaded
	 * topic when editing.
	 */
	ShowExtraInfo mExtraInfo;

	@AfterViews
	protected void init() {
		getSupportActionBar().setTitle(TopicUtils.getTopicTitleByType(mTopicType));
		this.initWidgetView();
		// The form is built before the pickers are requested, so the items filled by
		// addFaceWallPic are already in the layout.
		mExtraInfo = (ShowExtraInfo) TopicUtils.getExtraInfoByType(mTopicType);
		this.requestFaceWallPic();
	}

	@Background
	void requestFaceWallPic() {
		try {
			// If this request throws, the pickers stay empty and the edit data is never loaded.
			addFaceWallPic(Server.requestFaceWalls());

			// The edit load is started only after the face-wall lists are queued for the UI
			// thread, so they are filled before afterLoadSuccess looks items up by id.
			if (mSubjectId != 0) {
				requestExtraInfo();// 更新数据
			}

		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		}
	}

	@UiThread
	void addFaceWallPic(FaceWallInfo info) {
		// Assumes both lists are non-empty; the first shape and background become the default
		// selection and the preview.
		mShapHorizontalHListItem.addImageInfo(info.shapes);
		mBackgroundHorizontalHListItem.addImageInfo(info.backgrounds);
		mFaceWallListItem.setShap(info.shapes.get(0).image);
		mFaceWallListItem.setBackground(info.backgrounds.get(0).image);
		mShapHorizontalHListItem.setItemChecked(0);
		mBackgroundHorizontalHListItem.setItemChecked(0);
	}

	private void initWidgetView() {
		// The title must be non-empty and is limited to 25 characters by the attached validators.
		mTitleHorizontalListItem.setTitle(R.string.topic_title_title).setDescriptionHint(R.string.topic_show_title_description_hint).setDescriptionEditable(true)
				.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null)).setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25));
		mLayoutBase.addItem(mTitleHorizontalListItem);

		mFaceWallListItem.setTitle(R.string.topic_description_title).setDescriptionHint(R.string.topic_show_description_description_hint).setDescriptionMultiLine(true)
				.setDescriptionEditable(true);
		mLayoutBase.addItem(mFaceWallListItem);

		// Tapping a picker entry immediately updates the preview in mFaceWallListItem.
		mShapHorizontalHListItem.setOnItemClickListener(new HorizontalHListItem.OnHItemClick() {

			@Override
			public void onItemClick(int position) {
				mFaceWallListItem.setShap(mShapHorizontalHListItem.getItem(position).image);
			}
		});
		mLayoutBase.addItem(mShapHorizontalHListItem);

		mBackgroundHorizontalHListItem.setOnItemClickListener(new HorizontalHListItem.OnHItemClick() {

			@Override
			public void onItemClick(int position) {
				mFaceWallListItem.setBackground(mBackgroundHorizontalHListItem.getItem(position).image);
			}
		});
		mLayoutBase.addItem(mBackgroundHorizontalHListItem);

		mExpireHorizontalTextListItem.setClearText(R.string.topic_expire_time_default);
		// Tapping the expiry description opens a date-time picker, and the chosen string replaces
		// the description; setClearText gives the default text.
		mExpireHorizontalTextListItem.setTitle(R.string.topic_expire_time_title).setDescription(R.string.topic_expire_time_default).setDescriptionOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DateTimeUtils(getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {

					@Override
					public void onSet(String data) {
						mExpireHorizontalTextListItem.setDescription(data);
					}
				}).show();
			}
		});
		mLayoutBase.addItem(mExpireHorizontalTextListItem);

		mAccessGroupListItem.setTitle(R.string.topic_access_mode);
		mAccessGroupListItem.showToggleButton();
		// Access mode starts switched off, so question and answer are ignored unless the user
		// enables it.
		mAccessGroupListItem.setToggleButtonChecked(false);
		mQuestionHorizontalListItem.setTitle(R.string.topic_question_title).setDescriptionHint(R.string.topic_question_description_hint).setDescriptionEditable(true);
		mAccessGroupListItem.addSubListItem(mQuestionHorizontalListItem);
		mAnswerHorizontalListItem.setTitle(R.string.topic_answer_title).setDescriptionHint(R.string.topic_answer_description_hint).setDescriptionEditable(true);
		mAccessGroupListItem.addSubListItem(mAnswerHorizontalListItem);
		mLayoutBase.addItem(mAccessGroupListItem);

		mSquareToggleListItem.setTitle(R.string.topic_send_to_square_title);
		mLayoutBase.addItem(mSquareToggleListItem);
	}

	@Background
	void requestExtraInfo() {
		try {
			showLoadingDialog();
			// The loaded object replaces the blank one, so any values the form does not overwrite
			// on submit, such as question and answer when the toggle is off, are sent back
			// unchanged.
			mExtraInfo = (ShowExtraInfo) mTopicManager.requestTopicInfo(mTopicType, mSubjectId);
			afterLoadSuccess(mExtraInfo);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}

	@UiThread
	void afterLoadSuccess(ShowExtraInfo info) {
		// The title is always restored; content and the picker selection are restored only when
		// isSafe is 0.
		mTitleHorizontalListItem.setDescription(info.title);

		if (info.isSafe == 0) {
			mFaceWallListItem.setDescription(info.content);
			if (info.extraInfo != null) {
				// Selects the stored ids in the pickers and then looks the same ids up again to
				// show their images in the preview.
				mShapHorizontalHListItem.setItemCheckedById(info.extraInfo.shape);
				mBackgroundHorizontalHListItem.setItemCheckedById(info.extraInfo.background);
				mFaceWallListItem.setShap(mShapHorizontalHListItem.getItemById(info.extraInfo.shape).image);
				mFaceWallListItem.setBackground(mBackgroundHorizontalHListItem.getItemById(info.extraInfo.background).image);
			}
		}

	}

	/**
	 * Copies the form into mExtraInfo; it runs on the UI thread just before newTopic hands the
	 * object to the background.
	 */
	void setIdeaExtraInfoCount() {
		mExtraInfo.title = mTitleHorizontalListItem.getDescription().toString();
		mExtraInfo.content = mFaceWallListItem.getDescription().toString();
		if (TextUtils.isEmpty(mExtraInfo.content)) {
			// An empty description is sent as a single space rather than as an empty string.
			mExtraInfo.content = " ";
		}
		// The nested extra info receives the ids of the currently checked shape and background.
		mExtraInfo.extraInfo = mExtraInfo.getInShowExtraInfo();
		mExtraInfo.extraInfo.shape = mShapHorizontalHListItem.getItemCheckedId();
		mExtraInfo.extraInfo.background = mBackgroundHorizontalHListItem.getItemCheckedId();
		// The expiry text is parsed by DateTimeUtils, and the same parse is repeated to fill
		// endTime.
		if (DateTimeUtils.getLongtime(mExpireHorizontalTextListItem.getDescription().toString()) != 0) {// 非0表示有限期
			mExtraInfo.isEnd = 1;// 1 仅限期
			mExtraInfo.endTime = DateTimeUtils.getLongtime(mExpireHorizontalTextListItem.getDescription().toString());
		} else {
			mExtraInfo.isEnd = 0;
		}
		mExtraInfo.isSafe = TopicUtils.boolean2Int(mAccessGroupListItem.isToggleButtonChecked());// 开启加密之后才采取输入问题和答案
		// With the toggle off, question and answer keep whatever mExtraInfo already held,
		// including values loaded for editing.
		if (mAccessGroupListItem.isToggleButtonChecked()) {
			mExtraInfo.question = mQuestionHorizontalListItem.getDescription().toString();
			mExtraInfo.answer = mAnswerHorizontalListItem.getDescription().toString();
		}
		mExtraInfo.isPublic = TopicUtils.boolean2Int(mSquareToggleListItem.isChecked());
		// Photos come from the static UploadManager state, which the submit handler checks for
		// completion first.
		mExtraInfo.images = UploadManager.getUploadPhotos();

	}

	@Background
	void newTopic(ExtraInfo extraInfo) {
		// The loading dialog is closed in finally, so it goes away on both success and
		// IOException.
		try {
			showLoadingDialog();
			ShareInfo shareInfo = mTopicManager.newTopic(extraInfo);
			afterCreateSuccess(shareInfo);
		} catch (IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}

	@UiThread
	void afterCreateSuccess(ShareInfo shareInfo) {
		// Posts the plaza type for the dropdown position stored in QuanMiUtils.selectedTypeItem,
		// the same event MainActivity posts when that dropdown changes.
		EventBus.getDefault().post(new PlazaTypeUpdateEvent(PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));
		// Both activities are started, and the web page launched second ends up on top of the main
		// screen.
		this.startActivity(new Intent(mContext, MainActivity_.class));
		Intent intent = new Intent(mContext, WebActivity_.class);
		intent.putExtra(WebActivity.KEY_SHARE_INFO, mTopicManager.getShareInfo());
		intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.TOPIC_FROM_TYPE);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the submit action handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.create, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_submit) {
			// Submission needs the form validators to pass and every photo upload to have
			// succeeded; otherwise a toast is shown and nothing is sent.
			if (mLayoutBase.validate()) {
				if (!UploadManager.isAllPhotosUploadSucceed()) {
					ToastUtils.showFailureToast(R.string.toast_image_uploading_please_wait);
				} else {
					setIdeaExtraInfoCount();
					newTopic(mExtraInfo);
				}
			}
			// The submit item is always consumed, whether or not a request was started.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
