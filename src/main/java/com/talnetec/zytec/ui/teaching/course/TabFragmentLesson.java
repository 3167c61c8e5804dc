/*
 * Lists a course's lesson items from lessonData, run through the filterLessons hook into
 * shownLessons, which backs LessonAdapter. Subclasses change only filterLessons and
 * getEmptyTextRes to make narrower tabs. bindLessons rebuilds the list when the activity is
 * created and whenever onUpdateCourseData fires. A tap on a lesson row opens LearnLessonActivity
 * only if courseResult says the user has joined.
 */
package com.talnetec.zytec.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.zytec.ui.teaching.model.TLesson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson tab: the course's chapters and lessons, the current lesson marked. A member taps a
 * lesson to learn it.
 */
public class TabFragmentLesson extends BaseCourseTabFragment {
    /**
     * The filtered copy that adapter positions index into; it is refilled in place, never
     * replaced.
     */
    private List<TLesson> shownLessons = new ArrayList<>();
    private LessonAdapter adapter;
    private TextView tvEmpty;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_lesson;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lvLesson = (ListView) findViewById(R.id.lv_lesson);
        tvEmpty = (TextView) findViewById(R.id.tv_lesson_empty);
        tvEmpty.setText(getEmptyTextRes());
        adapter = new LessonAdapter();
        lvLesson.setAdapter(adapter);
        lvLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownLessons, so it matches the filtered list, not
                // lessonData's.
                TLesson lesson = shownLessons.get(position);
                // Taps on any item whose itemType is not "lesson" do nothing.
                if (!"lesson".equals(lesson.getItemType())) {
                    return;
                }
                if (!courseResult.hasJoined()) {
                    // Non-members get a prompt to join the course first and are not sent to the
                    // lesson.
                    App.Logger.t(getActivity(), "请先加入课程");
                    return;
                }
                Gson gson = new GsonBuilder().create();
                Intent intent = new Intent(getActivity(), LearnLessonActivity.class);
                intent.putExtra("tcourse_id", courseResult.getCourse().getId());
                // The full unfiltered lesson list is passed, so a lesson opened from a narrower
                // tab still sees every lesson of the course.
                intent.putExtra("tlesson_list_json", gson.toJson(lessonData.getLessons()));
                intent.putExtra("tlesson_json", gson.toJson(lesson));
                startActivity(intent);
            }
        });
        // Runs last because bindLessons needs both adapter and tvEmpty.
        bindLessons();
    }

    /**
     * The items this tab lists: all of them, chapters included.
     */
    protected List<TLesson> filterLessons(List<TLesson> lessons) {
        return lessons;
    }

    protected int getEmptyTextRes() {
        return R.string.empty_lesson;
    }

    private void bindLessons() {
        shownLessons.clear();
        // Clear then addAll keeps the same list object the adapter reads; for example, 5 items of
        // which 0 pass the filter show the empty text.
        shownLessons.addAll(filterLessons(lessonData.getLessons()));
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(shownLessons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onUpdateCourseData() {
        bindLessons();
    }

    private class LessonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownLessons.size();
        }

        @Override
        public Object getItem(int position) {
            return shownLessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an item's id changes whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tlesson, null);
            }
            TLesson lesson = shownLessons.get(position);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_lesson_number);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_lesson_title);
            tvTitle.setText(lesson.getTitle());
            boolean isLesson = "lesson".equals(lesson.getItemType());
            // Chapters are headers: no number, and the row looks different from a lesson.
            tvNumber.setVisibility(isLesson ? View.VISIBLE : View.GONE);
            tvNumber.setText(String.valueOf(lesson.getNumber()));
            // Activated marks chapter rows and selected marks the current lesson, matched by
            // TLesson.equals on id only; both are set every time since convertView may be a
            // recycled row.
            convertView.setActivated(!isLesson);
            convertView.setSelected(lesson.equals(lessonData.getCurrentLesson()));
            return convertView;
        }
    }
}
