package com.talnetec.zytec.ui.home.app.timetable.model;

/**
 * A teacher of a course, as listed in Course.teacherList.
 */
public class Teacher {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
