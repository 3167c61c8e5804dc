/*
 * Reads and writes app-wide values in one private SharedPreferences file. Each accessor fetches
 * the preferences through prefs(), and writes use apply(), so a value is visible to later reads at
 * once while the disk write happens in the background. Per-user and per-group entries append an id
 * to a key prefix.
 */
package com.talnetec.zytec.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetec.zytec.App;

/**
 * Small values kept across runs: login state, token, password and settings. Settings that no
 * screen can switch on are on by default.
 */
public class AppLocalCache {

	private static final String PREFS_NAME = "app_local_cache";

	private static final String KEY_IS_LOGIN = "is_login";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LAST_KEYBOARD_HEIGHT = "last_keyboard_height";
	private static final String KEY_GESTURE_INPUT = "gesture_input";
	private static final String KEY_GESTURE_PASSWORD_TIME_OUT = "gesture_password_time_out";
	private static final String KEY_GLOBAL_SHAKE_OPEN = "global_shake_open";
	/**
	 * This is a prefix; the current user's id is appended, e.g.
	 * "no_longer_prompt_fill_in_profile_7" for user 7.
	 */
	private static final String KEY_NO_LONGER_PROMPT_FILL_IN_PROFILE = "no_longer_prompt_fill_in_profile_";
	private static final String KEY_CURRENT_SCHOOL_CALENDAR = "current_school_calendar";
	private static final String KEY_GLOBAL_MESSAGE_NOTIFY = "global_message_notify";
	private static final String KEY_GLOBAL_MESSAGE_NOTIFY_SOUND = "global_message_notify_sound";
	/**
	 * Both this prefix and the next take a list or serving id appended, e.g.
	 * "pl_message_notify_42"; a group never saved reads as true.
	 */
	private static final String KEY_PL_MESSAGE_NOTIFY = "pl_message_notify_";
	private static final String KEY_SERVING_NOTIFY = "serving_notify_";

	/**
	 * Android keeps one SharedPreferences instance per file name in a process, so repeated calls
	 * share the same loaded data.
	 */
	private static SharedPreferences prefs() {
		return App.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setLogin() {
		prefs().edit().putBoolean(KEY_IS_LOGIN, true).apply();
	}

	/** Marks the app logged out and forgets the token. */
	public static void setLogout() {
		// A single editor clears the token and sets the flag together, so getToken returns null
		// afterwards.
		prefs().edit().putBoolean(KEY_IS_LOGIN, false).remove(KEY_TOKEN).apply();
	}

	public static boolean isLogin() {
		// False until setLogin runs.
		return prefs().getBoolean(KEY_IS_LOGIN, false);
	}

	public static void saveToken(String token) {
		prefs().edit().putString(KEY_TOKEN, token).apply();
	}

	public static String getToken() {
		// Null when no token is saved or after setLogout.
		return prefs().getString(KEY_TOKEN, null);
	}

	public static void savePassword(String password) {
		prefs().edit().putString(KEY_PASSWORD, password).apply();
	}

	public static String getPassword() {
		// Null until savePassword has run.
		return prefs().getString(KEY_PASSWORD, null);
	}

	public static void saveLastKeyboardHeight(int height) {
		prefs().edit().putInt(KEY_LAST_KEYBOARD_HEIGHT, height).apply();
	}

	public static boolean isGestureInput() {
		return prefs().getBoolean(KEY_GESTURE_INPUT, false);
	}

	/**
	 * @return the time (ms) of the last gesture unlock, 0 if never
	 */
	public static long getGesturePasswordTimeOut() {
		return prefs().getLong(KEY_GESTURE_PASSWORD_TIME_OUT, 0);
	}

	public static void saveGesturePasswordTimeOut(long time) {
		prefs().edit().putLong(KEY_GESTURE_PASSWORD_TIME_OUT, time).apply();
	}

	public static boolean isGlobalShakeOpen() {
		return prefs().getBoolean(KEY_GLOBAL_SHAKE_OPEN, true);
	}

	/** Per user: the current user no longer gets the fill-in-profile screen. */
	public static void setNoLongerPromptFillInPersonalProfile() {
		// Calls getId on App.getCurrentUser() directly, so a current user must be set before this
		// method and the getter below run.
		prefs().edit().putBoolean(KEY_NO_LONGER_PROMPT_FILL_IN_PROFILE + App.getCurrentUser().getId(), true).apply();
	}

	public static boolean isNoLongerPromptFillInPersonalProfile() {
		return prefs().getBoolean(KEY_NO_LONGER_PROMPT_FILL_IN_PROFILE + App.getCurrentUser().getId(), false);
	}

	/**
	 * @return the current school calendar as JSON, null if none is saved
	 */
	public static String getCurrentSchoolCalendar() {
		return prefs().getString(KEY_CURRENT_SCHOOL_CALENDAR, null);
	}

	/**
	 * Overwrites any saved calendar; getCurrentSchoolCalendar returns this string as given.
	 */
	public static void saveCureentSchoolCalendar(String json) {
		prefs().edit().putString(KEY_CURRENT_SCHOOL_CALENDAR, json).apply();
	}

	/**
	 * Defaults to true: with nothing saved, messages notify, and the next getter makes them notify
	 * with sound.
	 */
	public static boolean getGlobalMessageIfNotify() {
		return prefs().getBoolean(KEY_GLOBAL_MESSAGE_NOTIFY, true);
	}

	public static boolean getGlobalMessageIfNotifySound() {
		return prefs().getBoolean(KEY_GLOBAL_MESSAGE_NOTIFY_SOUND, true);
	}

	public static boolean getPlMessageIfNotify(int listId) {
		return prefs().getBoolean(KEY_PL_MESSAGE_NOTIFY + listId, true);
	}

	public static boolean getServingIfNotify(int servingId) {
		return prefs().getBoolean(KEY_SERVING_NOTIFY + servingId, true);
	}
}
