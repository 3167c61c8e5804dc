/*
 * Search screen that queries courses and teachers with one keyword and shows them in two lists. A
 * search starts from the keyboard's search action or from the search button, which turns into a
 * cancel button that closes the screen when the box is blank. Each result replaces the list
 * contents and reuses the adapters created for the first result; a section is hidden when its list
 * is empty. The two "more" links open fuller course or teacher searches with the current keyword,
 * and onDestroy cancels the last started task.
 */
package com.talnetec.zytec.ui.teaching;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.model.SearchTeachingResult;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.view.TeachingAllCourseAdapter;
import com.talnetec.zytec.ui.teaching.view.TeachingSearchTeacherAdapter;
import com.talnetec.zytec.util.AdminFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchTeachingActivity extends BaseActivity
{
	private TextView tvSearch;
	private EditText edtSearch;
	private LinearLayout llLessonContainer;
	private LinearLayout llTeacherContainer;
	private ListView lvCourse;
	private ListView lvTeacher;
	
	/**
	 * Both lists stay null until the first result. After that they are cleared and refilled in
	 * place, so notifyDataSetChanged can refresh the adapters.
	 */
	private List<TCourse> courseList;
	private List<TUser> teacherList;
	
	private TeachingAllCourseAdapter teachingAllCourseAdapter;
	private TeachingSearchTeacherAdapter searchTeacherAdapter;
	
	/**
	 * Kept so onDestroy can cancel the most recently started search.
	 */
	private BizDataAsyncTask<SearchTeachingResult> searchTask;
	
	private void initView()
	{
		findViewById(R.id.ll_container).getRootView().setBackgroundResource(R.drawable.bg);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		llLessonContainer = (LinearLayout) findViewById(R.id.ll_course_container);
		llTeacherContainer = (LinearLayout) findViewById(R.id.ll_teacher_container);
		lvCourse = (ListView) findViewById(R.id.lv_course);
		lvTeacher = (ListView) findViewById(R.id.lv_teacher);
		
		// The activity itself is the listener; onClick tells the three views apart by id.
		tvSearch.setOnClickListener(this);
		findViewById(R.id.tv_search_more_course).setOnClickListener(this);
		findViewById(R.id.tv_search_more_teacher).setOnClickListener(this);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-blank box shows search and a blank or whitespace-only box shows cancel,
				// matching onClick's choice between searching and finishing.
				if(s.toString().trim().length() > 0)
				{
					tvSearch.setText(R.string.search);
				}
				else
				{
					tvSearch.setText(R.string.cancel);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed; any other action returns false so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else {
                    return false;
                }

            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_teaching);
		initView();
	}
	
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Both "more" links pass this trimmed text on as it is, even when it is empty.
		final String search = edtSearch.getText().toString().trim();
		switch (v.getId())
		{
			case R.id.tv_search:
				if(edtSearch.getText().toString().trim().length() == 0)
				{
					this.finish();
				}
				else
				{
					search();
				}
				break;
			case R.id.tv_search_more_course:
				Intent courseIntent = new Intent(this, SearchMoreCourseActivity.class);
				courseIntent.putExtra("search_key", search);
				startActivity(courseIntent);
				break;
			case R.id.tv_search_more_teacher:
				Intent teacherIntent = new Intent(this, SearchMoreTeacherActivity.class);
				teacherIntent.putExtra("search_key", search);
				startActivity(teacherIntent);
				break;
		}
	}
	
	private void search()
	{
		// The keyboard is hidden even when the keyword turns out to be empty and no request is
		// made.
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		final String keyWord = edtSearch.getText().toString().trim();
		if(keyWord.length() == 0)
		{
			App.Logger.t(this, R.string.please_input_keyword);
			return;
		}
		
		// 搜索课程 , 老师
		searchTask = new BizDataAsyncTask<SearchTeachingResult>(getSimpleLoadingView())
		{
			@Override
			protected SearchTeachingResult doExecute() throws ZYException,
					BizFailure 
			{
				// The trimmed keyword captured above is used, so later edits to the box do not
				// change this request.
				return TeachingBiz.searchCourseAndTeacher(keyWord);
			}
			
			@Override
			protected void onExecuteSucceeded(SearchTeachingResult result)
			{
				initOrUpdateSearchTeachingResultView(result);
			}
		};
		searchTask.execute();
	}
	
	private void initOrUpdateSearchTeachingResultView(SearchTeachingResult result)
	{
		// The first result creates the list and its adapter. Later results reuse that list,
		// because the adapter was given this same list object.
		if(courseList == null)
		{
			courseList = new ArrayList<>();
			courseList.addAll(result.getCourseList());
			
			teachingAllCourseAdapter = new TeachingAllCourseAdapter(this);
			teachingAllCourseAdapter.setCourses(courseList);
			
			lvCourse.setAdapter(teachingAllCourseAdapter);
		}
		else
		{
			courseList.clear();
			courseList.addAll(result.getCourseList());
			
			teachingAllCourseAdapter.notifyDataSetChanged();
		}
		
		// The course section is hidden when the search returns no courses, e.g. zero courses gives
		// GONE.
		llLessonContainer.setVisibility(courseList.size() == 0 ? View.GONE : View.VISIBLE);
		
		if(teacherList == null)
		{
			teacherList = new ArrayList<>();
			teacherList.addAll(result.getTeacherList());
			
			searchTeacherAdapter = new TeachingSearchTeacherAdapter(this);
			// On the first result, teacherList keeps the unfiltered teachers and the adapter gets
			// AdminFilter's output. Later results store the filtered teachers in teacherList. The
			// visibility check below reads teacherList in both cases.
			List<TUser> filteredTUserList = AdminFilter.getFilteredAdminTUsers(teacherList);
			searchTeacherAdapter.setTeachers(filteredTUserList);
			
			lvTeacher.setAdapter(searchTeacherAdapter);
		}
		else
		{
			teacherList.clear();
			List<TUser> filteredTUserList = AdminFilter.getFilteredAdminTUsers(result.getTeacherList());
			teacherList.addAll(filteredTUserList);
			
			searchTeacherAdapter.notifyDataSetChanged();
		}
		
		llTeacherContainer.setVisibility(teacherList.size() == 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		
		// searchTask stays null until a search gets past the empty-keyword check, so the screen
		// can close without a search having run.
		if(searchTask != null)
		{
			searchTask.cancel(true);
		}
		
		super.onDestroy();
	}
}
