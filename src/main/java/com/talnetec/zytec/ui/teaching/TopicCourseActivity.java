package com.talnetec.zytec.ui.teaching;

import android.os.Bundle;

import com.google.gson.GsonBuilder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.model.TColumn;
import com.talnetec.zytec.ui.teaching.view.MoreCourseListView;
import com.talnetec.zytec.ui.teaching.view.SearchCourseAdapter;

import java.util.ArrayList;

/**
 * All courses of one recommended column, paged.
 */
public class TopicCourseActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_course);
		// "tcolumn_json" must hold a TColumn as JSON. The title and the course list both come from
		// it.
		TColumn tColumn = new GsonBuilder().create().fromJson(getIntent().getStringExtra("tcolumn_json"), TColumn.class);
		setHeaderCenterTextStr(tColumn.getName());

		MoreCourseListView lvCourse = (MoreCourseListView) findViewById(R.id.lv_more_course);
		// The column must be set before the adapter, because attaching the adapter starts the load.
		lvCourse.setTColumn(tColumn);
		// The adapter starts empty. Courses arrive through the load that attaching begins.
		lvCourse.setAdapter(new SearchCourseAdapter(new ArrayList<BaseModel>(), this));
	}
}
