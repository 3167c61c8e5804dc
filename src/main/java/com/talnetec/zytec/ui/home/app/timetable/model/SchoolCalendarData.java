package com.talnetec.zytec.ui.home.app.timetable.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The school calendars the server knows for a user.
 */
public class SchoolCalendarData {
	private List<SchoolCalendar> schoolCalendars;

	/**
	 * The calendar whose term contains today, otherwise the last one that has started, otherwise
	 * the first. Its yearTerm, which the server does not send, is filled in, e.g.
	 * "2016-2017学年第1学期".
	 */
	@SuppressLint("SimpleDateFormat")
	public SchoolCalendar getCurrentSchoolCalendar() {
		// yyyy-MM-dd texts compare in date order.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Example: today 2017-03-01 with terms 2016-09-01..2017-01-15 and 2017-02-20..2017-07-01
		// picks the second one.
		SchoolCalendar current = null;
		for (SchoolCalendar calendar : schoolCalendars) {
			if (calendar.getTermStartDate().compareTo(today) > 0) {
				continue;
			}
			if (today.compareTo(calendar.getTermEndDate()) <= 0) {
				current = calendar;
				break;
			}
			// Among started terms that do not contain today, the latest start wins.
			if (current == null || calendar.getTermStartDate().compareTo(current.getTermStartDate()) > 0) {
				current = calendar;
			}
		}
		if (current == null) {
			// No term has started yet; an empty list throws here.
			current = schoolCalendars.get(0);
		}
		// Overwrites the yearTerm of the calendar object in the list on every call.
		current.setYearTerm(current.getYear() + "学年第" + current.getTerm() + "学期");
		return current;
	}
}
