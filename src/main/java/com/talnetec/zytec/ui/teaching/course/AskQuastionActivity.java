/*
 * Lets a user post a question-type discussion for a course. onCreate reads the course id from the
 * launching intent and sets up the header. Tapping the header's right button trims the title and
 * body fields and, only when both are non-empty, starts a background task that submits them. On
 * success the screen shows a confirmation, closes, and posts a TalkChangeEvent carrying the
 * returned talk for subscribers. onDestroy cancels the task if one was started.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * 发起讨论界面
 */
public class AskQuastionActivity extends BaseHeaderActivity {
    private String talkContent;
    private long courseId;
    private EditText etQuestionContent;
    private EditText etQuestionTitle;
    private String talkTitle;
    private BizDataAsyncTask<TTalk> initiateTalkTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        Intent intent = getIntent();
        // Defaults to -1 when the launching intent carries no "tcourse_id"; the value is passed to
        // the submit call unchecked.
        courseId = intent.getLongExtra("tcourse_id", -1);
        setHeaderCenterTextRes(R.string.ask_question);
        setHeaderRightTextRes(R.string.talk_publish);
        initView();
    }

    private void initView() {
        etQuestionTitle = (EditText) findViewById(R.id.et_question_title);
        etQuestionContent = (EditText) findViewById(R.id.et_question_content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // Title and content are kept in fields because the anonymous task reads them later, inside
        // doExecute.
        talkTitle = etQuestionTitle.getText().toString().trim();
        talkContent = etQuestionContent.getText().toString().trim();
        // A field that is empty, or only whitespace before trimming, blocks submission and shows a
        // prompt instead.
        if (TextUtils.isEmpty(talkTitle) || TextUtils.isEmpty(talkContent)) {
            App.Logger.t(AskQuastionActivity.this, R.string.empty_content);
        } else {
            initiateTalk();
        }
    }

    /**
     * 发起讨论
     */
    private void initiateTalk() {
        initiateTalkTask = new BizDataAsyncTask<TTalk>(getSimpleLoadingView()) {

            @Override
            protected TTalk doExecute() throws ZYException, BizFailure {
                // The argument order is content, course id, title, then the fixed kind "question".
                return TeachingBiz.initiateDiscussion(talkContent, courseId,
                        talkTitle, "question");
            }

            @Override
            protected void onExecuteSucceeded(TTalk result) {
                App.Logger.t(AskQuastionActivity.this,
                        R.string.initiate_discussion);
                // finish() only schedules the close, so the event below is still posted in this
                // same call.
                finish();
                //发布通知，talk改变了
                EventBus.getDefault().post(new TalkChangeEvent(result));
            }
        };
        initiateTalkTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The field stays null until a submission has been started.
        if (initiateTalkTask != null) {
            initiateTalkTask.cancel(true);
        }
        super.onDestroy();
    }

}
