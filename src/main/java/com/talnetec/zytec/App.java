package com.talnetec.zytec;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.model.Auth;
import com.talnetec.zytec.model.User;

/**
 * The application: holds the app context, the logged-in user and the screen size.
 */
public class App extends Application {

	private static Context appContext;

	private static User currentUser;

	private static int screenWidth;

	private static int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		// first, because ExtraConfig reads the context while its class loads
		appContext = getApplicationContext();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		currentUser = null;
		if (AppLocalCache.isLogin()) {
			currentUser = UserDao.getInstance().getLoginedUser();
			// a login flag without a cached user counts as logged out
			if (currentUser == null) {
				AppLocalCache.setLogout();
			}
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * @return the logged-in user, null when nobody is logged in
	 */
	public static User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Keeps the token and the user of a login. A new login replaces the cached user row, so the
	 * table holds one row.
	 */
	public static void cacheAuthInfo(Auth auth, boolean isNewLogin) {
		AppLocalCache.saveToken(auth.getAccessToken());

		User user = auth.getUser();
		user.setDefaultOrganization();
		// set before the insert, which files the row under the current user's id
		currentUser = user;

		UserDao dao = UserDao.getInstance();
		if (isNewLogin) {
			dao.clearUser();
			dao.addUser(user);
		} else {
			dao.updateUser(user);
		}
	}

	/**
	 * Replaces the logged-in user with the given one and stores it. Password, token and
	 * organizations missing from the new object are kept from the old one.
	 */
	public static void updateCacheUser(User user) {
		if (currentUser != null) {
			if (user.getPassword() == null) {
				user.setPassword(currentUser.getPassword());
			}
			if (user.getToken() == null) {
				user.setToken(currentUser.getToken());
			}
			if (user.getOrganizations() == null) {
				user.setOrganizations(currentUser.getOrganizations());
			}
		}
		currentUser = user;
		UserDao.getInstance().updateUser(user);
	}

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	public static void setScreenHeight(int height) {
		screenHeight = height;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static class Logger {

		public static void t(Context context, int resId) {
			t(context, context.getString(resId));
		}

		/**
		 * Shows a short toast; a call from another thread (e.g. a web page's script) is handed
		 * to the main thread. A null message shows an empty toast.
		 */
		public static void t(final Context context, String text) {
			final String msg = text == null ? "" : text;
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}

		public static void e(String tag, String msg, Throwable tr) {
			Log.e(tag, msg, tr);
		}

		public static void d(String tag, String msg) {
			Log.d(tag, msg);
		}
	}
}
