/*
 * Builds, fills and submits the form for an idea topic whose body is a list of option texts. init
 * sets the action-bar title and adds every form item to mLayoutBase. It then starts from a
 * blank IdeaExtraInfo for mTopicType and, when mSubjectId is nonzero, loads that topic on a
 * background thread and fills the form on the UI thread. The submit menu action validates the
 * form, waits for photo uploads, copies the form into mExtraInfo through setIdeaExtraInfoCount and
 * sends it with newTopic. mExtraInfo is the one object that loading, form copying and submission
 * all share.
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
import com.jalralor.quanmi.entity.IdeaExtraInfo;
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
import com.jalralor.quanmi.widget.HorizontalDeleteListItem;
import com.jalralor.quanmi.widget.HorizontalListItem;
import com.jalralor.quanmi.widget.HorizontalTextListItem;
import com.jalralor.quanmi.widget.SubmitButtonListItem;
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

/**
 * AndroidAnnotations generates a subclass that inflates act_widget and injects the annotated
 * fields, so mLayoutBase and the extras are only usable from init onward.
 */
@EActivity(R.layout.act_widget)
public class CreateIdeaActivity extends FrameTopicActivity{
	
	/**
	 * Callers put the subject id and topic type under these keys. A subject id of 0 means a new
	 * topic, and any other value loads that topic.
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
	 * Stays null until init creates it or requestExtraInfo assigns it. setIdeaExtraInfoCount
	 * writes straight into it, so submitting depends on one of those having run.
	 */
	IdeaExtraInfo mExtraInfo;
	
	/**
	 * The form items are kept as fields so that setIdeaExtraInfoCount and afterLoadSuccess can
	 * read and write them after initWidgetView has configured them.
	 */
	HorizontalListItem mTitleHorizontalListItem = new HorizontalListItem();
	VerticalPhotoListItem mPhotoListItem = new VerticalPhotoListItem();
	GroupListItem mIdeasGroupListItem;
	ToggleListItem mSingleMultipleToggleListItem = new ToggleListItem();
	HorizontalTextListItem mExpireHorizontalTextListItem = new HorizontalTextListItem();
	GroupListItem mAccessGroupListItem = new GroupListItem(mContext);
	HorizontalListItem mQuestionHorizontalListItem = new HorizontalListItem();
	HorizontalListItem mAnswerHorizontalListItem = new HorizontalListItem();
	ToggleListItem mSquareToggleListItem = new ToggleListItem();
	
    @AfterViews
    protected void init() {
    	getSupportActionBar().setTitle(TopicUtils.getTopicTitleByType(mTopicType));
    	initWidgetView();
    	// The cast holds only if TopicUtils returns an IdeaExtraInfo for this topic type;
    	// otherwise it throws ClassCastException. A loaded record replaces it.
    	mExtraInfo = (IdeaExtraInfo) TopicUtils.getExtraInfoByType(mTopicType);
    	if(mSubjectId != 0) {
    		requestExtraInfo();
    	}
    }

