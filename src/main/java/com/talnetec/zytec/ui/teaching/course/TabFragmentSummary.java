/*
 * Shows the course's title, student count, category, description and filtered teacher list from
 * the courseResult the host sets; tapping the count opens the member list with the course as JSON.
 * Views are filled once in onActivityCreated, and onUpdateCourseData is empty, so later data
 * pushes do not refresh them.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.view.TeacherAdapter;
import com.talnetec.zytec.util.AdminFilter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentSummary extends BaseCourseTabFragment implements View.OnClickListener {
    private TextView tvCourseName;
    private TextView tvMemberCount;
    private TextView tvCollege;
    private TextView tvSummary;
    private ListView lvTeacher;

    private TeacherAdapter adapter;
    /**
     * Backing list owned by this fragment and passed to the adapter; it is cleared and refilled
     * each time the views are filled.
     */
    private List<TUser> teacherList = new ArrayList<>();

    @Override
    protected int getContentViewID() {
        return R.layout.tab_introduction;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initOrUpdateView();
    }

    private void initView() {
        this.tvCourseName = (TextView) findViewById(R.id.tv_course_name);
        this.tvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        this.tvCollege = (TextView) findViewById(R.id.tv_college);
        this.tvSummary = (TextView) findViewById(R.id.tv_summary);
        this.lvTeacher = (ListView) findViewById(R.id.lv_teacher);

        this.tvMemberCount.setOnClickListener(this);
    }

    private void initOrUpdateView() {
        TCourse course = this.courseResult.getCourse();

        this.tvCourseName.setText(course.getTitle());
        // Concatenating with an empty string hands setText text instead of a number.
        this.tvMemberCount.setText("" + course.getStudentNum());
        this.tvCollege.setText(course.getCategoryName());
        // getAbout must not return null, since it is trimmed here.
        this.tvSummary.setText(course.getAbout().trim());

        this.teacherList.clear();
        // Only the teachers kept by AdminFilter are listed.
        List<TUser> filterTeachers = AdminFilter.getFilteredAdminTUsers(course.getTeachers());
        this.teacherList.addAll(filterTeachers);
        this.adapter = new TeacherAdapter(getActivity(), this.teacherList);
        this.lvTeacher.setAdapter(this.adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_member_count:
                Intent intent = new Intent(getActivity(), CourseMemberActivity.class);
                Gson gson = new GsonBuilder().create();
                // The same "tcourse" JSON extra the host uses when opening the message list.
                intent.putExtra("tcourse", gson.toJson(this.courseResult.getCourse()));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onUpdateCourseData() {

    }
}
