/*
 * Builds a form for creating an action topic by stacking editable rows into one widget container,
 * optionally pre-filling them from a server record, and submitting the collected values as a new
 * topic. init sets the bar title and builds the rows. It then takes a blank info object for the
 * topic type and, when a subject id is passed, fetches existing info in the background. The
 * three date pickers check each other's current text before accepting a chosen time. On submit the
 * container validates every row and photo uploads must have finished; then the row values are
 * copied into mExtraInfo and sent on a background thread, and success posts a plaza update event
 * and opens the main and web screens.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.ActionExtraInfo;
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
import com.jalralor.quanmi.widget.HorizontalCountItem;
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

/**
 * 创建ACTION
 */
@EActivity(R.layout.act_widget)
public class CreateActionActivity extends FrameTopicActivity {

    public static final String KEY_TOPIC_TYPE = "key_topic_type";
    public static final String KEY_SUBJECT_ID = "key_subject_id";

    /**
     * Zero means there is no existing subject; init uses that value to choose between fetching a
     * record and using a blank template.
     */
    @Extra(KEY_SUBJECT_ID)
    long mSubjectId;
    @Extra(KEY_TOPIC_TYPE)
    int mTopicType;

    /**
     * Container that every row is added to; its validate() runs the validators attached to each
     * row when submit is pressed.
     */
    @ViewById(R.id.layout_base)
    WidgetView mLayoutBase;


    /**
     * Rows are created once with the activity and reused; setIdeaExtraInfoCount reads their
     * displayed text back, so that text is the form's only state.
     */
    HorizontalListItem mTitleHorizontalListItem = new HorizontalListItem();
    VerticalPhotoListItem mPhotoListItem = new VerticalPhotoListItem();
    HorizontalTextListItem mTimeStartHorizontalTextListItem = new HorizontalTextListItem();
    HorizontalTextListItem mTimeEndHorizontalTextListItem = new HorizontalTextListItem();
    HorizontalListItem mPositionHorizontalListItem = new HorizontalListItem();
    HorizontalCountItem mJoinHorizontalListItem = new HorizontalCountItem();
    HorizontalTextListItem mExpireHorizontalTextListItem = new HorizontalTextListItem();
    /**
     * Access-mode group row; the question and answer rows below are attached to it as sub-items.
     */
    GroupListItem mAccessGroupListItem = new GroupListItem(mContext);
    HorizontalListItem mQuestionHorizontalListItem = new HorizontalListItem();
    HorizontalListItem mAnswerHorizontalListItem = new HorizontalListItem();
    ToggleListItem mSquareToggleListItem = new ToggleListItem();


    @AfterViews
    protected void init() {
        // The bar title depends only on the topic type passed in, not on whether a subject is
        // being loaded.
        getSupportActionBar().setTitle(TopicUtils.getTopicTitleByType(mTopicType));

        initWidgetView();

        // A fresh info object for the topic type is used straight away; a nonzero subject id also
        // loads that record asynchronously, which replaces it once it arrives.
        // The cast requires the type to map to an ActionExtraInfo, or a ClassCastException is
        // thrown here.
        mExtraInfo = (ActionExtraInfo) TopicUtils.getExtraInfoByType(mTopicType);
        if (mSubjectId != 0) {
            requestExtraInfo();
        }


    }


    /**
     * Object that is filled from the rows and submitted; init sets it before any submit, and a
     * loaded record replaces it.
     */
    ActionExtraInfo mExtraInfo;

    @Bean
    TopicManager mTopicManager;


