/*
 * Keeps weibo ids per organization and answers one question: the highest id stored for an
 * organization, read with raw SQL.
 */
package com.talnetec.zytec.local.data;

import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import java.util.List;

public class WeiboDao
		extends BaseSQLiteStorageDao {

	private static WeiboDao weiboDao = new WeiboDao();

	private WeiboDao() {
		super(Struct.TABLE_NAME);
	}

	public static WeiboDao getInstance() {
		return weiboDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_weibo";

		public static final String ORG_ID = "org_id";

		public static final String WEIBO_ID = "weibo_id";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.WEIBO_ID, "INTEGER"));
	}

	/**
	 * @return the highest weibo id stored for the organization, 0 if none
	 */
	public synchronized int getMaxWeiboID(int orgId) {
		// The clause from genWhere is appended after WHERE; with ids 40 and 57 stored for the
		// organization, the query yields 57.
		String sql = "SELECT MAX(" + Struct.WEIBO_ID + ") FROM " + Struct.TABLE_NAME
				+ " WHERE " + genWhere(Struct.ORG_ID);
		Cursor cursor = rawQuery(sql, buildArgs(orgId));

		int maxWeiboId = 0;
		try {
			// An aggregate query returns one row even when nothing matches; MAX is then NULL,
			// which getInt reads as 0.
			if (cursor.moveToFirst()) {
				maxWeiboId = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return maxWeiboId;
	}

}
