/*
 * Caches servings in the t_serving table, one row per serving id, with the unread count in its own
 * column and the whole Serving as JSON. Readers deserialize the JSON, take the count from its
 * column, and check a last message with send status 2 against the publish job manager. Writers
 * update by serving_id and insert only when no row changed. updateOneServing uses getServingById
 * and then insertOrUpdateServing to apply a message to a serving that is already stored.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.zytec.App;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.model.MessageGroup;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

public class ServingDao
		extends BaseSQLiteStorageDao {

	private static ServingDao servingDao = new ServingDao();

	private ServingDao() {
		super(Struct.TABLE_NAME);
	}

	public static ServingDao getInstance() {
		return servingDao;
	}

	/**
	 * Column names used both by fillColumns to build the table and by every query and
	 * ContentValues below, so renaming one changes the stored schema.
	 */
	public class Struct {

		public static final String TABLE_NAME = "t_serving";

		public static final String SERVING_ID = "serving_id";

		public static final String SERVING_UNREAD_COUNT = "unread_count";

		public static final String SERVING_JSON = "serving_json";
	}

	/**
	 * Appends this table's three columns after the base class's own. serving_id is the key for
	 * every update and delete here, and serving_json holds the full Serving.
	 */
	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SERVING_UNREAD_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SERVING_JSON, "TEXT"));
	}

	/**
	 * Returns every row matched by the base class's default condition, highest serving id first.
	 * getServings performs the same read and differs only in the list's element type, so a change
	 * to one usually belongs in both.
	 */
	public synchronized List<BaseModel> getServingList() {
		List<BaseModel> servingList = new ArrayList<BaseModel>();

		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null,
				null, Struct.SERVING_ID + " DESC", null);

		Gson gson = new GsonBuilder().serializeNulls().create();

		final JobManager publishServingMessageJobManager = JobManagerHolder.getInstance()
				.getPublishServingMessageJobManager();

		try {
			while (cursor.moveToNext()) {
				Serving serving = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
				// The count comes from its own column rather than from the JSON, because
				// resetUnreadCount zeroes only that column and leaves serving_json unchanged.
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servingList.add(serving);

				// a message still marked as sending without a known job is shown as failed
				ServingMessage lastMessage = serving.getLastMessage();
				if (lastMessage != null) {
					if (lastMessage.getSendStatus() == 2) {
						// Only the returned object changes; the stored JSON keeps status 2, so the
						// check runs again on every read.
						if(publishServingMessageJobManager.getJobStatus(lastMessage.getJobId(), false) == JobStatus.UNKNOWN) {
							lastMessage.setSendStatus(1);
						}
					}
				}
			}
		} finally {
			cursor.close();
		}

		return servingList;
	}
	
	public synchronized List<MessageGroup> getServings() {
		List<MessageGroup> servings = new ArrayList<MessageGroup>();

		Cursor cursor = query(tableName, null, genWhere(), buildArgs(), null,
				null, Struct.SERVING_ID + " DESC", null);

		Gson gson = new GsonBuilder().serializeNulls().create();

		final JobManager publishServingMessageJobManager = JobManagerHolder.getInstance()
				.getPublishServingMessageJobManager();

		try {
			while (cursor.moveToNext()) {
				Serving serving = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				servings.add(serving);

				ServingMessage lastMessage = serving.getLastMessage();
				if (lastMessage != null) {
					if (lastMessage.getSendStatus() == 2) {
						if(publishServingMessageJobManager.getJobStatus(lastMessage.getJobId(), false) == JobStatus.UNKNOWN) {
							lastMessage.setSendStatus(1);
						}
					}
				}
			}
		} finally {
			cursor.close();
		}

		return servings;
	}
	
	

	/**
	 * Reads at most one serving: moveToFirst takes the first matching row, and null is returned
	 * when there is none. It applies the same status 2 to 1 change as the list readers.
	 */
	public Serving getServingById(int servingId) {
		Serving serving = null;

		Cursor cursor = query(tableName, null,
				genWhere(Struct.SERVING_ID), buildArgs(servingId), null, null,
				Struct.SERVING_ID + " DESC", null);

		Gson gson = new GsonBuilder().serializeNulls().create();

		try {
			if (cursor.moveToFirst()) {
				serving = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
				serving.setNewMessageCount(cursor.getInt(cursor
						.getColumnIndex(Struct.SERVING_UNREAD_COUNT)));
				
				final JobManager publishServingMessageJobManager = JobManagerHolder.getInstance()
						.getPublishServingMessageJobManager();
				
				ServingMessage lastMessage = serving.getLastMessage();
				if (lastMessage != null) {
					if (lastMessage.getSendStatus() == 2) {
						if(publishServingMessageJobManager.getJobStatus(lastMessage.getJobId(), false) == JobStatus.UNKNOWN) {
							lastMessage.setSendStatus(1);
						}
					}
				}
			}
		} finally {
			cursor.close();
		}

		return serving;
	}

	/**
	 * Upserts the whole batch inside one transaction. Each element is cast to Serving, so any
	 * other BaseModel in the list throws ClassCastException.
	 */
	public synchronized void insertOrUpdateServings(List<BaseModel> models) {
		beginTransaction();

		for (BaseModel model : models) {
			Serving serving = (Serving) model;
			ContentValues cv = new ContentValues();

			int servingId = serving.getId();
			cv.put(Struct.SERVING_ID, servingId);
			cv.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
			cv.put(Struct.SERVING_JSON, serving.toJsonString());

			String where = genWhere(Struct.SERVING_ID);
			String[] args = buildArgs(servingId);

			int n = update(cv, where, args);
			if (n <= 0) {
				insert(cv);
			}
		}

		endTransaction();
	}

	public synchronized void insertOrUpdateServing(Serving serving) {
		int servingId = serving.getId();
		ContentValues cv = new ContentValues();
		cv.put(Struct.SERVING_ID, servingId);
		cv.put(Struct.SERVING_UNREAD_COUNT, serving.getNewMessageCount());
		cv.put(Struct.SERVING_JSON, serving.toJsonString());

		String where = genWhere(Struct.SERVING_ID);
		String[] args = buildArgs(servingId);

		int n = update(cv, where, args);
		if (n <= 0) {
			insert(cv);
		}
	}

	public synchronized void deleteServing(int servingId) {
		String where = genWhere(Struct.SERVING_ID);
		String[] args = buildArgs(servingId);
		delete(where, args);
	}

	public synchronized void clearServings() {
		String where = genWhere();
		String[] args = buildArgs();
		delete(where, args);
	}

	/**
	 * Writes only unread_count, which the readers above prefer over the JSON count. n is the
	 * number of rows updated, and is 0 when no serving has the id.
	 */
	public synchronized void resetUnreadCount(int servingId) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.SERVING_UNREAD_COUNT, 0);

		String where = genWhere(Struct.SERVING_ID);
		String[] args = buildArgs(servingId);

		int n = update(cv, where, args);

		App.Logger.e("resetUnreadCount", "result:" + n);
	}

	/**
	 * Applies a message to the stored serving. Its make date becomes the modify time and it
	 * becomes the last message. When isNew is set the unread count grows by one, for example from
	 * 3 to 4. The result is written back with both its column and its JSON and then returned.
	 */
	public Serving updateOneServing(ServingMessage sm, boolean isNew) {
		Serving serving = getServingById(sm.getServingId());
		// a serving not stored yet is not updated here: null leaves it to the caller to fetch
		if (serving == null) {
			return null;
		}
		serving.setModifyTime(sm.getMakeDate());
		serving.setLastMessage(sm);

		if (isNew) {
			serving.setNewMessageCount(serving.getNewMessageCount() + 1);
		}

		insertOrUpdateServing(serving);

		return serving;
	}

}
