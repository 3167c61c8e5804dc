/*
 * Loads another person's current school calendar and course list in one task, then builds the
 * current week's grid in code: lesson numbers down the left, dates across the top, and one view
 * placed by margins for each cell of overlapping courses. The calendar fetched in the task is kept
 * in a field that showTimeTable reads. currentWeekNum is set at the start of showTimeTable, and
 * the comparator and the cell colours use it, so it must be set before sorting. Tapping a cell
 * opens the CourseCellDetailView overlay, whose dim areas call back into onClick to hide it.
 */
package com.talnetec.zytec.ui.home.app.timetable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.DatetimeUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.TimeTableBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;
import com.talnetec.zytec.ui.home.app.timetable.model.CourseCell;
import com.talnetec.zytec.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.zytec.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.zytec.ui.home.app.timetable.util.view.CourseCellDetailView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Someone else's timetable (extra "student_code" or "staff_code"), current week of the current
 * term, always fresh from the server. It reads and writes none of the user's own timetable cache.
 */
public class OtherTimeTableActivity extends BaseActivity {
	private String studentCode;
	private String staffCode;
	private SchoolCalendar schoolCalendar;
	private int currentWeekNum;
	private int cellWidth;
	private int cellHeight;
	private CourseCellDetailView cellDetailView;

	/**
	 * Sorts by descending priority for the current week (rhs minus lhs), so the course that heads
	 * a day's list, and so each cell, is the one with the highest value from
	 * calculateCoursePriorityValue.
	 */
	private Comparator<Course> courseComparator = new Comparator<Course>() {
		@Override
		public int compare(Course lhs, Course rhs) {
			return TimeTableUtil.calculateCoursePriorityValue(rhs, currentWeekNum)
					- TimeTableUtil.calculateCoursePriorityValue(lhs, currentWeekNum);
		}
	};

