/*
 * Runs a course chat screen built on one shared messages list. onCreate reads the course from
 * intent JSON and starts a history load. Sends and resends go through PublishHelper, and pushed
 * course messages arrive through EventBus. Each of these paths changes the list and then notifies
 * the adapter. The lifecycle methods post this screen's state and clear the course notification.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus.IMRelatedActivity;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.TeachingFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.zytec.ui.teaching.event.ShowPushedMessageNotificationEvent;
import com.talnetec.zytec.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TCourseMessage;
import com.talnetec.zytec.ui.teaching.view.CourseMessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat of a course ("tcourse" JSON): history, sending, and messages pushed while open.
 */
public class CourseMessageListActivity extends BaseHeaderActivity {
    /**
     * Read by CourseMessageAdapter to resend a failed message.
     */
    public final PublishHelper publishHelper = new PublishHelper();

    /**
     * Set once in onCreate and read by the load, send and push paths to scope them to this course.
     */
    private long courseId;
    /**
     * Typed BaseModel because it is the adapter's backing list; it holds history, local outgoing
     * messages and pushed messages in display order.
     */
    private List<BaseModel> messages = new ArrayList<>();
    private CourseMessageAdapter adapter;
    private EditText etMessage;
    private BizDataAsyncTask<List<TCourseMessage>> loadTask;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_message_list);
        TCourse course = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcourse"), TCourse.class);
        courseId = course.getId();
        setHeaderCenterTextStr(course.getTitle());

        ListView lvMessage = (ListView) findViewById(R.id.lv_course_message);
        adapter = new CourseMessageAdapter(messages, this);
        lvMessage.setAdapter(adapter);
        etMessage = (EditText) findViewById(R.id.et_course_message);
        findViewById(R.id.tv_course_message_send).setOnClickListener(this);
        loadMessages();
    }

    private void loadMessages() {
        loadTask = new BizDataAsyncTask<List<TCourseMessage>>(getSimpleLoadingView()) {
            @Override
            protected List<TCourseMessage> doExecute() throws ZYException, BizFailure {
                List<TCourseMessage> result = TeachingBiz.getCourseMessages(courseId, 1, 20);
                // Shown oldest first, newest at the bottom.
                Collections.sort(result, new Comparator<TCourseMessage>() {
                    @Override
                    public int compare(TCourseMessage m1, TCourseMessage m2) {
                        // Compares timestamps directly instead of subtracting them, since a long
                        // difference cast to int could overflow; timestamps 300, 100, 200 sort to
                        // 100, 200, 300.
                        return m1.getTimestamp() < m2.getTimestamp() ? -1
                                : (m1.getTimestamp() == m2.getTimestamp() ? 0 : 1);
                    }
                });
                return result;
            }

            @Override
            protected void onExecuteSucceeded(List<TCourseMessage> result) {
                // Inserting at index 0 keeps history above any messages sent or pushed while the
                // load was running, since those were appended to the end.
                messages.addAll(0, result);
                adapter.notifyDataSetChanged();
            }
        };
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_course_message_send:
                // Trimmed, so input of only spaces counts as empty and sends nothing.
                String content = etMessage.getText().toString().trim();
                if (content.length() == 0) {
                    return;
                }
                // The field is cleared before the send starts, so the text then lives only in the
                // message object, which a failed send keeps for resending.
                etMessage.setText("");
                publishHelper.publish(new TCourseMessage(courseId, content, TeachingFragment.getTuser()));
                break;
        }
    }

    /**
     * Inner, not static, so publish shares the activity's messages, adapter and courseId.
     */
    public class PublishHelper {
        /**
         * Shows the message as sending and sends it; on success the server's copy replaces it, on
         * failure it is marked failed (a tap on it sends it again).
         */
        public void publish(final TCourseMessage message) {
            // Status 1 is sending; a resend of a failed message moves it back from 2 to 1 here.
            message.setSendStatus(1);
            // A resend passes a message that is already listed, so it is only added when absent
            // and keeps its place.
            if (!messages.contains(message)) {
                messages.add(message);
            }
            adapter.notifyDataSetChanged();
            new BizDataAsyncTask<TCourseMessage>() {
                @Override
                protected TCourseMessage doExecute() throws ZYException, BizFailure {
                    return TeachingBiz.sendCourseMessage(courseId, message.getContent());
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    super.onPostExecute(isSuccess);
                    // A failed send marks the local message 2 so the adapter can show it as
                    // failed; success is handled in onExecuteSucceeded.
                    if (!isSuccess) {
                        message.setSendStatus(2);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onExecuteSucceeded(TCourseMessage sent) {
                    // Looks the local copy up again because its index may have moved since
                    // publish, e.g. after history was inserted at 0; if it is gone, nothing is
                    // replaced.
                    int index = messages.indexOf(message);
                    if (index >= 0) {
                        messages.set(index, sent);
                    }
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    /**
     * A course message pushed over the teaching connection; it is shown if it belongs to this course.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowPushedMessageNotificationEvent(ShowPushedMessageNotificationEvent event) {
        if (event.getType() != NotificationType.T_COURSE) {
            return;
        }
        // The pushed object is turned back into text with toString and parsed, so it must print as
        // a course message's JSON.
        TCourseMessage message = new Gson().fromJson(event.getMsgObject().toString(), TCourseMessage.class);
        // Pushes for other courses are dropped; a match is appended at the bottom, after any
        // history.
        if (message.getCourseId() == courseId) {
            messages.add(message);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status flags go true,true here, true,false in onPause and false,false in onDestroy,
        // so a receiver can tell whether this course screen is open and in front.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(
                new IMRelatedActivityStatus(IMRelatedActivity.T_COURSE, true, true, courseId)));
        // Pushed course messages share one notification, id 0.
        EventBus.getDefault().post(new ClearNotificationEvent(NotificationType.T_COURSE, 0));
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(
                new IMRelatedActivityStatus(IMRelatedActivity.T_COURSE, true, false, courseId)));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the history load is tracked and cancelled here; send tasks started by PublishHelper
        // are not kept in a field.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(
                new IMRelatedActivityStatus(IMRelatedActivity.T_COURSE, false, false, "")));
        super.onDestroy();
    }
}
