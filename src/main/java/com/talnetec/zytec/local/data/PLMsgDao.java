/*
 * Caches personal letters locally, one row per letter id with its conversation id and full JSON;
 * the single instance from getInstance upserts letters and reads them back by letter id or by
 * conversation, each read parsing the stored JSON with Gson.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.model.PersonalLetter;

import java.util.ArrayList;
import java.util.List;

public class PLMsgDao
		extends BaseSQLiteStorageDao {

	private static PLMsgDao plMsgDao = new PLMsgDao();

	private Gson gson = new GsonBuilder().create();

	private PLMsgDao() {
		super(Struct.TABLE_NAME);
	}

	public static PLMsgDao getInstance() {
		return plMsgDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_pl_msg";

		public static final String PL_ID = "pl_id";

		public static final String LIST_ID = "list_id";

		public static final String PL_JSON = "pl_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.PL_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.LIST_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.PL_JSON, "TEXT"));
	}

	/**
	 * Keyed on the letter id: an update first, and an insert only if no row changed, so a letter
	 * stored twice stays one row.
	 */
	public synchronized void insertOrUpdatePersonlLetter(PersonalLetter pl) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.PL_ID, pl.getId());
		cv.put(Struct.LIST_ID, pl.getListId());
		cv.put(Struct.PL_JSON, pl.toJsonString());

		int n = update(cv, genWhere(Struct.PL_ID), buildArgs(pl.getId()));
		if (n <= 0) {
			insert(cv);
		}
	}

	public synchronized PersonalLetter getPersonalLetterById(long id) {
		// Returns null when no row has this id; readFirst closes the cursor either way.
		return readFirst(query(genWhere(Struct.PL_ID), buildArgs(id), null));
	}

	/**
	 * @return the letter of the group with the highest id, null if the group has none
	 */
	public synchronized PersonalLetter getLatestPersonalLetterByGroupId(int listId) {
		// Orders by letter id descending with "1" as the last query argument, and readFirst takes
		// the first row, so letters 5, 9 and 12 give 12.
		return readFirst(query(genWhere(Struct.LIST_ID), buildArgs(listId),
				Struct.PL_ID + " DESC", String.valueOf(1)));
	}

	/**
	 * @return the letters of the group, oldest first
	 */
	public synchronized List<PersonalLetter> getPersonalLettersByGroupId(int listId) {
		List<PersonalLetter> letters = new ArrayList<PersonalLetter>();
		// Ordered by letter id ascending, the SQL default; with ids 12, 5 and 9 stored the list
		// reads 5, 9, 12, and it is empty when the group has none.
		Cursor cursor = query(genWhere(Struct.LIST_ID), buildArgs(listId), Struct.PL_ID);
		try {
			while (cursor.moveToNext()) {
				letters.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.PL_JSON)), PersonalLetter.class));
			}
		} finally {
			cursor.close();
		}
		return letters;
	}

	/**
	 * Closes the cursor it is given, so each caller passes a fresh query and must not use the
	 * cursor afterwards.
	 */
	private PersonalLetter readFirst(Cursor cursor) {
		PersonalLetter pl = null;
		try {
			if (cursor.moveToFirst()) {
				pl = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.PL_JSON)), PersonalLetter.class);
			}
		} finally {
			cursor.close();
		}
		return pl;
	}

}
