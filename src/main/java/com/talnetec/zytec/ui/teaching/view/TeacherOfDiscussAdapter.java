/*
 * Lists discussion threads tied to a teacher, using the same row layout and binding as the course
 * thread list. Each row shows a type icon, title and content and stores its TTalk as a view tag.
 * The shared click listener builds a WebActivity URL from the thread's teacher id, thread id and
 * the current teaching user's id.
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

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.adapter.ZYAdapter;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.teaching.TeachingFragment;
import com.talnetec.zytec.ui.teaching.model.TTalk;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.List;

public class TeacherOfDiscussAdapter extends ZYAdapter {
    public TeacherOfDiscussAdapter(List<BaseModel> modelList, Context context) {
        super(modelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Reuses item_talk_space, so this holder reads the same three view ids as the course
            // thread rows.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_talk_space, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }
        TTalk tTalk = (TTalk) baseModelList.get(position);

        // The drawable name comes from PREFIX_DRAWABLE plus the thread's icon name, with
        // teaching_topic_course passed for both fallback images.
        LoadImageUtil.loadImage(context, LoadImageUtil.PREFIX_DRAWABLE +
                        tTalk.getTalkTypeIcon(), R.drawable.teaching_topic_course,
                R.drawable.teaching_topic_course, holder.ivTalkIcon);
        // Concatenating "" makes a null title display as "null".
        holder.tvTalkTitle.setText(tTalk.getTitle() + "");
        holder.tvTalkContent.setText(tTalk.getContent());

        // Refreshed on every bind so the shared listener sees the thread now in this row.
        convertView.setTag(R.string.convertview_clicklistener_tag, tTalk);
        convertView.setOnClickListener(click);

        return convertView;
    }


    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TTalk tTalk = (TTalk) v
                    .getTag(R.string.convertview_clicklistener_tag);

            Intent intent = new Intent(context, WebActivity.class);
            // Example: teacher 3, thread 40 and user 7 give TEACHING_BIZ_BASE_URL +
            // "/teacher/3/thread3/40/user/7"; teacher threads use "thread3" where course threads
            // use "thread2".
            String targetUrl = AppConfig.TEACHING_BIZ_BASE_URL + "/teacher/" +
                    tTalk.getTeacherId() + "/thread3/" + tTalk.getId() + "/user/"
                    + TeachingFragment.getTuser().getId();
            // Logs the URL at error level on every tap.
            App.Logger.e("targetUrl", targetUrl);
            intent.putExtra("url", targetUrl);
            intent.putExtra("title", tTalk.getTitle());
            intent.putExtra("show_serving_detail", true);
            context.startActivity(intent);
        }
    };

    /**
     * Holds the three child views found once per inflated row.
     */
    class ViewHolder {
        ImageView ivTalkIcon;

        TextView tvTalkTitle;

        TextView tvTalkContent;

        public ViewHolder(View convertView) {
            ivTalkIcon = (ImageView) convertView.findViewById(R.id.iv_talk_icon);
            tvTalkTitle = (TextView) convertView.findViewById(R.id.tv_talk_title);
            tvTalkContent = (TextView) convertView.findViewById(R.id.tv_talk_content);
        }
    }

}
