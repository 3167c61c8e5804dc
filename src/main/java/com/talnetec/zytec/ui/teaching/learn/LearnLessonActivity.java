/*
 * Pages through the lessons of a course, hosting one lesson fragment at a time. onCreate reads a
 * JSON lesson list, an optional selected lesson and a course id from the intent, keeps only items
 * of type "lesson", and shows the selected one. The previous and next buttons step through that
 * filtered list. switchLesson swaps in a video or web fragment depending on browse mode. The
 * header's right button opens the course notes in a web page, and the interactive button opens the
 * question screen.
 */
package com.talnetec.zytec.ui.teaching.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.course.AskQuastionActivity;
import com.talnetec.zytec.ui.teaching.model.TLesson;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class LearnLessonActivity extends BaseHeaderActivity {

	private ImageView ivPreviousSection, ivNextSection;
	private ImageView ivInteractive;
	private List<TLesson> lessonList;
	private TLesson currentLesson;
	private long courseId;
	private Fragment currentFragment;
	/**
	 * Index into the filtered lessonList. Only switchLesson changes it.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_learn_lesson);
		setHeaderRightTextRes(R.string.teaching_note);
		// Views are looked up before data is loaded because switchLesson enables and disables the
		// arrow buttons.
		initLearnLessonView();
		initLearnLessonData();
		setupEvents();
	}

	@Override
	protected void onClickHeaderRight() {
		if (currentLesson == null)
			return;
		
		// For course id 42 this gives the base URL followed by "/course/42/notes2".
		String url = (AppConfig.TEACHING_BIZ_BASE_URL + "/course/"
				+ currentLesson.getCourseId() + "/notes2");
		Intent intent = new Intent(LearnLessonActivity.this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("show_serving_detail", true);
		startActivity(intent);
	}

	private void initLearnLessonData() {
		Gson gson = new GsonBuilder().create();
		Intent intent = getIntent();
		String lessonListJson = intent.getStringExtra("tlesson_list_json");
		List<TLesson> originalLessonList = gson.fromJson(lessonListJson,
				new TypeToken<List<TLesson>>() {
				}.getType());
		lessonList = fillterLessonList(originalLessonList);
		String lessonJson = intent.getStringExtra("tlesson_json");
		currentLesson = gson.fromJson(lessonJson, TLesson.class);
		// Falls back to -1 when the extra is absent.
		courseId = intent.getLongExtra("tcourse_id", -1);
		// With no selected lesson, the first filtered lesson is shown. An empty filtered list
		// makes get(0) throw.
		if (currentLesson == null)
			currentLesson = lessonList.get(0);
		switchLesson(currentLesson);
	}

	private void initLearnLessonView() {
		ivPreviousSection = (ImageView) findViewById(R.id.iv_previous_section);
		ivNextSection = (ImageView) findViewById(R.id.iv_next_section);
		ivInteractive = (ImageView) findViewById(R.id.iv_interactive);
	}

	private void setupEvents() {
		ivPreviousSection.setOnClickListener(this);
		ivNextSection.setOnClickListener(this);
		ivInteractive.setOnClickListener(this);
	}

	/**
	 * Builds a new list, keeping original order, of items whose item type equals "lesson". A null
	 * item type throws here.
	 */
	public List<TLesson> fillterLessonList(List<TLesson> originalLessonList) {
		List<TLesson> lessonList = new ArrayList<TLesson>();
		for (TLesson tLesson : originalLessonList) {
			if (tLesson.getItemType().equals("lesson"))
				lessonList.add(tLesson);
		}
		return lessonList;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.iv_next_section:
			// Moves only when not at the last index. For a size of 3, page 2 stays put.
			if (currentPage < lessonList.size() - 1)
				switchLesson(lessonList.get(currentPage + 1)) ;
			break;
		case R.id.iv_previous_section:
			if (currentPage > 0)
				switchLesson(lessonList.get(currentPage - 1)) ;
			break;
		case R.id.iv_interactive:
			Intent intent = new Intent(this, AskQuastionActivity.class);
			intent.putExtra("tcourse_id", courseId);
			startActivity(intent);
			break;
		}
	}

	private void switchLesson(TLesson lesson) {
		setHeaderCenterTextStr(lesson.getTitle());

		// indexOf relies on TLesson.equals. If the lesson is not found, page is -1: Previous is
		// disabled, Next stays enabled, and Next then moves to index 0.
		int page = lessonList.indexOf(lesson);
		ivPreviousSection.setEnabled(page > 0);
		ivNextSection.setEnabled(page < lessonList.size() - 1);

		currentPage = page;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// The old fragment is removed in the same transaction that adds the new one, so the
		// container holds one lesson at a time.
		if (currentFragment != null) {
			fragmentTransaction.remove(currentFragment);
		}

		BaseLearnLessonFragment fragment;
		// Browse mode 1 selects the video fragment; every other value selects the web fragment.
		if (lesson.getBrowseMode() == 1) {
			fragment = new VideoLessonFragment();
		} else {
			fragment = new WebLessonFragment();
		}

		// The lesson must be set before commit, because the fragment's onActivityCreated starts a
		// fetch that reads the lesson's id.
		fragment.setLesson(lesson);
		currentFragment = fragment;
		currentLesson = lesson;

		fragmentTransaction.add(R.id.fl_learn_lesson_container, fragment);
		fragmentTransaction.commit();
	}

}
