/*
 * Holds one term's calendar as sent in data: year, term, date strings and week count, plus a
 * project-side yearTerm label. getClassStartDateValue lazily turns classStartDate into epoch
 * milliseconds moved back to that week's Monday, and caches the result. Two calendars count as
 * equal when their year and term match.
 */
package com.talnetec.zytec.ui.home.app.timetable.model;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchoolCalendar implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String year;
	private String term;

	private String termStartDate;
	private String classStartDate;
	private String termEndDate;

	private int weeks;
	/**
	 * Cached result of getClassStartDateValue, where 0 means not yet computed. A failed parse
	 * leaves it at 0, so the next call parses again.
	 */
	private long classStartDataValue;

	// 不是后台发的，项目中的标识
	private String yearTerm;

	public String getId() {
		return id;
	}

	public String getYear() {
		return year;
	}

	public String getTerm() {
		return term;
	}

	public String getTermStartDate() {
		return termStartDate;
	}

	public String getClassStartDate() {
		return classStartDate;
	}

	public String getTermEndDate() {
		return termEndDate;
	}

	public int getWeeks() {
		return weeks;
	}

	@SuppressLint("NewApi")
	public long getClassStartDateValue() {
		if (classStartDataValue == 0) {
			try {
				// Parses with the default time zone, so the value is local midnight of that date.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				Date d = f.parse(classStartDate);
				classStartDataValue = d.getTime();

				Calendar calendar = Calendar.getInstance();
				// With Monday as the first day, setting DAY_OF_WEEK to MONDAY stays inside the
				// Monday-to-Sunday week. A Wednesday start moves back 2 days and a Sunday start
				// moves back 6 days instead of forward 1.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.setTimeInMillis(classStartDataValue);
				// Moves the class start back to the Monday of its week, so whole-week offsets from it
				// line up with Monday-to-Sunday weeks.
				if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {// 设置为周一的时间
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					classStartDataValue = calendar.getTimeInMillis();
				}

			} catch (ParseException e) {
			}
		}

		return classStartDataValue;
	}

	public String getYearTerm() {
		return yearTerm;
	}

	public void setYearTerm(String yearTerm) {
		this.yearTerm = yearTerm;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object instanceof SchoolCalendar) {
			SchoolCalendar c = (SchoolCalendar) object;
			// id, dates and weeks are ignored, so two calendars with the same year and term match
			// even if their dates differ.
			return year.equals(c.year) && term.equals(c.term);
		}

		return false;
	}
}
