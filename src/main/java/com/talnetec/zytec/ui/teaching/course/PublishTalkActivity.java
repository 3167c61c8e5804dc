/*
 * Creates a course discussion from a title and content typed into the ask-question layout. Tapping
 * the header's right button validates the text and runs the create task. On success the screen
 * closes and posts a TalkChangeEvent with the new talk.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.event.TalkChangeEvent;
import com.talnetec.zytec.ui.teaching.model.TTalk;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts a discussion (a talk of type "discussion") in a course.
 */
public class PublishTalkActivity extends BaseHeaderActivity {
    private long courseId;
    private EditText etTitle;
    private EditText etContent;
    private BizDataAsyncTask<TTalk> publishTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        // Defaults to -1 when the intent has no course id; the value is passed to the server call
        // unchanged.
        courseId = getIntent().getLongExtra("tcourse_id", -1);
        setHeaderCenterTextRes(R.string.teaching_publish_talk);
        setHeaderRightTextRes(R.string.talk_publish);
        etTitle = (EditText) findViewById(R.id.et_question_title);
        etContent = (EditText) findViewById(R.id.et_question_content);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        final String title = etTitle.getText().toString().trim();
        final String content = etContent.getText().toString().trim();
        // Both fields are trimmed, so a title or content of only spaces is rejected with the
        // empty-content message and nothing is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            App.Logger.t(this, R.string.empty_content);
            return;
        }
        publishTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {
            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                // Argument order is content, course id, title, then the talk type string.
                return TeachingBiz.initiateDiscussion(content, courseId, title, "discussion");
            }

            @Override
            protected void onExecuteSucceeded(TTalk result) {
                App.Logger.t(PublishTalkActivity.this, R.string.initiate_discussion);
                // The event is posted on the default EventBus after finish, so subscribers in
                // other screens still receive the new talk.
                finish();
                EventBus.getDefault().post(new TalkChangeEvent(result));
            }
        };
        publishTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (publishTask != null) {
            publishTask.cancel(true);
        }
        super.onDestroy();
    }
}
