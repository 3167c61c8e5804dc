package com.talnetec.zytec.api.biz.task;

import android.app.ProgressDialog;
import android.content.Context;

import cn.zytec.exceptions.BizFailure;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;

/**
 * A business call that transfers a file, shown with a modal progress dialog while it runs.
 */
public abstract class FileTransferProgressTask<Result> extends BizDataAsyncTask<Result> {

	private final Context context;

	private final int progressTextRes;

	private final int actionTextRes;

	private ProgressDialog progressDialog;

	/**
	 * @param progressTextRes text shown while the transfer runs
	 * @param actionTextRes   name of the transfer, used when it fails
	 */
	public FileTransferProgressTask(Context context, int progressTextRes, int actionTextRes) {
		this.context = context;
		this.progressTextRes = progressTextRes;
		this.actionTextRes = actionTextRes;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(progressTextRes));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean success) {
		progressDialog.dismiss();
		super.onPostExecute(success);
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
		super.onCancelled();
	}

	/** Names the failed transfer before the failure is handled as usual. */
	@Override
	protected void onExecuteFailure(BizFailure failure) {
		App.Logger.t(context, context.getString(R.string.file_transfer_failure,
				context.getString(actionTextRes), failure.getMessage()));
		super.onExecuteFailure(failure);
	}
}
