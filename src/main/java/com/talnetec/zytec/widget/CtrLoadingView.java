/*
 * Supplies the concrete views for the AbsLoadingView base: a rotating 112dp icon while loading,
 * and a reload icon above a prompt text on error. The state overrides defer to the base class
 * first and then start or stop the one shared rotation, so the icon spins only in the loading
 * state.
 */
package com.talnetec.zytec.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.view.loadingview.AbsLoadingView;

import com.talnetec.zytec.R;

public class CtrLoadingView extends AbsLoadingView {
	public static final int ID = R.id.ctr_loading_view_id;
	/**
	 * Length of one cycle in milliseconds; each cycle turns two full circles, so the icon spins at
	 * 480 degrees per second.
	 */
	protected static final int ROTATION_ANIMATION_DURATION = 1500;

	protected ImageView ivLoading;
	protected TextView tvPromptView;
	// 正在加载动画
	protected Animation rotateAnimation;
	/**
	 * Linear timing keeps the speed constant, so the restart after each cycle shows no pause or
	 * easing.
	 */
	protected Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	public CtrLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		reloadEnable = true;
		// 注意注意注意！！！ -- 如果以后用到两个 CtrLoadingView，那么就需要为不同的控件给出不同的 id
		if (getId() == NO_ID)
			setId(R.id.ctr_loading_view_id);
		// Builds the rotation once; showForLoading reuses this same animation each time it runs.
		initAnim();
	}

	@Override
	protected View genLoadingView() {
		// dip2px converts density-independent pixels to pixels, so the icon keeps the same
		// physical size across screen densities.
		int size = DensityUtil.dip2px(context, 112);// 暂时定为 112dp
		ivLoading = new ImageView(context);
		ivLoading.setImageResource(R.drawable.ctr_loding_icon);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size, size);
		ivLoading.setLayoutParams(params);
		ivLoading.setAnimation(rotateAnimation);
		return ivLoading;
	}

	@Override
	protected View genErrorView() {
		LinearLayout llContainer = new LinearLayout(context);
		llContainer.setOrientation(LinearLayout.VERTICAL);
		llContainer.setGravity(Gravity.CENTER);
		ImageView ivReloadIcon = new ImageView(context);
		ivReloadIcon.setImageResource(R.drawable.ctr_reload);

		int size = DensityUtil.dip2px(context, 112);// 暂时定为 112dp
		llContainer.addView(ivReloadIcon, new LinearLayout.LayoutParams(size,
				size));

		tvPromptView = new TextView(context);
		tvPromptView.setTextColor(0xFF87899E);
		// setTextSize with a single argument uses scaled pixels, so the text follows the user's
		// font-size setting.
		tvPromptView.setTextSize(20);
		tvPromptView.setGravity(Gravity.CENTER);
		tvPromptView.setPadding(DensityUtil.dip2px(context, 40),
				DensityUtil.dip2px(context, 18), DensityUtil.dip2px(context, 40), 0);
		
		llContainer.addView(tvPromptView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		return llContainer;
	}

	@Override
	protected void showErrorMessage(String message) {
		// A null message falls back to the generic load-failed string resource; any other value,
		// even an empty string, is shown as given.
		if (message == null)
			tvPromptView.setText(R.string.load_failed);
		else
			tvPromptView.setText(message);
	}

	protected void initAnim() {
		// 正在加载
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// RESTART jumps from 720 back to 0, which looks seamless because 720 degrees is a whole
		// number of turns.
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void showForError(String tip) {
		super.showForError(tip);
		// The icon stops rotating in the error state; the next showForLoading starts the animation
		// again from 0.
		ivLoading.clearAnimation();
	}

	@Override
	public void showForLoading(String message) {
		super.showForLoading(message);
		ivLoading.startAnimation(rotateAnimation);
	}

	@Override
	public void hide() {
		super.hide();
		// Hiding also stops the rotation, so it does not keep running until the next
		// showForLoading.
		ivLoading.clearAnimation();
	}
}
