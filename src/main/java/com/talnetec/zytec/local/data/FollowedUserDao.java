/*
 * Stores the followed users locally, one row per user id holding the user's full JSON; callers
 * take the single instance from getInstance to add or update a user by id and to delete by id.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;

import cn.zytec.android.data.SQLiteStorageManager;

import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * The users the current user follows.
 */
public class FollowedUserDao
		extends BaseSQLiteStorageDao {

	private static FollowedUserDao followedUserDao = new FollowedUserDao();

	private FollowedUserDao() {
		super(Struct.TABLE_NAME);
	}

	public static FollowedUserDao getInstance() {
		return followedUserDao;
	}

	private class Struct {

		public static final String TABLE_NAME = "t_followed_user";

		public static final String USER_ID = "uid";

		public static final String USER_JSON = "user_json";
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.USER_JSON, "TEXT"));
	}

	/**
	 * Updates the rows with this id and inserts only when the update changed none, so adding the
	 * same user twice keeps one row; synchronized keeps other calls on this instance out between
	 * the two steps.
	 */
	public synchronized void addFollowedUser(User user) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.USER_ID, user.getId());
		cv.put(Struct.USER_JSON, user.toJsonString());

		int n = update(cv, genWhere(Struct.USER_ID), buildArgs(user.getId()));
		if (n <= 0) {
			insert(cv);
		}
	}

	public synchronized void deleteFollowedUserByUId(int uid) {
		delete(genWhere(Struct.USER_ID), buildArgs(uid));
	}

}
