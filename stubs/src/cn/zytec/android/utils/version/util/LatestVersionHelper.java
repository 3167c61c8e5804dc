package cn.zytec.android.utils.version.util;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): the version check. There is no
 * update server, so every check finds no update.
 */
public class LatestVersionHelper {

	public static void checkNewVersion(Activity activity, boolean silent) {
		Log.i("LatestVersionHelper", "no update for " + activity.getPackageName());
	}
}
