package cn.zytec.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's pull-to-refresh library class (cn.zytec, not published): a header above
 * a refreshable view. Pulling down past the header height while the view is at its top (or
 * setRefreshingFromStart) enters the refreshing state, spins the header drawable and calls
 * onPullDownToRefresh once; onRefreshComplete hides the header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface ILoadingLayout {
		void setLoadingDrawable(Drawable drawable);
	}

	protected final T refreshableView;
	private final FrameLayout header;
	private final ImageView ivLoading;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;
	private boolean scrollingWhileRefreshingEnabled;
	private boolean pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new FrameLayout(context);
		ivLoading = new ImageView(context);
		header.addView(ivLoading, new FrameLayout.LayoutParams(headerHeight / 2, headerHeight / 2, Gravity.CENTER));
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		onRefreshListener = l;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				ivLoading.setImageDrawable(drawable);
			}
		};
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	/** Enters the refreshing state from code, exactly as a full pull would. */
	public void setRefreshingFromStart() {
		if (refreshing)
			return;
		refreshing = true;
		setHeaderHeight(headerHeight);
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setInterpolator(new LinearInterpolator());
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		ivLoading.startAnimation(spin);
		if (onRefreshListener != null)
			onRefreshListener.onPullDownToRefresh(this);
	}

	public void onRefreshComplete() {
		refreshing = false;
		ivLoading.clearAnimation();
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private boolean isReadyForPull() {
		return !refreshing && !refreshableView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (refreshing)
			return !scrollingWhileRefreshingEnabled;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull() && e.getY() - downY > touchSlop)
				pulling = true;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing)
			return true;
		float pulled = (e.getY() - downY) / 2;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			pulling = true;
			setHeaderHeight((int) Math.max(0, Math.min(pulled, headerHeight * 2)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (e.getActionMasked() == MotionEvent.ACTION_UP && pulled >= headerHeight)
				setRefreshingFromStart();
			else
				setHeaderHeight(0);
			return true;
		}
		return false;
	}
}