    /**
     * The order of the addItem calls is the display order: title, description with photos, expire
     * time, start, end, position, join limit, access group, then the square toggle.
     */
    private void initWidgetView() {

        // Validators are chained on one row; the title must be non-empty and pass a length limit
        // of 25.
        mTitleHorizontalListItem
                .setTitle(R.string.topic_action_title)
                .setDescriptionHint(R.string.topic_action_title_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null))
                .setDescriptionValidator(
                        new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long
                                , 25));
        mLayoutBase.addItem(mTitleHorizontalListItem);


        // The description row also holds the photo list; its text must be non-empty and pass a
        // length limit of 5000.
        mPhotoListItem
                .setTitle(R.string.topic_action_description_title)
                .setDescriptionHint(R.string.topic_action_description_description_hint)
                .setDescriptionMultiLine(true)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_action_description_null))
                .setDescriptionValidator(
                        new ValidatorUtils.TooLongValidator(R.string.fail_action_description_too_long
                                , 5000));
        mLayoutBase.addItem(mPhotoListItem);
        // Each photo pick replaces the row's whole path list; upload success is checked separately
        // through UploadManager at submit time.
        setOnSelectPhotoListener(new FrameTopicActivity.SelectPhotoListener() {
            @Override
            public void onSelected(List<String> filePaths) {
                mPhotoListItem.setPhotoUrl(filePaths);
            }
        });


        // Clear text and initial description use the same hint string; the pickers below treat a
        // getLongtime result of 0 as no time chosen.
        mExpireHorizontalTextListItem.setClearText(R.string.topic_action_time_start_description_hint);
        mExpireHorizontalTextListItem
                .setTitle(R.string.topic_action_expire_time_title)
                .setDescription(R.string.topic_action_time_start_description_hint)
                .setDescriptionValidator(new ValidatorUtils.TimeValidator(R.string.fail_action_expire_time_null))
                .setDescriptionOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateTimeUtils(getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {
                            @Override
                            public void onSet(String dateTime) {
                                // An expire time is accepted only if no start is set or it is not
                                // after the start; e.g. start 10:00 and expire 09:00 is stored,
                                // while expire 11:00 shows the toast and leaves the row unchanged.
                                long startTime = DateTimeUtils.getLongtime(
                                        mTimeStartHorizontalTextListItem.getDescription().toString());
                                if (startTime != 0) {
                                    long endTime = DateTimeUtils.getLongtime(dateTime);

                                    if (startTime < endTime) {
                                        ToastUtils.showFailureToast(R.string.toast_action_start_expire);
                                    } else {
                                        mExpireHorizontalTextListItem.setDescription(dateTime);
                                    }
                                } else {
                                    mExpireHorizontalTextListItem.setDescription(dateTime);
                                }
                            }
                        }).show();
                    }
                });
        mLayoutBase.addItem(mExpireHorizontalTextListItem);


        mTimeStartHorizontalTextListItem.setClearText(R.string.topic_action_time_start_description_hint);
        mTimeStartHorizontalTextListItem
                .setTitle(R.string.topic_action_time_start_title)
                .setDescription(R.string.topic_action_time_start_description_hint)
                .setDescriptionValidator(new ValidatorUtils.TimeValidator(R.string.fail_action_time_start_null))
                .setDescriptionOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateTimeUtils(getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {
                            @Override
                            public void onSet(String dateTime) {
                                // Mirror of the expire check: a start is rejected with the same
                                // toast when it falls before an already chosen expire time, so
                                // expire never ends up later than start.
                                long expireTime = DateTimeUtils.getLongtime(
                                        mExpireHorizontalTextListItem.getDescription().toString());
                                if (expireTime != 0) {
                                    long startTime = DateTimeUtils.getLongtime(dateTime);
                                    if (startTime < expireTime) {
                                        ToastUtils.showFailureToast(R.string.toast_action_start_expire);
                                    } else {
                                        mTimeStartHorizontalTextListItem.setDescription(dateTime);
                                    }
                                } else {
                                    mTimeStartHorizontalTextListItem.setDescription(dateTime);
                                }
                            }
                        }).show();
                    }
                });
        mLayoutBase.addItem(mTimeStartHorizontalTextListItem);


        mTimeEndHorizontalTextListItem.setClearText(R.string.topic_action_time_end_description_hint);
        mTimeEndHorizontalTextListItem
                .setTitle(R.string.topic_action_time_end_title)
                .setDescription(R.string.topic_action_time_end_description_hint)
                .setDescriptionValidator(new ValidatorUtils.TimeValidator(R.string.fail_action_time_end_null))
                .setDescriptionOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DateTimeUtils(getSupportFragmentManager(), new DateTimeUtils.SetDateTimeCallback() {
                            @Override
                            public void onSet(String dateTime) {
                                // Both other times are read first; each check returns before
                                // setDescription, so a rejected pick keeps the previous end value.
                                long expireTime = DateTimeUtils.getLongtime(
                                        mExpireHorizontalTextListItem.getDescription().toString());
                                long startTime = DateTimeUtils.getLongtime(
                                        mTimeStartHorizontalTextListItem.getDescription().toString());

                                if (expireTime != 0) {
                                    long endTime = DateTimeUtils.getLongtime(dateTime);

                                    // The end must not be before the expire time; e.g. expire
                                    // 10:00 and end 09:00 shows toast_action_end_expire.
                                    if (expireTime > endTime) {
                                        ToastUtils.showFailureToast(R.string.toast_action_end_expire);
                                        return;
                                    }
                                }

                                // The end must not be before the start; e.g. start 10:00 and end
                                // 09:30 shows toast_action_early.
                                if (startTime != 0) {
                                    long endTime = DateTimeUtils.getLongtime(dateTime);
                                    if (startTime > endTime) {
                                        ToastUtils.showFailureToast(R.string.toast_action_early);
                                        return;
                                    }
                                }


                                mTimeEndHorizontalTextListItem.setDescription(dateTime);
                            }
                        }).show();
                    }
                });
        mLayoutBase.addItem(mTimeEndHorizontalTextListItem);


        // The address must be non-empty and pass the length checks with limits 100 (too long) and
        // 4 (too short).
        mPositionHorizontalListItem
                .setTitle(R.string.topic_action_position_title)
                .setDescriptionHint(R.string.topic_action_position_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_action_address_null))
                .setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.fail_action_address_too_long
                        , 100))
                .setDescriptionValidator(new ValidatorUtils.TooShortValidator(R.string.fail_action_address_too_shore
                        , 4));
        mLayoutBase.addItem(mPositionHorizontalListItem);


        // Numeric keyboard plus a validator with bounds 0 and 500; setIdeaExtraInfoCount parses
        // the text only when it is non-empty.
        mJoinHorizontalListItem.setTitle(R.string.topic_action_join_title)
                .setDescriptionInputType(InputType.TYPE_CLASS_NUMBER)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new ValidatorUtils.NullableIntegerValidator(0, 500))
        ;
        mLayoutBase.addItem(mJoinHorizontalListItem);


        // Access mode starts unchecked; the question and answer rows carry no validators and are
        // read only when the toggle is checked.
        mAccessGroupListItem.setTitle(R.string.topic_access_mode);
        mAccessGroupListItem.setToggleButtonChecked(false);
        mAccessGroupListItem.showToggleButton();

        mQuestionHorizontalListItem.setTitle(R.string.topic_question_title)
                .setDescriptionHint(R.string.topic_question_description_hint)
                .setDescriptionEditable(true);
        mAccessGroupListItem.addSubListItem(mQuestionHorizontalListItem);
        mAnswerHorizontalListItem.setTitle(R.string.topic_answer_title)
                .setDescriptionHint(R.string.topic_answer_description_hint)
                .setDescriptionEditable(true);
        mAccessGroupListItem.addSubListItem(mAnswerHorizontalListItem);

        mLayoutBase.addItem(mAccessGroupListItem);


        mSquareToggleListItem.setTitle(R.string.topic_send_to_square_title);
        mLayoutBase.addItem(mSquareToggleListItem);

    }


    /**
     * Runs off the UI thread; the loading dialog is closed in finally whether the request succeeds
     * or throws IOException.
     */
    @Background
    void requestExtraInfo() {

        try {
            showLoadingDialog();


            // Replaces mExtraInfo with the fetched record, so a later submit edits that record
            // rather than a blank template.
            mExtraInfo = (ActionExtraInfo) mTopicManager.requestTopicInfo(mTopicType, mSubjectId);
            afterLoadSuccess(mExtraInfo);

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    /**
     * The title is always filled in. Content, photos, address and join limit are filled only when
     * isSafe is 0. Time rows, expire, access mode and the square toggle are never pre-filled here.
     */
    @UiThread
    void afterLoadSuccess(ActionExtraInfo extraInfo) {

        mTitleHorizontalListItem.setDescription(extraInfo.title);

        if (extraInfo.isSafe == 0) {
            mPhotoListItem.setDescription(extraInfo.content);
            List<String> imageList = extraInfo.images;
            if (imageList != null) {
                // The image URLs are copied into a new list before being handed to the photo row,
                // so the row does not get the entity's own list object.
                List<String> list = new ArrayList<>();
                for (String image : imageList) {
                    list.add(image);
                }
                mPhotoListItem.setPhotoUrl(list);
            }

            if (extraInfo.extraInfo != null) {
                mPositionHorizontalListItem.setDescription(extraInfo.extraInfo.address);
                // String concatenation turns the limit into text for the editable count row.
                mJoinHorizontalListItem.setDescription(extraInfo.extraInfo.limit + "");
            }

        }
    }

    /**
     * Copies row text into mExtraInfo; it runs only after validate() has passed, which the parse
     * steps below rely on.
     */
    void setIdeaExtraInfoCount() {

        mExtraInfo.title = mTitleHorizontalListItem.getDescription().toString();
        mExtraInfo.content = mPhotoListItem.getDescription().toString();
        // The start, end, address and limit writes below all go to the nested object this call
        // returns.
        mExtraInfo.extraInfo = mExtraInfo.getInActionExtraInfo();
        // A time row overwrites its field only when its text parses to nonzero, so an unset row
        // keeps whatever value the nested object already had.
        if (DateTimeUtils.getLongtime(mTimeStartHorizontalTextListItem.getDescription().toString()) != 0) {
            mExtraInfo.extraInfo.startAt = DateTimeUtils.getLongtime(
                    mTimeStartHorizontalTextListItem.getDescription().toString());
        }
        if (DateTimeUtils.getLongtime(mTimeEndHorizontalTextListItem.getDescription().toString()) != 0) {
            mExtraInfo.extraInfo.endAt = DateTimeUtils.getLongtime(
                    mTimeEndHorizontalTextListItem.getDescription().toString());
        }
        mExtraInfo.extraInfo.address = mPositionHorizontalListItem.getDescription().toString();
        if (!TextUtils.isEmpty(mJoinHorizontalListItem.getDescription().toString())) {
            // parseInt relies on the join row's validator having accepted the text; e.g. "30"
            // becomes 30, and empty text leaves limit unchanged.
            mExtraInfo.extraInfo.limit = Integer.parseInt(mJoinHorizontalListItem.getDescription().toString());
        }


        // A chosen expire time sets isEnd to 1 with endTime; without one isEnd is 0 and endTime is
        // left as it was.
        if (DateTimeUtils.getLongtime(mExpireHorizontalTextListItem.getDescription().toString()) != 0) {
            mExtraInfo.isEnd = 1;
            mExtraInfo.endTime = DateTimeUtils.getLongtime(
                    mExpireHorizontalTextListItem.getDescription().toString());
        } else {
            mExtraInfo.isEnd = 0;
        }

        // Question and answer are copied only when access mode is on; when it is off they keep
        // their prior values while isSafe becomes the converted false.
        mExtraInfo.isSafe = TopicUtils.boolean2Int(mAccessGroupListItem.isToggleButtonChecked());
        if (mAccessGroupListItem.isToggleButtonChecked()) {
            mExtraInfo.question = mQuestionHorizontalListItem.getDescription().toString();
            mExtraInfo.answer = mAnswerHorizontalListItem.getDescription().toString();
        }
        mExtraInfo.isPublic = TopicUtils.boolean2Int(mSquareToggleListItem.isChecked());

        // Images come from UploadManager's uploaded results, not from the photo row's local paths;
        // submit blocks until all uploads have succeeded.
        mExtraInfo.images = UploadManager.getUploadPhotos();
    }

    /**
     * Same background pattern as requestExtraInfo: the dialog is closed in finally, and an
     * IOException goes to ExceptionUtils instead of the success path.
     */
    @Background
    void newTopic(ExtraInfo info) {
        try {
            showLoadingDialog();

            ShareInfo shareInfo = mTopicManager.newTopic(info);

            afterCreateSuccess(shareInfo);

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }

    }

    /**
     * Runs on the UI thread after a successful create.
     */
    @UiThread
    void afterCreateSuccess(ShareInfo info) {

        // Posts an update carrying the plaza type from the currently selected type item, so plaza
        // subscribers can refresh for it.
        EventBus.getDefault().post(new PlazaTypeUpdateEvent(PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));

        // The main screen is started before the web screen, so the web screen opens on top of it.
        startActivity(new Intent(mContext, MainActivity_.class));

        Intent intent = new Intent(mContext, WebActivity_.class);
        // The share data passed on is read from the topic manager, with from-type 2 as a second
        // extra.
        intent.putExtra(WebActivity.KEY_SHARE_INFO, mTopicManager.getShareInfo());
        intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.TOPIC_FROM_TYPE);
        startActivity(intent);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated create menu supplies the action_submit item handled below.
        getMenuInflater().inflate(R.menu.create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Submit runs in a fixed order: all rows must validate, then all photos must be uploaded,
        // and only then is the info filled in and sent.
        if (item.getItemId() == R.id.action_submit) {
            if (mLayoutBase.validate()) {
                if (!UploadManager.isAllPhotosUploadSucceed()) {
                    ToastUtils.showFailureToast(R.string.toast_image_uploading_please_wait);
                } else {
                    setIdeaExtraInfoCount();
                    newTopic(mExtraInfo);
                }
            }
        }

        // The superclass is called for every item, including submit, so its own menu handling
        // still runs.
        return super.onOptionsItemSelected(item);
    }
}
