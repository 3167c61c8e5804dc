package cn.zytec.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): soft keyboard helpers.
 */
public class SoftInputUtil {

	public static void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** The keyboard height in px, or 0 when it is hidden (less than 100dp is covered). */
	public static int measureSoftKeyboard(Activity activity) {
		View root = activity.getWindow().getDecorView().getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		int height = root.getHeight() - visible.bottom;
		return height < DensityUtil.dip2px(activity, 100) ? 0 : height;
	}
}
