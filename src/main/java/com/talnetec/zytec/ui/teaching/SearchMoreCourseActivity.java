package com.talnetec.zytec.ui.teaching;

import android.os.Bundle;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.view.SearchCourseAdapter;
import com.talnetec.zytec.ui.teaching.view.SearchCourseListView;

import java.util.ArrayList;

/**
 * All courses matching the search key, paged.
 */
public class SearchMoreCourseActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_more_course);
		// The key comes from the caller. If the extra is missing it is null, and null is passed on
		// as is.
		String key = getIntent().getStringExtra("search_key");
		setHeaderCenterTextStr(key);

		SearchCourseListView lvCourse = (SearchCourseListView) findViewById(R.id.lv_search_course);
		// The keyword must be set before the adapter, because attaching the adapter starts the load.
		lvCourse.setKeyword(key);
		// The adapter starts with an empty list. Rows arrive through the load that attaching
		// begins.
		lvCourse.setAdapter(new SearchCourseAdapter(new ArrayList<BaseModel>(), this));
	}
}
