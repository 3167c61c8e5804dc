/*
 * Runs one background search on creation through a BizDataAsyncTask tied to the screen's simple
 * loading view. It asks TeachingBiz.searchTeachers for matches of the "search_key" extra and
 * passes them through AdminFilter. On success, a new adapter receives the teachers and is attached
 * to the list. The task is kept in a field so onDestroy can cancel it.
 */
package com.talnetec.zytec.ui.teaching;

import android.os.Bundle;
import android.widget.ListView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.view.TeachingSearchTeacherAdapter;
import com.talnetec.zytec.util.AdminFilter;

import java.util.List;

/**
 * All teachers matching the search key, administrators left out.
 */
public class SearchMoreTeacherActivity extends BaseHeaderActivity
{
	private BizDataAsyncTask<List<TUser>> searchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_list);
		final String key = getIntent().getStringExtra("search_key");
		setHeaderCenterTextStr(key);
		final ListView lvTeacher = (ListView) findViewById(R.id.lv_teaching_list);

		searchTask = new BizDataAsyncTask<List<TUser>>(getSimpleLoadingView())
		{
			@Override
			protected List<TUser> doExecute() throws ZYException, BizFailure
			{
				// Only page 1 is requested, so at most 50 teachers, before filtering, are ever
				// shown; no further pages load.
				return AdminFilter.getFilteredAdminTUsers(TeachingBiz.searchTeachers(1, 50, key));
			}

			@Override
			protected void onExecuteSucceeded(List<TUser> teachers)
			{
				TeachingSearchTeacherAdapter adapter = new TeachingSearchTeacherAdapter(SearchMoreTeacherActivity.this);
				adapter.setTeachers(teachers);
				lvTeacher.setAdapter(adapter);
			}
		};
		searchTask.execute();
	}

	@Override
	protected void onDestroy()
	{
		if (searchTask != null)
		{
			// Cancelling keeps the search from outliving the screen.
			searchTask.cancel(true);
		}
		super.onDestroy();
	}
}
