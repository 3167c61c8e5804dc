package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent Bugly's crash-report service (its SDK reports to Tencent's servers, which
 * can't be reached here): keeps the user id and user data it is given and logs them; it sends nothing.
 */
public class CrashReport {

	private static final String TAG = "CrashReport";
	private static final Map<String, String> userData = new HashMap<String, String>();
	private static String userId;

	public static synchronized void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user id: " + id);
	}

	public static synchronized void putUserData(Context context, String key, String value) {
		userData.put(key, value);
		Log.i(TAG, "user data: " + key + "=" + value);
	}
}
