/*
 * Builds the form screen for creating a ballot topic. The constructor makes the fixed rows, and
 * init lays out the form: a title, a description with photos, count-and-description idea rows, an
 * expiry picker, an optional question-and-answer group and a square toggle. A nonzero subject id
 * makes init fetch the existing extra info on a background thread and copy it into the form on the
 * UI thread. On submit, the form is validated and photo uploads must be finished; the form is then
 * copied into mExtraInfo and the topic is created in the background before the main and web
 * screens open.
 */
package com.jalralor.quanmi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.quanmi.R;
import com.jalralor.quanmi.entity.BallotExtraInfo;
import com.jalralor.quanmi.entity.ExtraInfo;
import com.jalralor.quanmi.entity.ProdInfo;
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
import com.jalralor.quanmi.widget.HorizontalCountDeleteListItem;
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

@EActivity(R.layout.act_widget)
public class CreateBallotActivity extends FrameTopicActivity {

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

    HorizontalListItem mTitleHorizontalListItem;
    VerticalPhotoListItem mPhotoListItem;
    HorizontalTextListItem mExpireHorizontalTextListItem;

    GroupListItem mIdeasGroupListItem;

    GroupListItem mAccessGroupListItem;
    HorizontalListItem mQuestionHorizontalListItem;
    HorizontalListItem mAnswerHorizontalListItem;

    ToggleListItem mSquareToggleListItem;

    /**
     * Holds the ballot being created: set in init from the type default or from the server
     * response, then overwritten from the form by setIdeaExtraInfoCount just before submit.
     */
    BallotExtraInfo mExtraInfo;


    /**
     * Only rows that need no context are created here; the two group items take mContext and are
     * built in initWidgetView instead.
     */
    public CreateBallotActivity() {
        mTitleHorizontalListItem = new HorizontalListItem();
        mPhotoListItem = new VerticalPhotoListItem();
        mExpireHorizontalTextListItem = new HorizontalTextListItem();
        mQuestionHorizontalListItem = new HorizontalListItem();
        mAnswerHorizontalListItem = new HorizontalListItem();
        mSquareToggleListItem = new ToggleListItem();
    }

    @AfterViews
    protected void init() {
        getSupportActionBar().setTitle(TopicUtils.getTopicTitleByType(mTopicType));

        initWidgetView();

        // The form is built first so afterLoadSuccess always finds the rows it fills.
        // The cast requires getExtraInfoByType to return a BallotExtraInfo for this topic
        // type, otherwise a ClassCastException is thrown here. A loaded record replaces it.
        mExtraInfo = (BallotExtraInfo) TopicUtils.getExtraInfoByType(mTopicType);
        if (mSubjectId != 0) {
            requestExtraInfo();
        }
    }