	private View.OnClickListener onClickCourseCellLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each cell view carries its CourseCell as its tag, set when the grid is built.
			cellDetailView.showCellDetailView((CourseCell) v.getTag(), currentWeekNum);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);
		studentCode = getIntent().getStringExtra("student_code");
		staffCode = getIntent().getStringExtra("staff_code");
		// The seven day columns share the screen width left of the lesson label column, with
		// integer division; e.g. a width of 1080 and a 60 px label column give 145 px per column
		// and 174 px per lesson row.
		cellWidth = (App.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.timetable_left_label_width)) / 7;
		cellHeight = (int) (cellWidth * 1.2f);

		findViewById(R.id.tv_course_cell_header_left).setOnClickListener(this);
		// Only the current week is shown: no week strip and no menu.
		findViewById(R.id.tv_course_cell_header_right).setVisibility(View.GONE);
		findViewById(R.id.iv_course_cell_arrow).setVisibility(View.GONE);

		cellDetailView = new CourseCellDetailView(this);
		((FrameLayout) findViewById(R.id.fl_continer)).addView(cellDetailView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		loadTimeTable();
	}

	@Override
	public void onClick(View v) {
		// The header's left view closes the screen; the two dim areas belong to the detail
		// overlay, which sends their taps here, and they hide it.
		switch (v.getId()) {
		case R.id.tv_course_cell_header_left:
			finish();
			break;
		case R.id.view_course_cell_gone1:
		case R.id.view_course_cell_gone2:
			cellDetailView.setGone();
			break;
		}
	}

	private void loadTimeTable() {
		new BizDataAsyncTask<List<Course>>(getSimpleLoadingView()) {

			@Override
			protected List<Course> doExecute() throws ZYException, BizFailure {
				// Sets the schoolCalendar field that showTimeTable later reads for the term start,
				// the week count and the title.
				schoolCalendar = TimeTableBiz.getSchoolCalendarData(studentCode, staffCode).getCurrentSchoolCalendar();
				return TimeTableBiz.getCourseList(schoolCalendar.getYear(), schoolCalendar.getTerm(), studentCode, staffCode);
			}

			@Override
			protected void onExecuteSucceeded(List<Course> courses) {
				showTimeTable(courses);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// A failed load closes the screen instead of leaving an empty grid.
				if (!success) {
					finish();
				}
			}
		}.execute();
	}

	private void showTimeTable(List<Course> courses) {
		currentWeekNum = TimeTableUtil.calculateCurrentWeek(schoolCalendar.getClassStartDateValue(), schoolCalendar.getWeeks());
		((TextView) findViewById(R.id.tv_course_week)).setText(getString(R.string.course_week, currentWeekNum));
		((TextView) findViewById(R.id.tv_course_year_term)).setText(schoolCalendar.getYearTerm());

		LinearLayout llLesson = (LinearLayout) findViewById(R.id.ll_lesson);
		// One label per lesson, each cellHeight tall, so label i lines up with lesson row i of the
		// course cells.
		for (int i = 1; i <= TimeTableActivity.MAX_LESSON_NUM; i++) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(i + "");
			llLesson.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight));
		}

		// Child 0 of the date row shows the month, children 1 to 7 the days of the week.
		LinearLayout llDate = (LinearLayout) findViewById(R.id.ll_timetable_date_indicator_container);
		// Week n starts n - 1 whole weeks after the class start date; e.g. week 3 begins two weeks
		// after it, and the month label shows the month of that first day.
		long weekStart = schoolCalendar.getClassStartDateValue() + (currentWeekNum - 1) * TimeTableUtil.WEEK_MILLISECOND;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(weekStart);
		((TextView) llDate.getChildAt(0)).setText((calendar.get(Calendar.MONTH) + 1) + "\n月");
		for (int i = 1; i <= 7; i++) {
			View dayView = llDate.getChildAt(i);
			long millis = weekStart + (i - 1) * TimeTableUtil.DAY_MILLISECOND;
			calendar.setTimeInMillis(millis);
			((TextView) dayView.findViewById(R.id.tv_label)).setText(TimeTableUtil.getWeekdayName(i));
			((TextView) dayView.findViewById(R.id.tv_value)).setText(calendar.get(Calendar.DAY_OF_MONTH) + "日");
			// Marks the column for today, if today falls in this week.
			dayView.setSelected(DatetimeUtil.isToday(millis));
		}

		RelativeLayout rlCourse = (RelativeLayout) findViewById(R.id.rl_course);
		int vPadding = DensityUtil.dip2px(this, 4);
		int hPadding = DensityUtil.dip2px(this, 3);
		for (int day = 1; day <= 7; day++) {
			List<Course> dayCourses = new ArrayList<Course>();
			for (Course course : courses) {
				if (course.getWeekday() == day) {
					dayCourses.add(course);
				}
			}
			Collections.sort(dayCourses, courseComparator);
			// Courses sharing lessons with the first remaining one go into the same cell.
			while (dayCourses.size() > 0) {
				CourseCell cell = new CourseCell();
				Course first = dayCourses.remove(0);
				cell.addCourse(first);
				Iterator<Course> iter = dayCourses.iterator();
				while (iter.hasNext()) {
					Course course = iter.next();
					// Only overlap with the first course counts: a course that overlaps another
					// grouped course but not the first stays in the list and gets a cell of its
					// own on a later pass.
					if (first.hasSameLesson(course)) {
						cell.addCourse(course);
						iter.remove();
					}
				}

				View cellView = View.inflate(this, R.layout.item_timetable_course_cell, null);
				cellView.setTag(cell);
				cellView.setOnClickListener(onClickCourseCellLis);
				TextView tvCell = (TextView) cellView.findViewById(R.id.tv_cell);
				tvCell.setText(cell.getCellName());
				// The cell chooses its background and text colour for the current week.
				tvCell.setBackgroundResource(cell.getCellBgRes(currentWeekNum));
				tvCell.setTextColor(cell.getTextColor(currentWeekNum));
				tvCell.setPadding(hPadding, vPadding, hPadding, vPadding);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth,
						cellHeight * (cell.getEndLesson() - cell.getStrtLesson() + 1));
				// Cells are placed by margins: e.g. a cell covering lessons 3 to 4 on day 3, with
				// 145 x 174 px cells, is 348 px tall, 290 px from the left and 348 px from the
				// top.
				params.setMargins(cellWidth * (day - 1), cellHeight * (cell.getStrtLesson() - 1), 0, 0);
				rlCourse.addView(cellView, params);
			}
		}
	}
}
