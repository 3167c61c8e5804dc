/*
 * Stores personal letter conversations locally, one row per group id, with the unread count in its
 * own column beside the full JSON; the single instance upserts, lists, looks up and deletes
 * groups, and read rebuilds each PLMessage from the JSON and then applies the column's count.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.zytec.model.MessageGroup;
import com.talnetec.zytec.model.PLMessage;

import java.util.ArrayList;
import java.util.List;

public class PLMsgGroupDao
		extends BaseSQLiteStorageDao {

	private static PLMsgGroupDao plMsgGroupDao = new PLMsgGroupDao();

	private Gson gson = new GsonBuilder().serializeNulls().create();

	private PLMsgGroupDao() {
		super(Struct.TABLE_NAME);
	}

	public static PLMsgGroupDao getInstance() {
		return plMsgGroupDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_pl_msg_group";

		public static final String GROUP_ID = "group_id";

		public static final String UNREAD_COUNT = "unread_count";

		public static final String GROUP_JSON = "group_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.GROUP_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.GROUP_JSON, "TEXT"));
	}

	/**
	 * @return the current user's letter groups, the group stored first coming last
	 */
	public synchronized List<MessageGroup> getPlMsgGroups() {
		List<MessageGroup> groups = new ArrayList<MessageGroup>();

		// No filter column and no arguments, so every stored group is read; ordering by _id
		// descending lists the latest inserted row first, and since an update keeps a row's _id,
		// updating a group does not move it.
		Cursor cursor = query(genWhere(), buildArgs(), "_id DESC");
		try {
			while (cursor.moveToNext()) {
				groups.add(read(cursor));
			}
		} finally {
			cursor.close();
		}

		return groups;
	}

	public synchronized PLMessage getPlMsgByGroupId(int groupId) {
		PLMessage plMsg = null;

		// Takes the first matching row, and null is returned when none matches.
		Cursor cursor = query(genWhere(Struct.GROUP_ID), buildArgs(groupId), null);
		try {
			if (cursor.moveToFirst()) {
				plMsg = read(cursor);
			}
		} finally {
			cursor.close();
		}

		return plMsg;
	}

	/**
	 * The count from the unread column replaces whatever newMessageCount the JSON holds.
	 */
	private PLMessage read(Cursor cursor) {
		PLMessage plMsg = gson.fromJson(cursor.getString(cursor
				.getColumnIndex(Struct.GROUP_JSON)), PLMessage.class);
		plMsg.setNewMessageCount(cursor.getInt(cursor
				.getColumnIndex(Struct.UNREAD_COUNT)));
		return plMsg;
	}

	/**
	 * The count goes both into its column and, through toJsonString, into the JSON; the
	 * update-then-insert pair keeps one row per group id.
	 */
	public synchronized void insertOrUpdateOnePlMsgGroup(PLMessage plMsg) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.GROUP_ID, plMsg.getGroupId());
		cv.put(Struct.UNREAD_COUNT, plMsg.getNewMessageCount());
		cv.put(Struct.GROUP_JSON, plMsg.toJsonString());

		int n = update(cv, genWhere(Struct.GROUP_ID), buildArgs(plMsg.getGroupId()));
		if (n <= 0) {
			insert(cv);
		}
	}

	public synchronized void deletePlGroup(int groupId) {
		delete(genWhere(Struct.GROUP_ID), buildArgs(groupId));
	}

}
