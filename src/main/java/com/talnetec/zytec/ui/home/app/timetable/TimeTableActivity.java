/*
 * Shows a week-by-week class timetable for the signed-in user. It loads the semester calendar and
 * course list from the local cache or the server, splits the courses into seven weekday lists and
 * draws them as cells placed on a grid. onCreate sizes the grid, builds the views and calls
 * loadTimeTableData. When that succeeds it works out the current week, fills the horizontal week
 * strip and calls switchWeek, which redraws the header, the date row and the course cells.
 * currentSchoolCalendar and allCourseList must be filled before any week is built or switched, and
 * currentSelectedWeekNum drives sorting and colouring.
 */
package com.talnetec.zytec.ui.home.app.timetable;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.DatetimeUtil;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.TimeTableBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.TimeTableDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;
import com.talnetec.zytec.ui.home.app.timetable.model.CourseCell;
import com.talnetec.zytec.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.zytec.ui.home.app.timetable.model.WeekCell;
import com.talnetec.zytec.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.zytec.ui.home.app.timetable.util.view.CourseCellDetailView;
import com.talnetec.zytec.ui.home.app.timetable.view.WeekAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 课表活动类
 */
@SuppressLint("SimpleDateFormat")
public class TimeTableActivity extends BaseActivity {

	/**
	 * Holds MAX_LESSON_NUM number labels, each cellHeight tall, so each label lines up with one
	 * lesson row of the course grid.
	 */
	private LinearLayout llLessonIndicatorContainer;
	private LinearLayout llDateIndicatorContainer;
	private RelativeLayout rlCourseCellContainer;
	/**
	 * Grid unit set once in onCreate; course cell positions and sizes are multiples of it.
	 */
	private int cellWidth;
	private int cellHeight;
	private Calendar calendar = Calendar.getInstance();// 用于日期计算
	private List<WeekCell> weekcells = new ArrayList<WeekCell>();// 周数列表的数据
	private LinearLayout llCourseCellContainer;// 课程控件的容器
	private TextView tvCourseYearTerm;// 当前的学年和学期
	private TextView tvCourseWeek;// 第几周
	/**
	 * Flipped on every click of the centre header; its value picks which way the container slides
	 * and the arrow turns.
	 */
	private boolean isllContainerVisizble = false;

	/**
	 * 课程数据
	 */
	private static SchoolCalendar currentSchoolCalendar;
	/**
	 * Seven lists in weekday order, index 0 holding courses whose getWeekday() is 1. buildWeekData
	 * and initOrUpdateCourseCellData index it by day, so it must be replaced by the loaded result
	 * before either runs.
	 */
	private List<List<Course>> allCourseList = new ArrayList<List<Course>>();

	/**
	 * 将课程数据过滤后得到课程实体控件数据
	 */
	private List<List<CourseCell>> allCourseCellList = new ArrayList<List<CourseCell>>();
	/**
	 * Week that contains today, from TimeTableUtil.calculateCurrentWeek; the centre header returns
	 * to it.
	 */
	private int currentWeekNum;// 当前周数
	/**
	 * Week now on screen; the comparator, the cell colours and the date row all read it, so
	 * switchWeek sets it before redrawing.
	 */
	private int currentSelectedWeekNum;// 选中的周
	private RecyclerView rvWeeks;// 课表的头部，显示选中的周数
	private WeekAdapter weeksAdapter;
	public static final int MAX_LESSON_NUM = 12;// 一天里的中最大课程数

	/**
	 * Sorts in descending priority for the selected week: rhs minus lhs puts the course with the
	 * larger value first, and that course becomes the head of its cell.
	 */
	private Comparator<Course> courseComparator = new Comparator<Course>() {

		@Override
		public int compare(Course lhs, Course rhs) {// 排序规则

			return TimeTableUtil.calculateCoursePriorityValue(rhs, currentSelectedWeekNum)
					- TimeTableUtil.calculateCoursePriorityValue(lhs, currentSelectedWeekNum);
		}
	};