	private void initWidgetView() {
		mIdeasGroupListItem = new GroupListItem(mContext);
		// 标题
		mTitleHorizontalListItem.setTitle(R.string.topic_title_title)
			.setDescriptionHint(R.string.topic_idea_title_description_hint)
			.setDescriptionEditable(true)
			.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null))
			.setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25));
		// Items show in the order they are added. The title carries two validators, a not-empty
		// one and a TooLongValidator capped at 25.
		mLayoutBase.addItem(mTitleHorizontalListItem);
		// 描述
		mPhotoListItem.setTitle(R.string.topic_description_title)
			.setDescriptionHint(R.string.topic_idea_description_description_hint)
			.setDescriptionMultiLine(true)
			.setDescriptionEditable(true);
		mLayoutBase.addItem(mPhotoListItem);
		
		setOnSelectPhotoListener(new SelectPhotoListener() {
			
			@Override
			public void onSelected(List<String> filePaths) {
				// The chosen file paths only change what the photo item shows. The images actually
				// submitted come from UploadManager.getUploadPhotos in setIdeaExtraInfoCount.
				mPhotoListItem.setPhotoUrl(filePaths);
			}
		});
		
		// 创意选项
		mIdeasGroupListItem.setTitle(R.string.topic_idea_group_title);
		// The form starts with three blank option rows. Each has a not-empty validator, so
		// mLayoutBase.validate fails while any of them is left empty.
		for(int i = 0; i < 3; ++i) {
			mIdeasGroupListItem.addSubListItem(new HorizontalDeleteListItem()
					.setDescriptionHint(R.string.topic_idea_item_description_hint)
					.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null))
					.setDescriptionMultiLine(true)
					.setDescriptionEditable(true));
		}
		mLayoutBase.addItem(mIdeasGroupListItem);
		// Every click appends one more option row with the same hint and validator. Nothing in
		// this code limits the number of rows.
		mLayoutBase.addItem(new SubmitButtonListItem()
				.setButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIdeasGroupListItem.addSubListItem(new HorizontalDeleteListItem()
				.setDescriptionHint(R.string.topic_idea_item_description_hint)
				.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null))
				.setDescriptionMultiLine(true)
				.setDescriptionEditable(true));
			}
		}));
		
		// 选项类别
		mSingleMultipleToggleListItem.setBackgroundDrawable(R.drawable.toggle_button_single_multiple)
			.setTitle(R.string.topic_choice_type_title);
		// Unchecked means single choice. setIdeaExtraInfoCount turns this state into
		// extraInfo.isMultiple.
		mSingleMultipleToggleListItem.setChecked(false);
		mLayoutBase.addItem(mSingleMultipleToggleListItem);
		
		// 过期时间
		mExpireHorizontalTextListItem.setClearText(R.string.topic_expire_time_default);
		// The description starts as the default text. The date-time dialog replaces it with its
		// chosen string, which setIdeaExtraInfoCount later parses with DateTimeUtils.getLongtime.
		mExpireHorizontalTextListItem.setTitle(R.string.topic_expire_time_title)
			.setDescription(R.string.topic_expire_time_default)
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
		mLayoutBase.addItem(mExpireHorizontalTextListItem);
		
		// 访问控制
		mAccessGroupListItem.setTitle(R.string.topic_access_mode);
		// Access control starts off. The question and answer rows are read only while this toggle
		// is checked.
		mAccessGroupListItem.showToggleButton();
		mAccessGroupListItem.setToggleButtonChecked(false);
		mQuestionHorizontalListItem.setTitle(R.string.topic_question_title)
			.setDescriptionHint(R.string.topic_question_description_hint)
			.setDescriptionEditable(true);
		mAccessGroupListItem.addSubListItem(mQuestionHorizontalListItem);
		mAnswerHorizontalListItem.setTitle(R.string.topic_answer_title)
			.setDescriptionHint(R.string.topic_answer_description_hint)
			.setDescriptionEditable(true);
		mAccessGroupListItem.addSubListItem(mAnswerHorizontalListItem);
		mLayoutBase.addItem(mAccessGroupListItem);

		// 发送到广场
		mSquareToggleListItem.setTitle(R.string.topic_send_to_square_title);
		// The checked state of this toggle becomes isPublic on submit.
		mLayoutBase.addItem(mSquareToggleListItem);
	}
	
	/**
	 * Copies every form value into mExtraInfo just before newTopic. Fields that no form item
	 * covers keep whatever mExtraInfo already held.
	 */
	void setIdeaExtraInfoCount() {
		mExtraInfo.title = mTitleHorizontalListItem.getDescription().toString();
		mExtraInfo.content = mPhotoListItem.getDescription().toString();
		if (TextUtils.isEmpty(mExtraInfo.content)) {
			// A blank description is replaced by a single space, so content is never empty when it
			// is submitted.
			mExtraInfo.content = " ";
		}
		// The nested idea info from getInIdeaExtraInfo is attached first, because options and
		// isMultiple are written into it below.
		mExtraInfo.extraInfo = mExtraInfo.getInIdeaExtraInfo();
		List<String> ideaList = mIdeasGroupListItem.getAllChildDescription();
		// The options array takes the rows' descriptions in order. For example, rows "a", "b" and
		// "c" give options of length 3: {"a", "b", "c"}.
		mExtraInfo.extraInfo.options = new String[ideaList.size()];
		for (int i = 0; i < ideaList.size(); i++) {
			mExtraInfo.extraInfo.options[i] = ideaList.get(i);
		}
		// When getLongtime returns nonzero, for a picked time, isEnd is 1 and endTime is that
		// value. When it returns 0, isEnd is 0 and endTime is left as it was.
		if (DateTimeUtils.getLongtime(mExpireHorizontalTextListItem
				.getDescription().toString()) != 0) {
			mExtraInfo.isEnd = 1;
			mExtraInfo.endTime = DateTimeUtils
					.getLongtime(mExpireHorizontalTextListItem
							.getDescription().toString());
		} else {
			mExtraInfo.isEnd = 0;
		}
		mExtraInfo.extraInfo.isMultiple = TopicUtils
				.boolean2Int(mSingleMultipleToggleListItem.isChecked());
		mExtraInfo.isSafe = TopicUtils
				.boolean2Int(mAccessGroupListItem.isToggleButtonChecked());
		// With access control off, question and answer are not overwritten and keep their earlier
		// values, including any values loaded from the server.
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

	@Background
	void requestExtraInfo() {
		try {
			showLoadingDialog();
			mExtraInfo = (IdeaExtraInfo) mTopicManager.requestTopicInfo(mTopicType, mSubjectId);
			afterLoadSuccess(mExtraInfo);
		} catch(IOException e) {
			// On an IOException, mExtraInfo keeps whatever value it had and the form keeps its
			// defaults.
			ExceptionUtils.handleException(e);
		} finally {
			closeLoadingDialog();
		}
	}
	
	@UiThread
	void afterLoadSuccess(IdeaExtraInfo extraInfo) {
		mTitleHorizontalListItem.setDescription(extraInfo.title);
		
		// The title is always restored. Description, photos, options and the choice type are
		// restored only when isSafe is 0.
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
			
			// 选项
			if(extraInfo.extraInfo != null && extraInfo.extraInfo.options != null) {
				// The loaded options replace the three blank starting rows, giving one row per
				// option. These rows are created without the hint that the starting rows have.
				mIdeasGroupListItem.removeAllChildItems();
				for(String option : extraInfo.extraInfo.options) {
					mIdeasGroupListItem.addSubListItem(new HorizontalDeleteListItem().setDescription(option)
							.setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null)));
				}
			}
			
			// 是否多选
			if(extraInfo.extraInfo != null) {
				mSingleMultipleToggleListItem.setChecked(TopicUtils.int2Boolean(extraInfo.extraInfo.isMultiple));
			}

			
		}
	}
	
	/**
	 * Sends the topic off the main thread. afterCreateSuccess runs only when newTopic returns
	 * without an IOException.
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
		// Tells plaza subscribers to refresh the type at QuanMiUtils.selectedTypeItem. It then
		// opens MainActivity_ and stacks WebActivity_ on top.
		EventBus.getDefault().post(new PlazaTypeUpdateEvent(
				PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));
		startActivity(new Intent(mContext, MainActivity_.class));
		Intent intent = new Intent(mContext, WebActivity_.class);
		// The share info passed on is read from mTopicManager.getShareInfo, not from the info
		// parameter.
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
    		// The checks run in order: form validation, then photo uploads, then copying and
    		// submitting. A failed validation or an unfinished upload stops before mExtraInfo is
    		// touched.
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
    		// Returns true even when validation fails, so the submit click is always consumed
    		// here.
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
}
