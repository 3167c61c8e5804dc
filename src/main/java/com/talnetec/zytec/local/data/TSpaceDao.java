/*
 * Caches teaching spaces in t_tspace, one row per string id, holding the full TSpace as JSON and
 * an added state of 1 or 0 in its own column. Readers deserialize the JSON and, for all or added
 * spaces, set the hasAdded flag from that column. Writers update by tspace_id and insert when no
 * row changed, and the list variants wrap their loop in one transaction.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.App;
import com.talnetec.zytec.ui.teaching.model.TSpace;

import java.util.ArrayList;
import java.util.List;

public class TSpaceDao
		extends BaseSQLiteStorageDao {

	private static TSpaceDao tSpaceDao = new TSpaceDao();

	private TSpaceDao() {
		super(Struct.TABLE_NAME);
	}

	public static TSpaceDao getInstance() {
		return tSpaceDao;
	}


	private class Struct {

		public static final String TABLE_NAME = "t_tspace";

		public static final String TSPACE_ID = "tspace_id";

		public static final String TSPACE_JSON = "tspace_json";

		public static final String TSPACE_ADDED_STATE = "tspace_added_state";
	}


	/**
	 * tspace_id is declared TEXT, so ids are stored and matched as strings. tspace_added_state
	 * holds 1 for added and 0 otherwise.
	 */
	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.TSPACE_ID, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.TSPACE_ADDED_STATE, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.TSPACE_JSON, "TEXT"));
	}

	public synchronized List<TSpace> getAllTSpace() {
		List<TSpace> list = new ArrayList<TSpace>();

		// No order is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = query(genWhere(), buildArgs(), null);

		Gson gson = new GsonBuilder().create();
		try {
			while (cursor.moveToNext()) {
				TSpace tSpace = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.TSPACE_JSON)), TSpace.class);
				
				int state = cursor.getInt(cursor
						.getColumnIndex(Struct.TSPACE_ADDED_STATE));

				// 1 = added, 0 = not added
				tSpace.setHasAdded(state == 1);

				list.add(tSpace);
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	public synchronized List<TSpace> getAddedTspaces() {
		List<TSpace> list = new ArrayList<TSpace>();

		String where = genWhere(Struct.TSPACE_ADDED_STATE);
		// The argument is the string "1". SQLite's INTEGER affinity on the column converts it for
		// the comparison, so rows stored with 1 match.
		String[] args = buildArgs("1");

		Cursor cursor = query(where, args, null);

		Gson gson = new GsonBuilder().create();
		try {
			while (cursor.moveToNext()) {
				TSpace tSpace = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.TSPACE_JSON)), TSpace.class);
				tSpace.setHasAdded(true);
				list.add(tSpace);
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	public synchronized List<TSpace> getUnAddedTspaces() {
		List<TSpace> list = new ArrayList<TSpace>();

		String where = genWhere(Struct.TSPACE_ADDED_STATE);
		String[] args = buildArgs("0");

		Cursor cursor = query(where, args, null);

		Gson gson = new GsonBuilder().create();
		try {
			while (cursor.moveToNext()) {
				TSpace tSpace = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.TSPACE_JSON)), TSpace.class);
				// Unlike getAddedTspaces, this does not set hasAdded, so the flag keeps whatever
				// value Gson read from the JSON.
				list.add(tSpace);
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Writes both the added state and the JSON for each space, updating by id first and inserting
	 * only when the update touched no row.
	 */
	public synchronized void insertOrUpdatetspaces(List<TSpace> tSpaceList) {
		beginTransaction();
		for (TSpace tSpace : tSpaceList) {
			ContentValues cv = new ContentValues();
			cv.put(Struct.TSPACE_ID, tSpace.getId());
			cv.put(Struct.TSPACE_ADDED_STATE, tSpace.hasAdded() ? 1 : 0);
			cv.put(Struct.TSPACE_JSON, tSpace.toJsonString());

			int n = update(cv, genWhere(Struct.TSPACE_ID),
					buildArgs(tSpace.getId()));
			if (n <= 0) {
				insert(cv);
			}
		}
		endTransaction();
	}

	public synchronized void insertOrUpdateOneTspace(TSpace tSpace) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.TSPACE_ID, tSpace.getId());
		cv.put(Struct.TSPACE_ADDED_STATE, tSpace.hasAdded() ? 1 : 0);
		cv.put(Struct.TSPACE_JSON, tSpace.toJsonString());

		int n = update(cv, genWhere(Struct.TSPACE_ID),
				buildArgs(tSpace.getId()));
		if (n <= 0) {
			insert(cv);
		}

	}

	/**
	 * Deletes each space by id within one transaction. An id with no row simply deletes nothing.
	 */
	public synchronized void deleteTspaces(List<TSpace> tSpaceList) {
		beginTransaction();
		for (TSpace tSpace : tSpaceList) {
			delete(genWhere(Struct.TSPACE_ID),
					buildArgs(tSpace.getId()));

		}
		endTransaction();
	}

	public synchronized void deleteOneTspace(TSpace tSpace) {
		delete(genWhere(Struct.TSPACE_ID),
				buildArgs(tSpace.getId()));
	}


	/**
	 * Counts the current user's rows through raw SQL with a literal my_id condition, and returns 0
	 * when the cursor has no row.
	 */
	public synchronized long getTspaceCount() {
		String sql = "SELECT COUNT(*) FROM " + Struct.TABLE_NAME + " where my_id=" + App.getCurrentUser().getId();
		Cursor cursor = rawQuery(sql, null);

		long tspaceCount = 0;
		try {
			if (cursor.moveToFirst()) {
				tspaceCount = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return tspaceCount;
	}

	public synchronized void clear() {
		delete(genWhere(), buildArgs());
	}

	/**
	 * Removes only spaces whose added state is 1 and leaves the ones not added in the cache.
	 */
	public synchronized void clearAllAddedtspaces() {
		delete(genWhere(Struct.TSPACE_ADDED_STATE), buildArgs("1"));
	}

}
