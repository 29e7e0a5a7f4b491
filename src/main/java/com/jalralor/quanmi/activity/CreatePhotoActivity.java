/*
 * Builds, fills and submits the form for a photo topic: a title, a description with photos, an
 * expiry time, question-and-answer access control and a send-to-plaza toggle. init starts from
 * the default ExtraInfo for mTopicType; when mSubjectId is nonzero, it also loads the existing
 * topic in the background and shows it. On submit, the form is validated, photo uploads must
 * be finished, the values are copied into mExtraInfo, and newTopic sends it. mExtraInfo is shared
 * by loading, copying and submission.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.ShareInfo;
import com.jalralor.quanmi.event.PlazaTypeUpdateEvent;
import com.jalralor.quanmi.manager.TopicManager;
import com.jalralor.quanmi.manager.UploadManager;
import com.jalralor.quanmi.utils.DateTimeUtils;
import com.jalralor.quanmi.utils.ExceptionUtils;
import com.jalralor.quanmi.utils.PlazaUtils;
import com.jalralor.quanmi.utils.QuanMiUtils;
import com.jalralor.quanmi.utils.TopicUtils;
import com.jalralor.quanmi.utils.ValidatorUtils;
import com.jalralor.quanmi.widget.GroupListItem;
import com.jalralor.quanmi.widget.HorizontalListItem;
import com.jalralor.quanmi.widget.HorizontalTextListItem;
import com.jalralor.quanmi.widget.ToggleListItem;
import com.jalralor.quanmi.widget.VerticalPhotoListItem;
import com.jalralor.quanmi.widget.WidgetView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_widget)
public class CreatePhotoActivity extends FrameTopicActivity {
    
    /**
     * Callers put the subject id and topic type under these keys. A subject id of 0 selects a new
     * topic rather than loading one.
     */
    public static final String KEY_SUBJECT_ID = "key_subject_id";
	public static final String KEY_TOPIC_TYPE = "key_topic_type";
	
	@ViewById(R.id.layout_base)
	WidgetView mLayoutBase;
	
	@Extra(KEY_SUBJECT_ID)
	long mSubjectId;
	
	@Extra(KEY_TOPIC_TYPE)
	int mTopicType;
	
	@Bean
	TopicManager mTopicManager;
	
	/**
	 * Stays null until init or requestExtraInfo assigns it. setIdeaExtraInfoCount writes into it
	 * directly, so it must be set before a submit.
	 */
	ExtraInfo mExtraInfo;
	
	/**
	 * The form items are fields so that afterLoadSuccess and setIdeaExtraInfoCount can reach them
	 * after initWidgetView has set them up.
	 */
	HorizontalListItem mTitleHorizontalListItem = new HorizontalListItem();
	VerticalPhotoListItem mPhotoListItem = new VerticalPhotoListItem();
	HorizontalTextListItem mExpireHorizontalTextListItem = new HorizontalTextListItem();
	GroupListItem mAccessGroupListItem = new GroupListItem(mContext);
	HorizontalListItem mQuestionHorizontalListItem = new HorizontalListItem();
	HorizontalListItem mAnswerHorizontalListItem = new HorizontalListItem();
	ToggleListItem mSquareToggleListItem = new ToggleListItem();
	
    @AfterViews
    protected void init() {
    	getSupportActionBar().setTitle(TopicUtils.getTopicTitleByType(mTopicType));
    	initWidgetView();
    	mExtraInfo = TopicUtils.getExtraInfoByType(mTopicType);
    	if(mSubjectId != 0) {
    		//request from server; the loaded record replaces the one above
    		requestExtraInfo();
    	}
    }

	private void initWidgetView() {
		// 标题
		mTitleHorizontalListItem.setTitle(R.string.topic_title_title)
			.setDescriptionHint(R.string.topic_photo_title_description_hint)
			.setDescriptionEditable(true)
			.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null))
			.setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25));
		// The title must be non-empty and pass a TooLongValidator capped at 25.
		mLayoutBase.addItem(mTitleHorizontalListItem);
		// 描述
		mPhotoListItem.setTitle(R.string.topic_description_title)
			.setDescriptionHint(R.string.topic_photo_description_description_hint)
			.setDescriptionMultiLine(true)
			.setDescriptionEditable(true);
		mLayoutBase.addItem(mPhotoListItem);
		
		setOnSelectPhotoListener(new SelectPhotoListener() {
			
			@Override
			public void onSelected(List<String> filePaths) {
				// Only updates the displayed photos. The submitted images are taken from
				// UploadManager.getUploadPhotos.
				mPhotoListItem.setPhotoUrl(filePaths);
			}
		});
		
		// 访问控制
		mAccessGroupListItem.setTitle(R.string.topic_access_mode);
		mAccessGroupListItem.showToggleButton();
		mAccessGroupListItem.setToggleButtonChecked(false);
		// The expiry description starts as the default text. The picker's chosen string replaces
		// it, and getLongtime parses that string on submit.
		mExpireHorizontalTextListItem.setClearText(R.string.topic_expire_time_default);
		mExpireHorizontalTextListItem.setTitle(R.string.topic_expire_time_title)
			.setDescription(R.string.topic_expire_time_default)
			.setDescriptionEditable(true)
			.setDescriptionOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DateTimeUtils(getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {
					
					@Override
					public void onSet(String time) {
						mExpireHorizontalTextListItem.setDescription(time);
					}
				}).show();
			}
		});
		// The expiry item is added before the access group, which gets its question and answer
		// rows below.
		mLayoutBase.addItem(mExpireHorizontalTextListItem);
		mQuestionHorizontalListItem.setTitle(R.string.topic_question_title)
			.setDescriptionHint(R.string.topic_question_description_hint)
			.setDescriptionEditable(true);
		// The question and answer rows live inside the access group, whose toggle starts
		// unchecked.
		mAccessGroupListItem.addSubListItem(mQuestionHorizontalListItem);
		mAnswerHorizontalListItem.setTitle(R.string.topic_answer_title)
			.setDescriptionHint(R.string.topic_answer_description_hint)
			.setDescriptionEditable(true);
		mAccessGroupListItem.addSubListItem(mAnswerHorizontalListItem);
		mLayoutBase.addItem(mAccessGroupListItem);

		// 发送到广场
		mSquareToggleListItem.setTitle(R.string.topic_send_to_square_title);
		// The toggle's checked state becomes isPublic on submit.
		mLayoutBase.addItem(mSquareToggleListItem);
	}
	
	/**
	 * Loads the topic on a background thread and hands it to afterLoadSuccess on the UI thread.
	 * The loading dialog closes in finally, even after an IOException.
	 */
	@Background
	void requestExtraInfo() {
		try {
			showLoadingDialog();
			mExtraInfo = mTopicManager.requestTopicInfo(mTopicType, mSubjectId);
			afterLoadSuccess(mExtraInfo);
		} catch(IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}
	
	@UiThread
	void afterLoadSuccess(ExtraInfo extraInfo) {
		mTitleHorizontalListItem.setDescription(extraInfo.title);

		// The title is always shown. The description and photos are filled only when isSafe is 0.
		if(extraInfo.isSafe == 0) {
			// 描述及照片
			mPhotoListItem.setDescription(extraInfo.content);
			List<String> imageList = extraInfo.images;
			if (imageList != null) {
				List<String> urlList = new ArrayList<String>();
				for (String url : imageList) {
					urlList.add(url);
				}
				mPhotoListItem.setPhotoUrl(urlList);
			}
		}
	}
	
	/**
	 * Copies the form into mExtraInfo right before newTopic. Values the form does not cover are
	 * left as they were.
	 */
	void setIdeaExtraInfoCount() {
		mExtraInfo.title = mTitleHorizontalListItem
				.getDescription().toString();
		mExtraInfo.content = mPhotoListItem.getDescription().toString();
		if (TextUtils.isEmpty(mExtraInfo.content)) {
			// An empty description becomes a single space, so submitted content is never empty.
			mExtraInfo.content = " ";
		}
		// A nonzero getLongtime result sets isEnd to 1 along with endTime. A result of 0, as for
		// an unpicked time, sets isEnd to 0 and leaves endTime unchanged.
		if (DateTimeUtils.getLongtime(mExpireHorizontalTextListItem
				.getDescription().toString()) != 0) {
			mExtraInfo.isEnd = 1;
			mExtraInfo.endTime = DateTimeUtils
					.getLongtime(mExpireHorizontalTextListItem
							.getDescription().toString());
		} else {
			mExtraInfo.isEnd = 0;
		}
		mExtraInfo.isSafe = TopicUtils
				.boolean2Int(mAccessGroupListItem.isToggleButtonChecked());
		// The question and answer are copied only while access control is on. Otherwise they keep
		// their previous values.
		if (mAccessGroupListItem.isToggleButtonChecked()) {
			mExtraInfo.question = mQuestionHorizontalListItem.getDescription()
					.toString();
			mExtraInfo.answer = mAnswerHorizontalListItem.getDescription()
					.toString();
		}
		mExtraInfo.isPublic = TopicUtils.boolean2Int(mSquareToggleListItem
				.isChecked());
		mExtraInfo.images = UploadManager.getUploadPhotos();
	}
	
	/**
	 * Submits off the main thread. afterCreateSuccess runs only if newTopic completes without an
	 * IOException.
	 */
	@Background
	void newTopic(ExtraInfo extraInfo) {
		try {
			showLoadingDialog();
			ShareInfo shareInfo = mTopicManager.newTopic(extraInfo);
			afterCreateSuccess(shareInfo);
		} catch(IOException e) {
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}
	
	@UiThread
	void afterCreateSuccess(ShareInfo info) {
		// Asks plaza subscribers to refresh the selected type. Then it opens MainActivity_ with
		// WebActivity_ on top, passing the share info from mTopicManager.getShareInfo.
		EventBus.getDefault().post(new PlazaTypeUpdateEvent(
				PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));
		startActivity(new Intent(mContext, MainActivity_.class));
		Intent intent = new Intent(mContext, WebActivity_.class);
		intent.putExtra(WebActivity.KEY_SHARE_INFO, mTopicManager.getShareInfo());
		intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.TOPIC_FROM_TYPE);
		startActivity(intent);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.action_submit) {
    		// Validation comes first and photo uploads second. Only when both pass is mExtraInfo
    		// filled and sent.
    		if(mLayoutBase.validate()) {
    			if (!UploadManager.isAllPhotosUploadSucceed()) {
    				ToastUtils.showFailureToast(R.string.toast_image_uploading_please_wait);
    			} else {
    				// 生成topic extra info count
       				setIdeaExtraInfoCount();
    				// 提交
        			newTopic(mExtraInfo);
    			}
    		}
    		// Consumes the submit click even when validation or the upload check stops it.
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }

}
