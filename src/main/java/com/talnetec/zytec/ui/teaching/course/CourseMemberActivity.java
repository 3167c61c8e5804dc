/*
 * Shows the members of one course. The course arrives as Gson JSON in the intent, and its title
 * and student count fill the header. A background task then loads the member list into the list
 * shared with the adapter. The task is kept in a field so onDestroy can cancel it.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.os.Bundle;
import android.widget.ListView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.view.TeacherAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a course ("tcourse" JSON).
 */
public class CourseMemberActivity extends BaseHeaderActivity {
    /**
     * Owned here and handed to TeacherAdapter, so the adapter reads whatever this list holds; it
     * is refilled in place rather than replaced.
     */
    private List<TUser> members = new ArrayList<>();
    private TeacherAdapter adapter;
    private BizDataAsyncTask<List<TUser>> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_list);
        // Final because the load task below captures it to read the course id.
        final TCourse course = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcourse"), TCourse.class);
        setHeaderCenterTextStr(getString(R.string.teaching_course_member_format, course.getTitle(),
                course.getStudentNum()));
        ListView lvMember = (ListView) findViewById(R.id.lv_teaching_list);
        adapter = new TeacherAdapter(this, members);
        lvMember.setAdapter(adapter);

        loadTask = new BizDataAsyncTask<List<TUser>>(getSimpleLoadingView()) {
            @Override
            protected List<TUser> doExecute() throws ZYException, BizFailure {
                return TeachingBiz.getCourseMembers(course.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<TUser> result) {
                // Clearing first makes each success replace the list's contents rather than append
                // to them.
                members.clear();
                members.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
