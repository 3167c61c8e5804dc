package cn.zytec.android.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a prompt view with a loading
 * child and an error child, built by the subclass in the constructor and shown one at a time.
 * A tap on the error child calls the OnReloadListener when reloadEnable is set.
 */
public abstract class AbsLoadingView extends RelativeLayout {

	protected Context context;
	protected boolean reloadEnable;

	private View loadingView;
	private View errorView;
	private OnReloadListener onReloadListener;

	public AbsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadingView = genLoadingView();
		errorView = genErrorView();
		addCentered(loadingView);
		addCentered(errorView);
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reloadEnable && onReloadListener != null)
					onReloadListener.onReload();
			}
		});
	}

	private void addCentered(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		RelativeLayout.LayoutParams params = lp instanceof RelativeLayout.LayoutParams
				? (RelativeLayout.LayoutParams) lp
				: new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		child.setVisibility(GONE);
		addView(child, params);
	}

	protected abstract View genLoadingView();

	protected abstract View genErrorView();

	/** Shows the tip in the error child; null means the default text. */
	protected abstract void showErrorMessage(String message);

	public void showForLoading() {
		showForLoading(null);
	}

	/** Shows the loading child; this base shows no message text with it. */
	public void showForLoading(String message) {
		errorView.setVisibility(GONE);
		loadingView.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void showForError() {
		showForError(null);
	}

	public void showForError(String tip) {
		loadingView.setVisibility(GONE);
		errorView.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
		showErrorMessage(tip);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void setOnReloadListener(OnReloadListener l) {
		onReloadListener = l;
	}
}