	private View.OnClickListener onClickCourseCellLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set to the CourseCell when the cell view was built in
			// initOrUpdateCourseView.
			CourseCell courseCell = (CourseCell) v.getTag();
			cellDetailView.showCellDetailView(courseCell, currentSelectedWeekNum);// 显示详情控件
		}
	};
	private ImageView ivCourseCellArrow;
	private CourseCellDetailView cellDetailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);
		// Splits the width left of the lesson labels into seven day columns with integer division,
		// and rows are 1.2 times as tall. For example, 1080 px wide with a 60 px label column
		// gives 1020 / 7 = 145 px columns and 174 px rows.
		cellWidth = (App.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.timetable_left_label_width)) / 7;
		cellHeight = (int) (cellWidth * 1.2f);

		initView();
		initOrUpdateLessonIndicatorView();
		loadTimeTableData();// 加载课表控件的数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_course_cell_header_left:// 返回键
			finish();
			break;
		case R.id.tv_course_cell_header_right:// 右侧的按钮
			showDialog();
			break;
		case R.id.ll_course_cell_header_center:// 中间按钮
			App.Logger.e("header_center", "isllContainerVisizble=" + isllContainerVisizble);
			// 通过属性动画来显示隐藏课程控件的容器
			if (isllContainerVisizble) {
				// When the flag is true, the container slides up from its 90 dp offset back to 0
				// over the same 500 ms as the arrow, so both move together.
				ObjectAnimator moveIn = ObjectAnimator.ofFloat(llCourseCellContainer, "translationY", DensityUtil.dip2px(this, 90), 0f);
				moveIn.setDuration(500);
				moveIn.start();

				ObjectAnimator move2In = ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", 180, 0);
				move2In.setDuration(500);
				move2In.start();

				// 回到当前周
				switchWeek(currentWeekNum);
				// The strip highlight is moved too, so it matches the week that switchWeek has
				// just drawn.
				weeksAdapter.setSelectedWeek(currentWeekNum);
				weeksAdapter.notifyDataSetChanged();
			} else {
				// Otherwise it slides down by 90 dp and the arrow turns to 180 degrees.
				ObjectAnimator moveOut = ObjectAnimator.ofFloat(llCourseCellContainer, "translationY", 0f, DensityUtil.dip2px(this, 90));
				moveOut.setDuration(500);
				moveOut.start();

				ObjectAnimator move2Out = ObjectAnimator.ofFloat(ivCourseCellArrow, "rotation", 0, 180);
				move2Out.setDuration(500);
				move2Out.start();
			}
			isllContainerVisizble = !isllContainerVisizble;

			break;
		case R.id.view_course_cell_gone1:// 隐藏课程控件详情
		case R.id.view_course_cell_gone2:
			cellDetailView.setGone();
			break;
		}
	}

	private void initView() {
		findViewById(R.id.tv_course_cell_header_left).setOnClickListener(this);
		findViewById(R.id.ll_course_cell_header_center).setOnClickListener(this);
		findViewById(R.id.tv_course_cell_header_right).setOnClickListener(this);
		ivCourseCellArrow = (ImageView) findViewById(R.id.iv_course_cell_arrow);
		// Setting a listener, even null, makes the header clickable, so touches on its empty area
		// are consumed there instead of reaching the views beneath.
		findViewById(R.id.re_course_cell_header).setOnClickListener(null);

		tvCourseWeek = (TextView) findViewById(R.id.tv_course_week);
		tvCourseYearTerm = (TextView) findViewById(R.id.tv_course_year_term);

		// 显示详情的控件
		cellDetailView = new CourseCellDetailView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout flContiner = (FrameLayout) findViewById(R.id.fl_continer);// 父容器
		flContiner.addView(cellDetailView, layoutParams);

		llLessonIndicatorContainer = (LinearLayout) findViewById(R.id.ll_lesson);
		llDateIndicatorContainer = (LinearLayout) findViewById(R.id.ll_timetable_date_indicator_container);
		rlCourseCellContainer = (RelativeLayout) findViewById(R.id.rl_course);

		// 创建一个线性布局管理器
		rvWeeks = (RecyclerView) findViewById(R.id.rv_weeks);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvWeeks.setLayoutManager(layoutManager);

		llCourseCellContainer = (LinearLayout) findViewById(R.id.ll_course_cell_container);
	}

	/**
	 * 批量生成课程实体控件
	 */
	private void initOrUpdateCourseView() {
		int vPadding = DensityUtil.dip2px(this, 4);
		int hPadding = DensityUtil.dip2px(this, 3);

		// The cells are regrouped first because grouping order and colours depend on the selected
		// week; all old views are then removed so no cell from the previous week is left behind.
		initOrUpdateCourseCellData();// 刷新课表数据

		rlCourseCellContainer.removeAllViews();// 清空课程cell的容器
		for (int i = 0; i < allCourseCellList.size(); i++) {
			List<CourseCell> courseCellList = allCourseCellList.get(i);
			for (int j = 0; j < courseCellList.size(); j++) {
				CourseCell courseCell = courseCellList.get(j);
				View cellView = View.inflate(this, R.layout.item_timetable_course_cell, null);
				cellView.setTag(courseCell);// 用于存储绑定数据
				TextView tvContent = (TextView) cellView.findViewById(R.id.tv_cell);
				tvContent.setText(courseCell.getCellName());

				cellView.setOnClickListener(onClickCourseCellLis);

				// 设置颜色
				tvContent.setBackgroundResource(courseCell.getCellBgRes(currentSelectedWeekNum));
				tvContent.setTextColor(courseCell.getTextColor(currentSelectedWeekNum));

				tvContent.setPadding(hPadding, vPadding, hPadding, vPadding);
				// Height spans every lesson from start to end inclusive. For example, lessons 3 to
				// 4 with 174 px rows give 2 * 174 = 348 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight * (courseCell.getEndLesson() - courseCell.getStrtLesson() + 1));
				// Column i is day i, and the top is one row per lesson before the start. For
				// example, day index 2 starting at lesson 3 gives a left margin of 290 px and a
				// top margin of 348 px with 145 by 174 px cells.
				params.setMargins(cellWidth * i, cellHeight * (courseCell.getStrtLesson() - 1), 0, 0);

				rlCourseCellContainer.addView(cellView, params);
			}
		}

	}

	/**
	 * 周数时间刷新的时候初始化数据
	 */
	private void initOrUpdateWeekCellData() {

		weekcells.clear();// 清空数据
		// 初始化数据
		for (int weekNum = 1; weekNum <= currentSchoolCalendar.getWeeks(); weekNum++) {
			// One WeekCell per week from 1 to getWeeks(), each carrying that week's busy map. If
			// getWeeks() is 0, the list stays empty.
			weekcells.add(new WeekCell(weekNum, buildWeekData(weekNum)));
		}

		// 初始化adapter
		if (weeksAdapter == null) {
			// The adapter is created once with weekcells, and that list is cleared and refilled in
			// place, so later calls only need to notify it.
			weeksAdapter = new WeekAdapter(this, weekcells, currentWeekNum, currentWeekNum);
			rvWeeks.setAdapter(weeksAdapter);
			weeksAdapter.setOnItemClickListener(new WeekAdapter.OnItemClickListener() {

				@Override
				public void itemClickLstener(View itemView, int position) {// 点击某个条目的事件监听

					// Adapter positions start at 0 while week numbers start at 1, so position 0 is
					// week 1.
					weeksAdapter.setSelectedWeek(position + 1);
					weeksAdapter.notifyDataSetChanged();
					switchWeek(position + 1);
				}

			});
		} else {
			weeksAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 构建每周的数据，1代表有课，0代表没课
	 * 
	 * @param weekNum
	 *            周数
	 */
	private int[][] buildWeekData(int weekNum) {

		// Six slots of two lessons each (MAX_LESSON_NUM / 2).
		int[][] weekData = new int[7][MAX_LESSON_NUM / 2];

		for (int day = 0; day < weekData.length; day++) {
			for (int lesson = 0; lesson < MAX_LESSON_NUM; lesson = lesson + 2) {// 两节课一组，因此需要增加2

				// Needs allCourseList to hold an entry for each of the seven days, or get(day)
				// fails.
				List<Course> majorLearningItems = allCourseList.get(day);

				for (Course majorLearningItem : majorLearningItems) {

					if (majorLearningItem.isNeedLearnAtSelectedWeek(weekNum)) {

						// Slot index is lesson / 2, and a slot is busy if either of its two
						// lessons has class. For example, lesson 4 checks lessons 5 and 6 and
						// marks slot 2.
						if (majorLearningItem.isNeedlearnAtSelectedLesson(lesson + 1) || majorLearningItem.isNeedlearnAtSelectedLesson(lesson + 2)) {

							weekData[day][lesson / 2] = 1;
							// One matching course is enough to mark the slot, so the rest of the
							// day's list is skipped.
							break;
						}
					}
				}
			}
		}

		return weekData;
	}

	/**
	 * 切换当前所选周数
	 */
	private void switchWeek(int selectedWeek) {
		currentSelectedWeekNum = selectedWeek;
		// The header, date row and cells are redrawn in that order, after the week number is
		// stored, since each reads currentSelectedWeekNum.
		setHeaderText(selectedWeek);
		updateDateIndicatorView();// 切换的时候更新头部日期数据
		initOrUpdateCourseView();
	}

	/**
	 * 设置页眉文字
	 */
	private void setHeaderText(int selectedWeek) {

		// On the current week the header shows the year and term; on any other week both labels
		// switch to the selected state and the year-term text shows the back-to-current-week
		// prompt.
		if (currentWeekNum == selectedWeek) {

			tvCourseWeek.setSelected(false);
			tvCourseYearTerm.setSelected(false);
			tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
			tvCourseWeek.setText(getString(R.string.course_week, selectedWeek));
		} else {
			tvCourseWeek.setSelected(true);
			tvCourseYearTerm.setSelected(true);
			tvCourseYearTerm.setText(getString(R.string.course_back_current_week));
			tvCourseWeek.setText(getString(R.string.course_week, selectedWeek));
		}
	}

	/**
	 * init课数指示
	 */
	private void initOrUpdateLessonIndicatorView() {

		llLessonIndicatorContainer.removeAllViews();
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
		TextView tv;
		for (int i = 1; i <= MAX_LESSON_NUM; i++) {
			tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText(i + "");
			llLessonIndicatorContainer.addView(tv, llParams);
		}
	}

	/**
	 * 更新日期指示视图
	 */
	private void updateDateIndicatorView() {

		// 604800000 毫秒为一周
		long currentWeekStartTime = currentSchoolCalendar.getClassStartDateValue() + (currentSelectedWeekNum - 1) * TimeTableUtil.WEEK_MILLISECOND;
		// The selected week starts at the semester start plus one week for each week before it.
		// For example, week 3 starts two weeks after getClassStartDateValue().
		calendar.setTimeInMillis(currentWeekStartTime);
		// Child 0 is the month label, taken from the week's first day; children 1 to 7 are the day
		// columns.
		TextView tv = (TextView) llDateIndicatorContainer.getChildAt(0);
		tv.setText((calendar.get(Calendar.MONTH) + 1) + "\n月");

		View rootView;
		int date;
		long millis;
		boolean isToday;
		// 注意数据的获取方法
		for (int i = 1; i <= 7; i++) {

			rootView = llDateIndicatorContainer.getChildAt(i);
			TextView tvLabel = (TextView) rootView.findViewById(R.id.tv_label);
			TextView tvValue = (TextView) rootView.findViewById(R.id.tv_value);

			tvLabel.setText(TimeTableUtil.getWeekdayName(i));

			// 86400000 毫秒为一天
			millis = currentWeekStartTime + (i - 1) * TimeTableUtil.DAY_MILLISECOND;
			// The column holding today is drawn in the selected state; on weeks that do not
			// contain today, none are.
			isToday = DatetimeUtil.isToday(millis);
			rootView.setSelected(isToday);

			calendar.setTimeInMillis(millis);
			date = calendar.get(Calendar.DAY_OF_MONTH);

			tvValue.setText(date + "日");
		}
	}

	/**
	 * 初始化课程体数据
	 */
	private void initOrUpdateCourseCellData() {

		allCourseCellList.clear();
		for (List<Course> courseList : allCourseList) {
			// Keeps day order, so list index i becomes grid column i in initOrUpdateCourseView.
			allCourseCellList.add(genOneDayCourseCellData(courseList));
		}
	}

	/**
	 * 根据每天的学习项目数据生成CourseCell数据
	 */
	private List<CourseCell> genOneDayCourseCellData(List<Course> courseList) {

		List<CourseCell> courseCellList = new ArrayList<CourseCell>();
		List<Course> tempCourseList = new ArrayList<Course>();
		tempCourseList.addAll(courseList);
		// The copy is sorted so the day's source list in allCourseList keeps its order.
		Collections.sort(tempCourseList, courseComparator);// 将项目按优先级进行排序
		while (tempCourseList.size() > 0) {// 直到所有项目都被放入到与之等课的CourseCell中

			CourseCell courseCell = new CourseCell();
			Course course = tempCourseList.get(0);// 取第一个元素
			courseCell.addCourse(course);
			tempCourseList.remove(0);

			Iterator<Course> iter = tempCourseList.iterator();
			while (iter.hasNext()) {// 遍历所以的课程

				Course theCourse = iter.next();
				// Courses are matched against the cell's first course only, not against every
				// course already in the cell; each course is removed once it is placed, so it
				// appears in exactly one cell.
				if (course.hasSameLesson(theCourse)) {// 如果和放入cell中的课程同节次,则放入
					courseCell.addCourse(theCourse);
					iter.remove();
				}
			}

			courseCellList.add(courseCell);
		}

		return courseCellList;
	}

	/**
	 * 获取课表数据到本地并更新UI
	 */
	private void loadTimeTableData() {

		new BizDataAsyncTask<List<List<Course>>>(getSimpleLoadingView()) {

			// Stays true when data came from the cache, which triggers a background refresh after
			// the screen is drawn.
			private boolean needUpdate = true;

			@Override
			protected List<List<Course>> doExecute() throws ZYException, BizFailure {
				String studentId = null;
				String teacherId = null;

				User user = App.getCurrentUser();

				// Students send their code as studentId and everyone else as teacherId; the other
				// id stays null.
				if (user.isStudent()) {
					studentId = user.getCode();
				}

				if (!user.isStudent()) {
					teacherId = user.getCode();
				}

				List<List<Course>> result = new ArrayList<List<Course>>();

				TimeTableDao timeTableDao = TimeTableDao.getInstance();
				String currentSchoolCalendarStr = AppLocalCache.getCurrentSchoolCalendar();

				List<Course> allCourse = null;
				if (StringUtil.isEmpty(currentSchoolCalendarStr)) {// 如果缓存中的学年学期是空的，获取课表，然后存入缓存

					// The data is being fetched fresh here, so no follow-up refresh is needed.
					needUpdate = false;

					// 获取当前的学期学年数据并存入本地缓存
					currentSchoolCalendar = TimeTableBiz.getSchoolCalendarData(studentId, teacherId).getCurrentSchoolCalendar();
					Gson gson = new GsonBuilder().create();
					String currentSchoolCalendarJson = gson.toJson(currentSchoolCalendar);
					// The calendar is cached as JSON; the else branch reads it back with Gson on
					// later launches.
					AppLocalCache.saveCureentSchoolCalendar(currentSchoolCalendarJson);

					allCourse = TimeTableBiz.getCourseList(currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm(), studentId, teacherId);
					timeTableDao.saveCourseList(allCourse, currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm());
				} else {
					// 如果学年学期缓存不为空，来自缓存中课表的数据
					Gson gson = new GsonBuilder().create();
					// The cached calendar picks the year and term used to look up the stored
					// courses.
					currentSchoolCalendar = gson.fromJson(currentSchoolCalendarStr, SchoolCalendar.class);

					allCourse = timeTableDao.getCourseList(currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm());
					// An empty stored list counts as a cache miss, so the courses are fetched and
					// saved even though the calendar was cached.
					if (allCourse.size() == 0) {// 如果缓存中的课表为空,在服务器上获取课表,然后存入缓存中
						
						allCourse = TimeTableBiz.getCourseList(currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm(), studentId, teacherId);
						timeTableDao.saveCourseList(allCourse, currentSchoolCalendar.getYear(), currentSchoolCalendar.getTerm());
					}

				}

				// 按星期几分组
				for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
					List<Course> majorLearningItemList = new ArrayList<Course>();
					Iterator<Course> iterator = allCourse.iterator();
					// Each matched course is removed from allCourse, so later passes scan fewer
					// items. Courses with a weekday outside 1 to 7 go into no list.
					while (iterator.hasNext()) {

						Course majorLearningItem = iterator.next();
						if (majorLearningItem.getWeekday() == dayOfWeek + 1) {
							majorLearningItemList.add(majorLearningItem);
							iterator.remove();
						}
					}

					result.add(majorLearningItemList);
				}

				return result;
			}

			@Override
			protected void onExecuteSucceeded(List<List<Course>> result) {
				allCourseList = result;// 接收课程数据
				// The current week is computed only after the calendar is set, because it depends
				// on the start date and the number of weeks.
				currentWeekNum = TimeTableUtil.calculateCurrentWeek(currentSchoolCalendar.getClassStartDateValue(), currentSchoolCalendar.getWeeks());// 计算当前周数

				initOrUpdateWeekCellData();// 更新头部的周数数据
				switchWeek(currentWeekNum);

				// The refresh runs only after the cached data is on screen, so the user sees the
				// timetable without waiting for the network.
				if (needUpdate) {
					loadTimeTableDataSilently();
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// If the load failed or no calendar was obtained, the screen closes instead of
				// showing an empty grid.
				if (success && currentSchoolCalendar != null) {
					tvCourseYearTerm.setText(currentSchoolCalendar.getYearTerm());
					tvCourseWeek.setText(getString(R.string.course_week, currentWeekNum));
				} else {
					finish();
				}
			}
		}.execute();

	}

	/**
	 * 后台静默更新课表数据
	 */
	private void loadTimeTableDataSilently() {

		new BizDataAsyncTask<List<Course>>(true) {

			@Override
			protected List<Course> doExecute() throws ZYException, BizFailure {
				String studentId = null;
				String teacherId = null;

				User user = App.getCurrentUser();

				if (user.isStudent()) {
					studentId = user.getCode();
				}

				if (!user.isStudent()) {
					teacherId = user.getCode();
				}

				// 获取当前的学期学年数据并存入本地缓存
				SchoolCalendar schoolCalendar = TimeTableBiz.getSchoolCalendarData(studentId, teacherId).getCurrentSchoolCalendar();
				Gson gson = new GsonBuilder().create();
				String currentSchoolCalendarJson = gson.toJson(schoolCalendar);
				AppLocalCache.saveCureentSchoolCalendar(currentSchoolCalendarJson);

				List<Course> allCourse = TimeTableBiz.getCourseList(schoolCalendar.getYear(), schoolCalendar.getTerm(), studentId, teacherId);
				// Stored courses of any type other than typeOther are cleared before the new list
				// is saved for the year and term just fetched.
				TimeTableDao.getInstance().clearCourseWithoutTypeOther();// 删除非typeOther的课
				TimeTableDao.getInstance().saveCourseList(allCourse, schoolCalendar.getYear(), schoolCalendar.getTerm());

				// Nothing is returned and the success handler is empty, so the grid on screen
				// keeps the data already drawn; the refreshed cache is read on the next load.
				return null;
			}

			@Override
			protected void onExecuteSucceeded(List<Course> result) {

			}

		}.execute();

	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Offers a one-item list holding the add-shortcut label; choosing it closes the list, and
		// the click handler does nothing more.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 设置点击shortcut图标的点击响应事件
		builder.setItems(new String[] { getString(R.string.course_add_shortcut) }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

}
