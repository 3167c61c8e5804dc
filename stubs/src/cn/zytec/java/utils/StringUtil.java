package cn.zytec.java.utils;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): string checks.
 */
public class StringUtil {

	private static final Pattern URL = Pattern.compile("^https?://[^/?#\\s]+.*$", Pattern.CASE_INSENSITIVE);

	/** True for null or "" (no trimming). */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True only for http:// and https:// URLs with a host. */
	public static boolean isUrl(String s) {
		return s != null && URL.matcher(s).matches();
	}
}
