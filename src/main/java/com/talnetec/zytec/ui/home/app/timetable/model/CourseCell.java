/*
 * Groups the courses that share one timetable slot and derives the slot's display values from
 * them. Lessons, name, text color and background all come from the first course in the list, while
 * the list size only chooses between the normal and collapsed background. An empty list yields 0,
 * an empty string or a transparent drawable.
 */
package com.talnetec.zytec.ui.home.app.timetable.model;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.home.app.timetable.util.TimeTableUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseCell {
	/**
	 * Order matters: index 0 is the course that every getter below reads.
	 */
	private List<Course> courseList = new ArrayList<Course>();

	public void addCourse(Course course) {
		courseList.add(course);
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		// Replaces the list reference itself, so later changes to the caller's list show through
		// here.
		this.courseList = courseList;
	}

	public int getStrtLesson() {
		if (courseList.size() == 0) {
			return 0;
		}
		
		return courseList.get(0).getStartLesson();
	}

	public int getEndLesson() {
		if (courseList.size() == 0) {
			return 0;
		}
		
		return courseList.get(0).getEndLesson();
	}

	public String getCellName() {
		if (courseList.size() == 0) {
			return "";
		}
		
		Course course = courseList.get(0);
		// Name and room joined by "@", for example "Math" and "A101" give "Math@A101".
		return course.getName() + "@" + course.getRoomName();
	}

	/**
	 * Two or more courses pick the collapsed variant, and one course picks the normal variant.
	 * When the first course is attended in the selected week, the color comes from its id through
	 * TimeTableUtil. Otherwise a gray variant is used.
	 */
	public int getCellBgRes(int selectedWeek) {
		int courseNums = courseList.size();
		
		if (courseNums == 0) {
			return R.drawable.transparent;
		}
		
		Course course = courseList.get(0);
		if (course.isNeedLearnAtSelectedWeek(selectedWeek)) {
			return courseNums > 1 ? TimeTableUtil
					.getCourseCellColleapseBgRes(course.getId()) : TimeTableUtil
					.getCourseCellNormalBgRes(course.getId());
		} else {
			// 不需要上课时
			return courseNums>1?R.drawable.ic_course_bg_gray_collapse:R.drawable.ic_course_bg_gray_normal;
		}
	}
	public int getTextColor(int selectedWeek) {
		if (courseList.size() == 0) {
			return 0;
		}
		
		Course course = courseList.get(0);
		return course.getTextColor(selectedWeek);
		
	}

}
