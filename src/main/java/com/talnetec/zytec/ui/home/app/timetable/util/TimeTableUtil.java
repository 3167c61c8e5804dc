/*
 * Static helpers for the timetable. They look up weekday names for 1 to 7, map a course id onto
 * one of 15 background drawables in normal and collapsed form, find the teaching week that
 * contains the current time, and score courses so the better one is shown first. The three maps
 * are filled once in the static block and only read afterwards. The week calculation expects a
 * class start already moved to a Monday, such as the value from
 * SchoolCalendar.getClassStartDateValue.
 */
package com.talnetec.zytec.ui.home.app.timetable.util;

import android.annotation.SuppressLint;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class TimeTableUtil {
	/**
	 * 1天的毫秒数
	 */
	public static final long DAY_MILLISECOND = (long) 24 * 60 * 60 * 1000;
	/**
	 * 1周的毫秒数
	 */
	public static final long WEEK_MILLISECOND = DAY_MILLISECOND * 7;

	/**
	 * Keys 1 to 7 run from Monday to Sunday.
	 */
	private static final Map<Integer, String> WEEKDAY_NAME_CACHE = new HashMap<Integer, String>();
	private static final Map<Integer, Integer> COURSE_CELL_BG_NORMAL_CACHE = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> COURSE_CELL_BG_COLLEAPSE_CACHE = new HashMap<Integer, Integer>();

	static {
		WEEKDAY_NAME_CACHE.put(1, "周一");
		WEEKDAY_NAME_CACHE.put(2, "周二");
		WEEKDAY_NAME_CACHE.put(3, "周三");
		WEEKDAY_NAME_CACHE.put(4, "周四");
		WEEKDAY_NAME_CACHE.put(5, "周五");
		WEEKDAY_NAME_CACHE.put(6, "周六");
		WEEKDAY_NAME_CACHE.put(7, "周日");

		COURSE_CELL_BG_NORMAL_CACHE.put(0, R.drawable.ic_course_bg_1);
		COURSE_CELL_BG_NORMAL_CACHE.put(1, R.drawable.ic_course_bg_2);
		COURSE_CELL_BG_NORMAL_CACHE.put(2, R.drawable.ic_course_bg_3);
		COURSE_CELL_BG_NORMAL_CACHE.put(3, R.drawable.ic_course_bg_4);
		COURSE_CELL_BG_NORMAL_CACHE.put(4, R.drawable.ic_course_bg_5);
		COURSE_CELL_BG_NORMAL_CACHE.put(5, R.drawable.ic_course_bg_6);
		COURSE_CELL_BG_NORMAL_CACHE.put(6, R.drawable.ic_course_bg_7);
		COURSE_CELL_BG_NORMAL_CACHE.put(7, R.drawable.ic_course_bg_8);
		COURSE_CELL_BG_NORMAL_CACHE.put(8, R.drawable.ic_course_bg_9);
		COURSE_CELL_BG_NORMAL_CACHE.put(9, R.drawable.ic_course_bg_10);
		COURSE_CELL_BG_NORMAL_CACHE.put(10, R.drawable.ic_course_bg_11);
		COURSE_CELL_BG_NORMAL_CACHE.put(11, R.drawable.ic_course_bg_12);
		COURSE_CELL_BG_NORMAL_CACHE.put(12, R.drawable.ic_course_bg_13);
		COURSE_CELL_BG_NORMAL_CACHE.put(13, R.drawable.ic_course_bg_14);
		COURSE_CELL_BG_NORMAL_CACHE.put(14, R.drawable.ic_course_bg_15);

		COURSE_CELL_BG_COLLEAPSE_CACHE.put(0,
				R.drawable.ic_course_bg_1_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(1,
				R.drawable.ic_course_bg_2_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(2,
				R.drawable.ic_course_bg_3_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(3,
				R.drawable.ic_course_bg_4_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(4,
				R.drawable.ic_course_bg_5_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(5,
				R.drawable.ic_course_bg_6_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(6,
				R.drawable.ic_course_bg_7_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(7,
				R.drawable.ic_course_bg_8_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(8,
				R.drawable.ic_course_bg_9_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(9,
				R.drawable.ic_course_bg_10_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(10,
				R.drawable.ic_course_bg_11_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(11,
				R.drawable.ic_course_bg_12_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(12,
				R.drawable.ic_course_bg_13_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(13,
				R.drawable.ic_course_bg_14_collapse);
		COURSE_CELL_BG_COLLEAPSE_CACHE.put(14,
				R.drawable.ic_course_bg_15_collapse);
	}

	public static String getWeekdayName(int weekday) {
		// Any weekday outside 1 to 7 returns null.
		return WEEKDAY_NAME_CACHE.get(weekday);
	}

	/**
	 * 获得课表单元格背景图片资源ID
	 */
	public static int getCourseCellNormalBgRes(long courseId) {
		// The cast binds before %, so the id is truncated to int first. For example, id 17 gives
		// 2, which is ic_course_bg_3. A negative id gives a negative key that the map lacks, and
		// unboxing the null result throws NullPointerException.
		return COURSE_CELL_BG_NORMAL_CACHE.get((int) courseId % 15);
	}

	public static int getCourseCellColleapseBgRes(long courseId) {
		return COURSE_CELL_BG_COLLEAPSE_CACHE.get((int) courseId % 15);
	}

	/**
	 * 根据指定的开始时间 开始时间距离 当前时间相差X个星期 计算当前处于第几周
	 */
	public static int calculateCurrentWeek(long classStartDateValue, int weeks) {
		int weekNum = 1;
		// Weeks are counted as closed intervals from the start. At start plus 9 days, i=1 allows
		// up to 7 days and fails, and i=2 allows up to 14 days and returns 2. Exactly start plus 7
		// days still counts as week 1.
		long currentTime = System.currentTimeMillis();
		if (currentTime < classStartDateValue) {
			return 1;// 暂时认为 未开始时 是第一周
		}

		// If weeks is below 1 the loop never runs and weeks itself is returned.
		for (int i = weekNum; i <= weeks; i++) {
			if (currentTime <= classStartDateValue + i * WEEK_MILLISECOND) {
				return i;
			}
		}

		// 超出学期范围时返回最后一周
		return weeks;
	}

	/**
	 * 根据是否需要上课、开始节次和subType计算综合得分,避免优先页面展现得分低的课程
	 */
	public static int calculateCoursePriorityValue(Course course,
			int selectedWeek) {
		// The ±100 for attending this week outweighs the other terms while start lesson and
		// subType stay small. Each start lesson costs 10 and each subType unit costs 1. For
		// example, attended with lesson 3 and subType 2 scores 100-30-2=68, and not attended with
		// lesson 1 and subType 0 scores -110.
		int priorityPoint = 0;
		priorityPoint += course.isNeedLearnAtSelectedWeek(selectedWeek) ? 100
				: -100;

		priorityPoint += -10 * course.getStartLesson();

		priorityPoint += -1 * (course.getSubType());

		return priorityPoint;
	}

}
