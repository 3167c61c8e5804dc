package cn.zytec.android.task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.zytec.android.view.loadingview.impl.SimpleLoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a background business call.
 * doExecute runs off the UI thread; onPostExecute hides the loading view and then, in the same call,
 * dispatches onExecuteSucceeded or onExecuteFailure (only for a BizFailure); other errors are toasted.
 */
public abstract class BaseDataAsyncTask<Result> extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "BaseDataAsyncTask";

	protected BizFailure mFailure;

	private final SimpleLoadingView loadingView;
	private Result result;
	private Exception error;

	public BaseDataAsyncTask() {
		this(false, null);
	}

	public BaseDataAsyncTask(boolean showLoadingView) {
		this(showLoadingView, null);
	}

	public BaseDataAsyncTask(SimpleLoadingView loadingView) {
		this(loadingView != null, loadingView);
	}

	/** The flag names the caller's wish; the view is shown whenever one is given. */
	public BaseDataAsyncTask(boolean showLoadingView, SimpleLoadingView loadingView) {
		this.loadingView = loadingView;
	}

	protected abstract Result doExecute() throws ZYException, BizFailure;

	protected abstract void onExecuteSucceeded(Result result);

	/** Shows the server's message; a task without a loading view has no screen to show it on. */
	protected void onExecuteFailure(BizFailure failure) {
		toast(failure.getMessage());
	}

	@Override
	protected void onPreExecute() {
		if (loadingView != null)
			loadingView.showForLoading();
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		try {
			result = doExecute();
			return true;
		} catch (BizFailure e) {
			mFailure = e;
		} catch (ZYException e) {
			error = e;
		} catch (RuntimeException e) {
			error = e;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (loadingView != null)
			loadingView.hide();
		if (success) {
			onExecuteSucceeded(result);
		} else if (mFailure != null) {
			onExecuteFailure(mFailure);
		} else {
			Log.w(TAG, "task failed", error);
			toast(error.getMessage() != null ? error.getMessage() : "网络异常");
		}
	}

	@Override
	protected void onCancelled() {
		if (loadingView != null)
			loadingView.hide();
	}

	private void toast(String message) {
		if (loadingView != null)
			Toast.makeText(loadingView.getContext(), message, Toast.LENGTH_SHORT).show();
		else
			Log.w(TAG, message);
	}
}
