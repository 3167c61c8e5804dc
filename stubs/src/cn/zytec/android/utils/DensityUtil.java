package cn.zytec.android.utils;

import android.content.Context;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): dp to pixel conversion.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
