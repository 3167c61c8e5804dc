/*
 * Shows a teacher's page from one of two intent forms. With "tteacher_code", the teacher is
 * fetched by code in a task before display; otherwise the "tteacher" extra is parsed from JSON
 * into a TUser and shown at once. Both paths end in showTeacher, which puts the name in the header
 * and adds a TeacherSpaceFragment keyed by the teacher's id.
 */
package com.talnetec.zytec.ui.teaching.teacher;

import android.content.Intent;
import android.os.Bundle;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TUser;

/**
 * A teacher's page. Opened with "tteacher_code" (the teacher is looked up) or with a "tteacher"
 * JSON; it shows the teacher's space.
 */
public class TeacherDetailActivity extends BaseHeaderActivity {
    private BizDataAsyncTask<TUser> loadTeacherTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        Intent intent = getIntent();
        final String teacherCode = intent.getStringExtra("tteacher_code");
        // The code extra takes priority, and the JSON extra is read only when no code was sent, as
        // in the search adapter's intent.
        if (teacherCode == null) {
            showTeacher(new GsonBuilder().create().fromJson(intent.getStringExtra("tteacher"), TUser.class));
        } else {
            loadTeacherTask = new BizDataAsyncTask<TUser>(getSimpleLoadingView()) {
                @Override
                protected TUser doExecute() throws ZYException, BizFailure {
                    return TeachingBiz.getTeacherByCode(teacherCode);
                }

                @Override
                protected void onExecuteSucceeded(TUser teacher) {
                    showTeacher(teacher);
                }
            };
            loadTeacherTask.execute();
        }
    }

    private void showTeacher(TUser teacher) {
        setHeaderCenterTextStr(teacher.getName());
        TeacherSpaceFragment fragment = new TeacherSpaceFragment();
        Bundle args = new Bundle();
        args.putLong("tteacher_id", teacher.getId());
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the fragment be added even when the lookup finishes after
        // the activity's state has been saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_teacher_space_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // The task exists only on the lookup path, hence the null check.
        if (loadTeacherTask != null) {
            loadTeacherTask.cancel(true);
        }
        super.onDestroy();
    }
}