    private void initWidgetView() {
        mIdeasGroupListItem = new GroupListItem(mContext);
        mAccessGroupListItem = new GroupListItem(mContext);

        // 主题名称
        mTitleHorizontalListItem.setTitle(R.string.topic_title_title)
                .setDescriptionHint(R.string.topic_ballot_title_description_hint)
                .setDescriptionEditable(true)
                .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.topic_title_null))
                .setDescriptionValidator(new ValidatorUtils.TooLongValidator(R.string.topic_title_too_long, 25));
        // The title row gets two validators before it is added: it must not be empty and it has a
        // length limit of 25.
        mLayoutBase.addItem(mTitleHorizontalListItem);

        // 波点描述
        mPhotoListItem.setTitle(R.string.topic_description_title)
                .setDescriptionHint(R.string.topic_ballot_description_description_hint)
                .setDescriptionMultiLine(true)
                .setDescriptionEditable(true);
        mLayoutBase.addItem(mPhotoListItem);

        // Photos picked through the base activity's picker replace the description row's photo
        // list with the selected file paths.
        setOnSelectPhotoListener(new SelectPhotoListener() {
            @Override
            public void onSelected(List<String> filePaths) {
                mPhotoListItem.setPhotoUrl(filePaths);
            }
        });

        // 波点项目列表
        mIdeasGroupListItem.setTitle(R.string.topic_ballot_group_title);

        // 创建3个默认的项目
        for (int i = 0; i < 3; i++) {
            // Three default idea rows start with count 1; each count has an IntegerValidator with
            // range 1 to 500 and each description must not be empty.
            mIdeasGroupListItem.addSubListItem(new HorizontalCountDeleteListItem()
                    .setCount(1)
                    .setDescriptionHint(R.string.topic_ballot_item_description_hint)
                    .setCountValidator(new ValidatorUtils.IntegerValidator(1, 500))
                    .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null)));
        }
        mLayoutBase.addItem(mIdeasGroupListItem);

        // 创建增加项目的按钮
        mLayoutBase.addItem(
                new SubmitButtonListItem()
                        .setButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each press appends a row set up exactly like the defaults, and
                                // this code puts no upper limit on the number of rows.
                                mIdeasGroupListItem.addSubListItem(new HorizontalCountDeleteListItem()
                                        .setCount(1)
                                        .setDescriptionHint(R.string.topic_ballot_item_description_hint)
                                        .setCountValidator(new ValidatorUtils.IntegerValidator(1, 500))
                                        .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null)));
                            }
                        })
        );

        // 到期时间
        mExpireHorizontalTextListItem.setClearText(R.string.topic_expire_time_default);
        // The expiry row starts with the default text, and the date picker callback writes the
        // chosen time string back as its description, which setIdeaExtraInfoCount later converts
        // with getLongtime.
        mExpireHorizontalTextListItem.setTitle(R.string.topic_expire_time_title)
                .setDescription(R.string.topic_expire_time_default)
                .setDescriptionOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击打开日期选择
                        new DateTimeUtils(getSupportFragmentManager(),
                                new DateTimeUtils.SetDateTimeCallback() {
                                    @Override
                                    public void onSet(String time) {
                                        mExpireHorizontalTextListItem.setDescription(time);
                                    }
                                }).show();
                    }
                });
        mLayoutBase.addItem(mExpireHorizontalTextListItem);

        // 不公开的提问和答案
        mAccessGroupListItem.setTitle(R.string.topic_access_mode);
        // The access group starts unchecked, so the question and answer are copied on submit only
        // after the user turns the toggle on.
        mAccessGroupListItem.setToggleButtonChecked(false);
        mAccessGroupListItem.showToggleButton();
        // 提问
        mQuestionHorizontalListItem.setTitle(R.string.topic_question_title)
                .setDescriptionHint(R.string.topic_question_description_hint)
                .setDescriptionEditable(true);
        mAccessGroupListItem.addSubListItem(mQuestionHorizontalListItem);
        // 答案
        mAnswerHorizontalListItem.setTitle(R.string.topic_answer_title)
                .setDescriptionHint(R.string.topic_answer_description_hint)
                .setDescriptionEditable(true);
        mAccessGroupListItem.addSubListItem(mAnswerHorizontalListItem);
        mLayoutBase.addItem(mAccessGroupListItem);

        // 投放到广场
        mSquareToggleListItem.setTitle(R.string.topic_send_to_square_title);
        mLayoutBase.addItem(mSquareToggleListItem);
    }

    /**
     * Runs off the main thread; the loading dialog closes in finally whether the request returns
     * or throws IOException, and on IOException afterLoadSuccess is skipped so the form keeps its
     * defaults.
     */
    @Background
    void requestExtraInfo() {
        try {
            showLoadingDialog();

            mExtraInfo = (BallotExtraInfo) mTopicManager.requestTopicInfo(mTopicType, mSubjectId);

            // Because afterLoadSuccess is marked @UiThread, this call posts the form update to the
            // main thread instead of touching views here.
            afterLoadSuccess(mExtraInfo);

        } catch (IOException e) {
            ExceptionUtils.handleException(e);
        } finally {
            closeLoadingDialog();
        }
    }

    @UiThread
    void afterLoadSuccess(BallotExtraInfo extraInfo) {
        mTitleHorizontalListItem.setDescription(extraInfo.title);

        // The title is always restored, but the description, photos and idea rows are filled only
        // when isSafe is 0.
        if (extraInfo.isSafe == 0) {
            mPhotoListItem.setDescription(extraInfo.content);

            List<String> imageList = extraInfo.images;
            if (imageList != null) {
                // The image URLs are copied into a new list before being handed to the photo row,
                // so the row never holds the entity's own list.
                List<String> list = new ArrayList<String>();
                for (String image : imageList) {
                    list.add(image);
                }
                mPhotoListItem.setPhotoUrl(list);
            }

            if (extraInfo.extraInfo != null && extraInfo.extraInfo.prods != null
                    && extraInfo.extraInfo.prods.size() > 0) {
                // The rows, including the three defaults, are cleared only when the server sent at
                // least one prod, so a null or empty list keeps the defaults. For example, prods
                // with amounts 3 and 5 become two rows with counts 3 and 5.
                mIdeasGroupListItem.removeAllChildItems();

                for (ProdInfo prodInfo : extraInfo.extraInfo.prods) {
                    mIdeasGroupListItem
                            .addSubListItem(new HorizontalCountDeleteListItem()
                                    .setCount(prodInfo.amount)
                                    .setCountValidator(new ValidatorUtils.IntegerValidator(1, 500))
                                    .setDescriptionValidator(new ValidatorUtils.NotEmptyValidator(R.string.fail_idea_item_null))
                                    .setDescription(prodInfo.title));
                }
            }
        }
    }

    /**
     * 查到控件中的想法列表信息和数量信息，并且设置到mExtraInfo中。
     */
    void setIdeaExtraInfoCount() {
        // Copies the form into mExtraInfo, so mExtraInfo must already be set; the submit handler
        // calls it only after validation and the upload check pass.
        mExtraInfo.title = mTitleHorizontalListItem.getDescription().toString();
        mExtraInfo.content = mPhotoListItem.getDescription().toString();

        if (TextUtils.isEmpty(mExtraInfo.content)) {
            // An empty description is stored as a single space rather than an empty string.
            mExtraInfo.content = " ";
        }

        // The nested extra info comes from mExtraInfo itself, and its prods list is then replaced,
        // so prods loaded earlier are discarded and rebuilt from the current rows.
        mExtraInfo.extraInfo = mExtraInfo.getInBallotExtraInfo();

        List<String> ballotList = mIdeasGroupListItem.getAllChildDescription();
        List<Integer> ballotCount = mIdeasGroupListItem.getAllChildCount();

        mExtraInfo.extraInfo.prods = new ArrayList<ProdInfo>();

        // Descriptions and counts are paired by index, which requires both lists from the group to
        // have the same length and order; rows A with count 2 and B with count 1 become two
        // ProdInfo entries in that order.
        for (int i = 0; i < ballotList.size(); i++) { // 设置波点及波点数量
            ProdInfo prodInfo = new ProdInfo();
            prodInfo.amount = ballotCount.get(i);
            prodInfo.title = ballotList.get(i);
            mExtraInfo.extraInfo.prods.add(prodInfo);
        }

        // A nonzero parsed time sets isEnd to 1 and stores that time as endTime; a result of 0
        // sets isEnd to 0 and leaves endTime unchanged.
        if (DateTimeUtils.getLongtime(
                mExpireHorizontalTextListItem.getDescription().toString()) != 0) {
            mExtraInfo.isEnd = 1;
            mExtraInfo.endTime =
                    DateTimeUtils.getLongtime(
                            mExpireHorizontalTextListItem.getDescription().toString());
        } else {
            mExtraInfo.isEnd = 0;
        }

        // 是否使用提问和答案
        mExtraInfo.isSafe =
                TopicUtils.boolean2Int(mAccessGroupListItem.isToggleButtonChecked());

        // The question and answer are overwritten only when the toggle is on; otherwise any values
        // already in mExtraInfo stay.
        if (mAccessGroupListItem.isToggleButtonChecked()) {
            mExtraInfo.question = mQuestionHorizontalListItem.getDescription().toString();
            mExtraInfo.answer = mAnswerHorizontalListItem.getDescription().toString();
        }

        mExtraInfo.isPublic = TopicUtils.boolean2Int(mSquareToggleListItem.isChecked());

        // Images come from UploadManager's static list of uploaded photos rather than from the
        // photo row's local paths, which is why the submit handler first checks that every upload
        // succeeded.
        mExtraInfo.images = UploadManager.getUploadPhotos();
    }

    /**
     * Runs off the main thread and closes the loading dialog in finally; on IOException
     * afterCreateSuccess is skipped and the user stays on this form.
     */
    @Background
    void newTopic(ExtraInfo extraInfo) {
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

    /**
     * Posts a PlazaTypeUpdateEvent for the currently selected plaza type so EventBus subscribers
     * can refresh, then opens the main screen and, on top of it, the web screen with the manager's
     * share info and a from-type of 2.
     */
    @UiThread
    void afterCreateSuccess(ShareInfo info) {
        // 广场对应的话题类型数据修改事件
        EventBus.getDefault().post(
                new PlazaTypeUpdateEvent(PlazaUtils.getTypeByPosition(QuanMiUtils.selectedTypeItem)));

        startActivity(new Intent(mContext, MainActivity_.class));
        Intent intent = new Intent(mContext, WebActivity_.class);
        intent.putExtra(WebActivity.KEY_SHARE_INFO, mTopicManager.getShareInfo());
        intent.putExtra(WebActivity.KEY_FROM_TYPE, WebActivity.TOPIC_FROM_TYPE);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the create menu, whose action_submit item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // The order matters: validation comes first, then the upload check, then copying the
            // form into mExtraInfo, then creation in the background; an unfinished upload only
            // shows a toast and sends nothing.
            if (mLayoutBase.validate()) {
                if (UploadManager.isAllPhotosUploadSucceed()) {
                    setIdeaExtraInfoCount();

                    newTopic(mExtraInfo);
                } else {
                    ToastUtils.showFailureToast(R.string.toast_image_uploading_please_wait);
                }
            }
            // The submit item is always consumed, even when validation or the upload check fails.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
