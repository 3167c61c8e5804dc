/*
 * Feeds a RecyclerView with the courses of one column, followed by one trailing item for browsing
 * all columns. Every row uses the same layout: the trailing row shows an extra image that opens
 * TopicCourseActivity with the column as JSON, while course rows open CourseDetailActivity with
 * the tapped course as JSON. A row's course travels from onBindViewHolder to the shared click
 * listener through a view tag.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.TopicCourseActivity;
import com.talnetec.zytec.ui.teaching.course.CourseDetailActivity;
import com.talnetec.zytec.ui.teaching.model.TColumn;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.util.AdminFilter;

import java.util.List;

public class TeachingTopicCourseAdapter  extends RecyclerView.Adapter<TeachingTopicCourseAdapter.TopicCourseViewHolder>{
    /**
     * Used to start activities without FLAG_ACTIVITY_NEW_TASK, so it should be an Activity
     * context.
     */
    private Context context;
    private List<TCourse> courses;
    private TColumn tColumn; // 专栏实体类 //

    public TeachingTopicCourseAdapter(Context context, List<TCourse> courses ,TColumn tColumn) {
        this.context = context;
        this.courses = courses;
        this.tColumn = tColumn;
    }

    /**
     * One listener shared by all rows; the course comes from the tag keyed by
     * R.string.convertview_clicklistener_tag and is sent as Gson JSON in the "tcourse" extra, so
     * the receiver must parse it back.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TCourse course = (TCourse) v.getTag(R.string.convertview_clicklistener_tag);
            Intent intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra("tcourse", new GsonBuilder().create().toJson(course));
            context.startActivity(intent);
        }
    };

    //所有专栏点击事件 //
    private View.OnClickListener moreCourseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The whole column is serialized under "tcolumn_json".
            Gson gson = new GsonBuilder().create();
            Intent intent = new Intent(context, TopicCourseActivity.class);
            intent.putExtra("tcolumn_json" , gson.toJson(tColumn));
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        // One extra slot for the trailing item: 3 courses give a count of 4, with positions 0–2 as
        // courses and 3 as the trailing item; an empty list still shows the trailing item at
        // position 0.
        return courses.size() + 1;
    }

    @Override
    public void onBindViewHolder(TopicCourseViewHolder holder, int position) {
        // The trailing item shows its image; the course views are cleared, since a recycled
        // holder may last have shown a course.
        if (position == courses.size() ) {
            //最后一个item设置为“浏览所有专栏”
            holder.ivTeachingMoreTopicCourse.setVisibility(View.VISIBLE);
            holder.ivTeachingMoreTopicCourse.setOnClickListener(moreCourseClick);
            holder.ivCourseIcon.setImageResource(R.drawable.recomend_course_default);
            holder.tvRecommendCourseShowcount.setText("");
            holder.tvRecommendCourseTitle.setText("");
            holder.tvRecommendCourseTeachers.setText("");
            holder.tvShowTcourseDetail.setOnClickListener(null);
        }else {
            // Course rows hide the trailing image that a recycled holder may still show.
            holder.ivTeachingMoreTopicCourse.setVisibility(View.GONE);
            TCourse course = courses.get(position);
            LoadImageUtil.loadImage(context, course.getMiddlePicture(), R.drawable.recomend_course_default,
                    R.drawable.recomend_course_default, holder.ivCourseIcon);
            // Appending "" turns the number into text; passing the int straight to setText would
            // look it up as a string resource id.
            holder.tvRecommendCourseShowcount.setText(course.getStudentNum() + "");
            holder.tvRecommendCourseTitle.setText(course.getTitle());
            StringBuffer teacherName = AdminFilter.getFilteredAdminTUserName(course.getTeachers());
            holder.tvRecommendCourseTeachers.setText(teacherName);
            // The tag carries this row's course to the shared listener and is rewritten on each
            // bind, so a recycled view never opens an earlier course.
            holder.tvShowTcourseDetail.setTag(R.string.convertview_clicklistener_tag, course);
            holder.tvShowTcourseDetail.setOnClickListener(click);
        }
    }

    @Override
    public TopicCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; inflating against
        // parent still applies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_teaching_topic_course,parent, false);
        return new TopicCourseViewHolder(view);
    }

    /**
     * Holds each row's views, found once at creation, so binding does no view lookups.
     */
    public class TopicCourseViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCourseIcon;
        TextView tvRecommendCourseShowcount;
        TextView tvRecommendCourseTitle;
        TextView tvRecommendCourseTeachers;
        TextView tvShowTcourseDetail;

        ImageView ivTeachingMoreTopicCourse;

        public TopicCourseViewHolder(View itemView) {
            super(itemView);

            ivCourseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            tvRecommendCourseShowcount = (TextView) itemView.findViewById(R.id.tv_recommend_course_showcount);
            tvRecommendCourseTitle = (TextView) itemView.findViewById(R.id.tv_recommend_course_title);
            tvRecommendCourseTeachers = (TextView) itemView.findViewById(R.id.tv_recommend_course_teachers);
            tvShowTcourseDetail = (TextView) itemView.findViewById(R.id.tv_show_tcourse_detail);
            ivTeachingMoreTopicCourse = (ImageView) itemView.findViewById(R.id.iv_teaching_more_topic_course);
        }
    }
}
