/*
 * Extends the teacher rows for search results. Each bound row carries its TUser in a tag and
 * shares one click listener, which serializes that user to JSON and opens TeacherDetailActivity
 * with it under "tteacher".
 */
package com.talnetec.zytec.ui.teaching.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.teacher.TeacherDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher search results; tapping a row opens the teacher's page.
 */
public class TeachingSearchTeacherAdapter extends TeacherAdapter {

    public TeachingSearchTeacherAdapter(Context context) {
        super(context, new ArrayList<TUser>());
    }

    /**
     * Keeps the given list by reference; the caller notifies.
     */
    public void setTeachers(List<TUser> teachers) {
        // Replaces the list reference, not its contents; until notifyDataSetChanged is called, the
        // list view keeps its old count.
        this.teachers = teachers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Tagging on every bind keeps recycled rows pointing at the user now shown in them.
        view.setTag(R.string.convertview_clicklistener_tag, teachers.get(position));
        view.setOnClickListener(click);
        return view;
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TUser teacher = (TUser) v.getTag(R.string.convertview_clicklistener_tag);
            Intent intent = new Intent(context, TeacherDetailActivity.class);
            intent.putExtra("tteacher", new GsonBuilder().create().toJson(teacher));
            context.startActivity(intent);
        }
    };
}
