package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.content.Context;

import cn.zytec.android.data.SQLiteStorageManager;

import com.talnetec.zytec.App;
import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * A table of the app database whose rows belong to a user: every row carries the id of the user
 * it was written for in the column my_id.
 */
public abstract class BaseSQLiteStorageDao extends SQLiteStorageManager {

	private static final String DB_NAME = "zytec.db";

	private static final String MY_ID = "my_id";

	protected BaseSQLiteStorageDao(String tableName) {
		super(DB_NAME, tableName);
	}

	@Override
	protected Context getContext() {
		return App.getAppContext();
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		// Added after the base columns, so every table of a subclass carries my_id.
		list.add(new SQLiteStorageManager.Column(MY_ID, "INTEGER"));
	}

	/**
	 * @return "my_id=?" followed by " and column=?" for each given column
	 */
	protected String genWhere(String... columns) {
		// e.g. genWhere("group_id") gives "my_id=? and group_id=?". It must be paired with
		// buildArgs over the same values in the same order.
		StringBuilder where = new StringBuilder(MY_ID + "=?");
		for (String column : columns) {
			where.append(" and ").append(column).append("=?");
		}
		return where.toString();
	}

	/**
	 * @return the current user's id (0 when nobody is logged in) followed by the given values,
	 * all as text
	 */
	protected String[] buildArgs(Object... values) {
		// e.g. buildArgs(7) for user 5 gives {"5", "7"}, matching genWhere's placeholders. A null
		// value becomes the text "null".
		String[] args = new String[values.length + 1];
		args[0] = String.valueOf(currentUserId());
		for (int i = 0; i < values.length; i++) {
			args[i + 1] = String.valueOf(values[i]);
		}
		return args;
	}

	/** Files the row under the current user unless it names its user itself. */
	@Override
	public long insert(ContentValues cv) {
		// An explicit my_id is kept, so a row can be written for a user other than the current
		// one.
		if (!cv.containsKey(MY_ID)) {
			cv.put(MY_ID, currentUserId());
		}
		return super.insert(cv);
	}

	private static int currentUserId() {
		User user = App.getCurrentUser();
		// Rows written while nobody is logged in are filed under 0.
		return user == null ? 0 : user.getId();
	}
}
