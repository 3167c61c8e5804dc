/*
 * Caches timetable courses locally by year and term, each row holding a course's Gson JSON plus a
 * flag for courses of type other; the single instance saves a server course list, reads all
 * courses of a year and term, and clears the server courses of every term.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.ui.home.app.timetable.model.Course;

import java.util.ArrayList;
import java.util.List;

public class TimeTableDao
		extends BaseSQLiteStorageDao {

	private static TimeTableDao timeTableDao = new TimeTableDao();

	private Gson gson = new GsonBuilder().create();

	private TimeTableDao() {
		super(Struct.TABLE_NAME);
	}

	public static TimeTableDao getInstance() {
		return timeTableDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_timetable";

		public static final String YEAR = "year";

		public static final String TERM = "term";

		/** 1 = a course of type "other", 0 = a course from the timetable server */
		public static final String IS_OTHER = "is_other";

		public static final String COURSE_JSON = "course_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.YEAR, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.TERM, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.IS_OTHER, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.COURSE_JSON, "TEXT"));
	}

	/**
	 * Stores courses of the timetable server for the year and term.
	 */
	public synchronized void saveCourseList(List<Course> list, String year, String term) {
		// Only inserts, wrapped between beginTransaction and endTransaction; rows already stored
		// stay, so saving the same list twice stores each course twice unless
		// clearCourseWithoutTypeOther runs first, and an empty list writes nothing.
		beginTransaction();
		for (Course course : list) {
			ContentValues cv = new ContentValues();
			cv.put(Struct.YEAR, year);
			cv.put(Struct.TERM, term);
			cv.put(Struct.IS_OTHER, 0);
			cv.put(Struct.COURSE_JSON, gson.toJson(course));
			insert(cv);
		}
		endTransaction();
	}

	/**
	 * @return the stored courses of the year and term, in a new list that may be changed
	 */
	public synchronized List<Course> getCourseList(String year, String term) {
		List<Course> list = new ArrayList<Course>();

		// Matches both year and term and ignores the flag, so courses of type other come back with
		// the server ones.
		Cursor cursor = query(genWhere(Struct.YEAR, Struct.TERM), buildArgs(year, term), null);
		try {
			while (cursor.moveToNext()) {
				list.add(gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.COURSE_JSON)), Course.class));
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	public synchronized void clearCourseWithoutTypeOther() {
		// Deletes rows flagged 0 across all years and terms; saveCourseList writes only 0, so
		// everything it stored is removed.
		delete(genWhere(Struct.IS_OTHER), buildArgs(0));
	}

}
