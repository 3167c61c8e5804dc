/*
 * Shows a full course list from its own List<TCourse>, not through ZYAdapter, with a cover image,
 * title, student count and admin-filtered teacher names per row. setCourses swaps in the list that
 * the count, item and view methods read from. Each row stores its course as a view tag, and one
 * shared listener opens CourseDetailActivity with the course serialized to JSON.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.course.CourseDetailActivity;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.util.AdminFilter;

import java.util.ArrayList;
import java.util.List;

public class TeachingAllCourseAdapter extends BaseAdapter {

    private Context context;
    // 全部课程 集合
    private List<TCourse> courses;

    public TeachingAllCourseAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount returns 0 until setCourses is called.
        courses = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up in the
     * adapter; passing null makes getCount throw.
     */
    public void setCourses(List<TCourse> courses) {
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a place in the list rather than a course.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // One layout for all rows, so a recycled view always has a holder under the holder tag
        // key.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teaching_all_source, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        TCourse tCourse = courses.get(position);

        LoadImageUtil.loadImage(context, tCourse.getMiddlePicture(),
                R.drawable.recomend_course_default, R.drawable.recomend_course_default, holder.ivCourse);
        holder.tvCourseTitle.setText(tCourse.getTitle());
        // Adding "" yields a String, so setText displays the count instead of looking it up as a
        // string resource id.
        holder.tvCourseStudentnum.setText(tCourse.getStudentNum() + "");
        //把管理员过滤掉
        StringBuffer teacherName = AdminFilter.getFilteredAdminTUserName(tCourse.getTeachers());
        holder.tvCourseTeacherName.setText(teacherName);

        // Written on each bind, so the shared listener opens whichever course this recycled row
        // now shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, tCourse);
        convertView.setOnClickListener(click);

        return convertView;
    }

    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TCourse tCourse = (TCourse) v
                    .getTag(R.string.convertview_clicklistener_tag);


            Intent intent = new Intent(context, CourseDetailActivity.class);
            // The detail screen receives the course as a default-Gson JSON string under the key
            // "tcourse".
            intent.putExtra("tcourse", new GsonBuilder().create().toJson(tCourse));
            context.startActivity(intent);

        }
    };


    /**
     * Caches the four child views of item_teaching_all_source once per inflated row.
     */
    class ViewHolder {
        // 课程小图表
        ImageView ivCourse;
        // 课程大标题
        TextView tvCourseTitle;
        // 学生人数
        TextView tvCourseStudentnum;
        // 任课老师
        TextView tvCourseTeacherName;

        public ViewHolder(View convertView) {
            ivCourse = (ImageView) convertView.findViewById(R.id.iv_course);
            tvCourseTitle = (TextView) convertView.findViewById(R.id.tv_course_title);
            tvCourseStudentnum = (TextView) convertView.findViewById(R.id.tv_course_studentnum);
            tvCourseTeacherName = (TextView) convertView.findViewById(R.id.tv_course_teacher_name);
        }
    }
}
