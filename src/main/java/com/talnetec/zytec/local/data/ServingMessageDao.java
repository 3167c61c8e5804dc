/*
 * Stores the messages of each serving in t_serving_message, keyed by serving id, server id sm_id,
 * local cache id and mtime, with the full message kept as JSON. getServingMessageList pages
 * backwards in blocks of 20 and returns each block oldest first. Both readers show a message with
 * send status 2 as status 1 once the publish job manager no longer knows its job. Writers match a
 * message by cache id when that id is negative and by sm_id otherwise, inserting when no row
 * matched.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.zytec.App;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.model.TypeData;
import com.talnetec.zytec.model.gson.TypeDataDeserializer;

import java.util.ArrayList;
import java.util.List;

public class ServingMessageDao
		extends BaseSQLiteStorageDao {

	private static ServingMessageDao servingMessageDao = new ServingMessageDao();

	/**
	 * One Gson instance is shared by all reads, with a custom deserializer registered for TypeData
	 * values inside messages.
	 */
	private Gson gson = new GsonBuilder().registerTypeAdapter(TypeData.class,
			new TypeDataDeserializer()).create();

	private ServingMessageDao() {
		super(Struct.TABLE_NAME);
	}

	public static ServingMessageDao getInstance() {
		return servingMessageDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_serving_message";

		public static final String SERVING_ID = "serving_id";

		public static final String SM_ID = "sm_id";

		public static final String SM_CACHE_ID = "sm_cache_id";

		public static final String SM_JSON = "sm_json";

		public static final String MTIME = "mtime";

	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SM_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SM_CACHE_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SM_JSON, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));

	}

	public synchronized List<ServingMessage> getServingMessageList(
			int servingId, long maxSendTime) {
		// Rows are limited explicitly to the current user's my_id. The where clause is built by
		// concatenating the two int values, so no bind arguments are passed.
		final int currentUserId = App.getCurrentUser().getId();

		List<ServingMessage> list = new ArrayList<ServingMessage>();

		String where = "my_id=" + currentUserId + " and "
				+ Struct.SERVING_ID + "=" + servingId;

		// -1 means no upper time bound
		if (maxSendTime != -1l) {
			where += " and " + Struct.MTIME + "<" + maxSendTime;
		}

		// Orders newest first by mtime, breaks ties on equal times by sm_id, and caps the result
		// at 20 rows.
		Cursor cursor = query(where, null, Struct.MTIME + " DESC, "
				+ Struct.SM_ID + " DESC", String.valueOf(20));

		try {
			while (cursor.moveToNext()) {
				App.Logger.e("22222222", cursor.getString(cursor
						.getColumnIndex(Struct.SM_JSON)));
				ServingMessage sm = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SM_JSON)), ServingMessage.class);

				if (sm.getSendStatus() == 2) {
					if(JobManagerHolder.getInstance().getPublishServingMessageJobManager()
							.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
						sm.setSendStatus(1);
					}
				}
				sm.setServingId(servingId);
				// Inserting at index 0 reverses the descending cursor. Rows read with mtime 300,
				// 200 and 100 end up as 100, 200, 300, so passing the first element's mtime as
				// maxSendTime loads the 20 before it.
				list.add(0, sm);
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns the message with the greatest mtime for the serving, or null when the serving has
	 * none.
	 */
	public synchronized ServingMessage getLastServingMessage(int servingId) {
		String where = genWhere(Struct.SERVING_ID);
		Cursor cursor = query(where, buildArgs(servingId), Struct.MTIME
				+ " DESC", String.valueOf(1));

		ServingMessage sm = null;

		try {
			if (cursor.moveToFirst()) {
				sm = gson.fromJson(cursor.getString(cursor
						.getColumnIndex(Struct.SM_JSON)), ServingMessage.class);
				
				if (sm.getSendStatus() == 2) {
					if(JobManagerHolder.getInstance().getPublishServingMessageJobManager()
							.getJobStatus(sm.getJobId(), false) == JobStatus.UNKNOWN) {
						sm.setSendStatus(1);
					}
				}
				sm.setServingId(servingId);
			}
		} finally {
			cursor.close();
		}
		return sm;
	}

	/**
	 * Every row is written in one transaction and stamped with the given servingId, whatever
	 * serving id the message itself carries.
	 */
	public synchronized void insertOrUpdateServingMessages(
			List<ServingMessage> smList, int servingId) {
		beginTransaction();
		for (ServingMessage sm : smList) {
			ContentValues cv = new ContentValues();
			int smId = sm.getId();
			int smCacheId = sm.getCacheId();
			cv.put(Struct.SM_ID, smId);
			cv.put(Struct.SM_CACHE_ID, smCacheId);

			cv.put(Struct.SERVING_ID, servingId);

			cv.put(Struct.SM_JSON, sm.toJsonString());
			cv.put(Struct.MTIME, sm.getMakeDate());

			String where;
			String[] args;

			int n = -1;

			// a negative cache id marks a locally created message
			if (smCacheId < 0) {
				where = genWhere(Struct.SM_CACHE_ID);
				args = buildArgs(smCacheId);
				// Matching on the cache id finds a locally created message again after it has
				// received a server id. Because cv also carries sm_id, the update rewrites that
				// row's sm_id in place rather than adding a second row.
				n = update(cv, where, args);
			} else {
				where = genWhere(Struct.SM_ID);
				args = buildArgs(smId);
				n = update(cv, where, args);
			}

			// Zero updated rows means nothing matched either key, so the message is inserted as
			// new.
			if (n <= 0) {
				insert(cv);
			}
		}

		endTransaction();
	}

	/**
	 * Single-message form of the batch writer above, with the same match rules but no transaction.
	 */
	public synchronized void insertOrUpdateServingMessage(ServingMessage sm,
			int servingId) {
		ContentValues cv = new ContentValues();

		int smId = sm.getId();
		int smCacheId = sm.getCacheId();
		cv.put(Struct.SM_ID, smId);
		cv.put(Struct.SM_CACHE_ID, smCacheId);

		cv.put(Struct.SERVING_ID, servingId);

		cv.put(Struct.SM_JSON, sm.toJsonString());
		cv.put(Struct.MTIME, sm.getMakeDate());

		String where;
		String[] args;

		int n = -1;

		if (smCacheId < 0) {
			where = genWhere(Struct.SM_CACHE_ID);
			args = buildArgs(smCacheId);
			n = update(cv, where, args);
		} else {
			where = genWhere(Struct.SM_ID);
			args = buildArgs(smId);
			n = update(cv, where, args);
		}

		if (n <= 0) {
			insert(cv);
		}
	}

	public synchronized void deleteServingMessages(int servingId) {
		String where = genWhere(Struct.SERVING_ID);
		String[] args = buildArgs(servingId);
		delete(where, args);
	}

	public synchronized void clearServingMessages() {
		String where = genWhere();
		String[] args = buildArgs();
		delete(where, args);
	}

}
