/*
 * Shows course search results as rows with a cover image, title, student count and teacher names,
 * built from TCourse models held by the ZYAdapter base list. getView reuses a view holder per row
 * and stores the bound course as a view tag. One shared click listener reads that tag and opens
 * CourseDetailActivity, passing the course as a Gson JSON string.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.adapter.ZYAdapter;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.teaching.course.CourseDetailActivity;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.util.AdminFilter;

import java.util.List;

public class SearchCourseAdapter extends ZYAdapter {

    public SearchCourseAdapter(List<BaseModel> modelList, Context context) {
        super(modelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Every row uses the same layout, so any recycled convertView already carries a matching
        // holder under the holder tag key.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_teaching_all_source, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }
        // Elements of the base list are assumed to be TCourse; other models fail this cast.
        TCourse tcourse = (TCourse) baseModelList.get(position);
        LoadImageUtil.loadImage(context, tcourse.getMiddlePicture(),
                R.drawable.recomend_course_default,
                R.drawable.recomend_course_default, holder.ivCourse);
        holder.tvCourseTitle.setText(tcourse.getTitle());
        // Appending "" turns the number into a String, so setText shows it as text instead of
        // treating an int as a string resource id.
        holder.tvCourseStudentnum.setText(tcourse.getStudentNum() + "");
        //把管理员过滤掉
        StringBuffer teacherName = AdminFilter.getFilteredAdminTUserName(tcourse.getTeachers());
        holder.tvCourseTeacherName.setText(teacherName);

        // Rewritten on every bind, so the shared listener opens the course this recycled row
        // currently shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, tcourse);
        convertView.setOnClickListener(click);
        return convertView;
    }

    /**
     * A single listener instance serves every row; it depends only on the tag written in getView.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            TCourse tcourse = (TCourse) view
                    .getTag(R.string.convertview_clicklistener_tag);

            Intent intent = new Intent(context, CourseDetailActivity.class);
            // The course travels as a JSON string under the extra key "tcourse", built with a
            // default Gson configuration.
            intent.putExtra("tcourse", new GsonBuilder().create().toJson(tcourse));
            context.startActivity(intent);
        }
    };

    /**
     * Caches the four child views of item_teaching_all_source so findViewById runs once per
     * inflated row.
     */
    class ViewHolder {
        ImageView ivCourse;
        // 课程大标题
        TextView tvCourseTitle;
        // 学生人数
        TextView tvCourseStudentnum;
        // 任课老师
        TextView tvCourseTeacherName;

        public ViewHolder(View convertView) {
            ivCourse = (ImageView) convertView.findViewById(R.id.iv_course);
            tvCourseTitle = (TextView) convertView
                    .findViewById(R.id.tv_course_title);
            tvCourseStudentnum = (TextView) convertView
                    .findViewById(R.id.tv_course_studentnum);
            tvCourseTeacherName = (TextView) convertView
                    .findViewById(R.id.tv_course_teacher_name);
        }
    }
}
