/*
 * Keeps the logged-in user in t_user. Most User fields get their own column and the whole user is
 * also kept as JSON. addUser and updateUser both work on a copy whose password is cleared before
 * any value is written. getLoginedUser rebuilds a User from the first row's JSON and then
 * overrides the organization id and password with their columns. clearUser removes rows through
 * the base delete with no condition.
 */
package com.talnetec.zytec.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zytec.android.data.SQLiteStorageManager;

import com.talnetec.zytec.App;
import com.talnetec.zytec.model.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDao
		extends BaseSQLiteStorageDao {

	private static UserDao userDao = new UserDao();

	private UserDao() {
		super(Struct.TABLE_NAME);
	}

	public static UserDao getInstance() {
		return userDao;
	}

	private class Struct {
		public static final String TABLE_NAME = "t_user";

		public static final String USER_ID = "uid";

		public static final String USER_JSON = "user_json";

		public static final String USER_NAME = "user_name";

		public static final String FOLLOWED_COUNT = "followed_count";

		public static final String PASSWORD = "password";

		public static final String FANS_COUNT = "followers_count";

		public static final String BIRTHDAY = "birthday";

		public static final String LOCATION = "location";

		public static final String SIGNATURE = "signature";

		public static final String SEX = "sex";

		public static final String MOBILE = "mobile";

		public static final String FACE = "face";

		public static final String CITY = "city";

		public static final String PROVINCE = "province";

		public static final String ORG_ID = "org_id";

	}

	/**
	 * Besides user_json, most User fields are also stored in separate columns. Reads in this class
	 * use only user_json, org_id and password.
	 */
	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.USER_NAME, "TEXT", false, false, null));
		list.add(new SQLiteStorageManager.Column(Struct.PASSWORD, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.PROVINCE, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.CITY, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.LOCATION, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.FACE, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.MOBILE, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.SEX, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.FANS_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.FOLLOWED_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.BIRTHDAY, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.SIGNATURE, "TEXT"));
		list.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.USER_JSON, "TEXT"));
	}

	public synchronized void addUser(User user) {
		// the password is kept neither in its column nor in the JSON
		user = new User(user);
		user.setPassword(null);
		ContentValues cv = new ContentValues();

		cv.put(Struct.USER_ID, user.getId());
		cv.put(Struct.USER_NAME, user.getUserName());

		cv.put(Struct.ORG_ID, user.getDefaultOrgId());
		cv.put(Struct.PROVINCE, user.getProvince());
		// The copy's password was just set to null, so this writes null to the password column.
		cv.put(Struct.PASSWORD, user.getPassword());
		cv.put(Struct.CITY, user.getCity());
		cv.put(Struct.LOCATION, user.getLocation());
		cv.put(Struct.FACE, user.getFace());
		cv.put(Struct.SEX, user.getSex());
		cv.put(Struct.MOBILE, user.getPhoneNumber());
		cv.put(Struct.FANS_COUNT, user.getFollowerCount());
		cv.put(Struct.FOLLOWED_COUNT, user.getFollowingCount());
		cv.put(Struct.BIRTHDAY, user.getBirthday());
		cv.put(Struct.SIGNATURE, user.getMood());

		cv.put(Struct.USER_JSON, user.toJsonString());

		App.Logger.d("create cache:user json", user.toJsonString());

		// No existing row is looked up before inserting.
		insert(cv);
	}


	/**
	 * Reads the first row the unconditioned base query returns. Returns null when there is no row
	 * or when user_json cannot be parsed as JSON.
	 */
	public synchronized User getLoginedUser() {
		User user = null;

		Cursor cursor = query(null, null, null);
		if (cursor != null) {
			try {

				if (cursor.moveToFirst()) {

					try {
						JSONObject json = new JSONObject(cursor.getString(cursor
								.getColumnIndex(Struct.USER_JSON)));
						User loginedUser = new User(json, true);

						loginedUser.setDefaultOrgId(cursor.getInt(cursor
								.getColumnIndex(Struct.ORG_ID)));

						loginedUser.setPassword(cursor.getString(cursor
								.getColumnIndex(Struct.PASSWORD)));

						// 设置机构为默认
						loginedUser.setDefaultOrganization();

						user = loginedUser;

					} catch (JSONException e) {
						// unreadable cached user is treated as no user
					}

				}
			} finally {
				cursor.close();


			}
		}

		return user;
	}

	/**
	 * Matches the row by uid in a concatenated where clause with no bind arguments and never
	 * rewrites uid itself. Only the listed columns change, so province and mobile keep the values
	 * addUser stored.
	 */
	public synchronized void updateUser(User user) {
		// the password is kept neither in its column nor in the JSON
		user = new User(user);
		user.setPassword(null);

		ContentValues cv = new ContentValues();

		cv.put(Struct.USER_NAME, user.getUserName());

		cv.put(Struct.ORG_ID, user.getDefaultOrgId());
		cv.put(Struct.CITY, user.getCity());
		cv.put(Struct.LOCATION, user.getLocation());
		cv.put(Struct.FACE, user.getFace());
		// Writes null, since the copy's password was cleared above.
		cv.put(Struct.PASSWORD, user.getPassword());
		cv.put(Struct.SEX, user.getSex());
		cv.put(Struct.FANS_COUNT, user.getFollowerCount());
		cv.put(Struct.FOLLOWED_COUNT, user.getFollowingCount());
		cv.put(Struct.BIRTHDAY, user.getBirthday());
		cv.put(Struct.SIGNATURE, user.getMood());

		cv.put(Struct.USER_JSON, user.toJsonString());

		String where = Struct.USER_ID + "= " + user.getId();

		update(cv, where, null);

	}

	public synchronized void clearUser() {
		delete(null, null);
	}

}
