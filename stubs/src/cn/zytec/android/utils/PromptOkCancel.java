package cn.zytec.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a two-button dialog. OK calls
 * onOk(); Cancel, back and a tap outside call onCancel().
 */
public abstract class PromptOkCancel {

	private final Context context;

	public PromptOkCancel(Context context) {
		this.context = context;
	}

	protected abstract void onOk();

	protected abstract void onCancel();

	public void show(int titleRes, String message) {
		show(new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message),
				android.R.string.ok, android.R.string.cancel);
	}

	public void show(int titleRes, int messageRes, int okTextRes, int cancelTextRes) {
		show(new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes), okTextRes,
				cancelTextRes);
	}

	private void show(AlertDialog.Builder builder, int okTextRes, int cancelTextRes) {
		builder.setPositiveButton(okTextRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onOk();
			}
		}).setNegativeButton(cancelTextRes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onCancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PromptOkCancel.this.onCancel();
			}
		}).show();
	}
}
