package cn.zytec.android.view.loadingview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zytec.android.view.loadingview.AbsLoadingView;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a full-screen wait overlay
 * with a spinner. It starts hidden, swallows touches while shown, and gives itself {@link #ID}
 * when the layout sets no id.
 */
public class SimpleLoadingView extends AbsLoadingView {

	/** A fixed id outside the aapt and generateViewId ranges. */
	public static final int ID = 0x0F000001;

	private TextView tvError;

	public SimpleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getId() == View.NO_ID)
			setId(ID);
		setBackgroundColor(0x66000000);
		setClickable(true);
		setVisibility(GONE);
	}

	@Override
	protected View genLoadingView() {
		return new ProgressBar(context);
	}

	@Override
	protected View genErrorView() {
		tvError = new TextView(context);
		tvError.setGravity(Gravity.CENTER);
		tvError.setTextColor(0xFFFFFFFF);
		tvError.setTextSize(16);
		return tvError;
	}

	@Override
	protected void showErrorMessage(String message) {
		tvError.setText(message != null ? message : "加载失败");
	}
}
