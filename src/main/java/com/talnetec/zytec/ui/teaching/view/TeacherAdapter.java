/*
 * Binds a caller-owned list of TUser to rows showing an avatar image and a name, using a view
 * holder stored on each recycled row. Changes the caller makes to the list show only after
 * notifyDataSetChanged is called.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.model.TUser;

import java.util.List;

/**
 * Rows of teaching users: avatar and name. The list is kept by reference.
 */
public class TeacherAdapter extends BaseAdapter {
    protected Context context;
    protected List<TUser> teachers;

    public TeacherAdapter(Context context, List<TUser> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teaching_teacher, null);
            holder = new ViewHolder(convertView);
            // The holder is tagged under a resource-id key rather than with setTag(Object), so
            // subclasses can put their own tags on the same row, as the search adapter does.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        TUser user = teachers.get(position);
        // Runs on every bind, recycled rows included, with the default avatar passed for both
        // drawable arguments.
        LoadImageUtil.loadImage(context, user.getMediumAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, holder.ivAvatar);
        holder.tvName.setText(user.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;

        public ViewHolder(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }
}
