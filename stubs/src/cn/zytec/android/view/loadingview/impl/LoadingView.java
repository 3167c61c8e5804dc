package cn.zytec.android.view.loadingview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zytec.android.view.loadingview.AbsLoadingView;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): the default prompt view, a
 * spinner while loading and a tap-to-retry text on error.
 */
public class LoadingView extends AbsLoadingView {

	private TextView tvError;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reloadEnable = true;
	}

	@Override
	protected View genLoadingView() {
		return new ProgressBar(context);
	}

	@Override
	protected View genErrorView() {
		tvError = new TextView(context);
		tvError.setGravity(Gravity.CENTER);
		tvError.setTextColor(0xFF666666);
		tvError.setTextSize(16);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		tvError.setPadding(pad, pad, pad, pad);
		return tvError;
	}

	@Override
	protected void showErrorMessage(String message) {
		tvError.setText(message != null ? message : "加载失败，点击重试");
	}
}
