package cn.zytec.java.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): date and time helpers.
 */
public class DatetimeUtil {

	/** Readable "yyyy-MM-dd HH:mm" text; a value below 1e12 is taken as seconds. */
	public static String convertDateTime(long time) {
		if (time < 1000000000000L)
			time *= 1000;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}

	/** True when millis falls on the current local calendar day. */
	public static boolean isToday(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}
}
