package com.talnetec.zytec.ui.home.app.timetable.model;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.util.TimeTableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One course of the timetable: taught on one weekday (1 = Monday), lessons startLesson to
 * endLesson (1-based, inclusive), in the weeks listed by weeks, e.g. "1-8,10,12-16".
 */
public class Course {
	private static final int TEXT_COLOR_LEARN = 0xFFFFFFFF;
	private static final int TEXT_COLOR_NOT_LEARN = 0xFF666666;

	private long id;
	private String name;
	private String roomName;
	private String clazzNames;
	private String weeks;
	private int weekday;
	private int startLesson;
	private int endLesson;
	private int subType;
	private List<Teacher> teacherList = new ArrayList<Teacher>();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getClazzNames() {
		return clazzNames;
	}

	public String getWeeks() {
		return weeks;
	}

	/**
	 * The lessons as "start-end", e.g. "3-4".
	 */
	public String getClassNums() {
		return startLesson + "-" + endLesson;
	}

	public int getWeekday() {
		return weekday;
	}

	public int getStartLesson() {
		return startLesson;
	}

	public int getEndLesson() {
		return endLesson;
	}

	public int getSubType() {
		return subType;
	}

	public List<Teacher> getTeacherList() {
		return teacherList;
	}

	public boolean isNeedLearnAtSelectedWeek(int week) {
		// For "1-8,10,12-16", week 11 is false and week 10 true. A single number gives from == to.
		// A part that is not a number throws NumberFormatException.
		for (String part : weeks.split(",")) {
			String[] range = part.trim().split("-");
			int from = Integer.parseInt(range[0].trim());
			int to = Integer.parseInt(range[range.length - 1].trim());
			if (from <= week && week <= to) {
				return true;
			}
		}
		return false;
	}

	public boolean isNeedlearnAtSelectedLesson(int lesson) {
		return startLesson <= lesson && lesson <= endLesson;
	}

	/**
	 * True when the two courses share at least one lesson (the caller compares courses of one day).
	 */
	public boolean hasSameLesson(Course other) {
		// Inclusive on both ends: 3-4 and 4-5 share lesson 4, while 1-2 and 3-4 share none.
		return startLesson <= other.endLesson && other.startLesson <= endLesson;
	}

	/**
	 * Light text on the coloured background of a week the course is taught, grey otherwise.
	 */
	public int getTextColor(int week) {
		return isNeedLearnAtSelectedWeek(week) ? TEXT_COLOR_LEARN : TEXT_COLOR_NOT_LEARN;
	}

	public int getCourseBgRes(int week) {
		// In weeks it is taught, the background is picked from the course id; in other weeks it is
		// grey.
		return isNeedLearnAtSelectedWeek(week) ? TimeTableUtil.getCourseCellNormalBgRes(id)
				: R.drawable.ic_course_bg_gray_normal;
	}
}
