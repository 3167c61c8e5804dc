package cn.zytec.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the maker's library class (cn.zytec, not published): a message dialog with one OK
 * button. OK and back both call onOk().
 */
public class PromptOk {

	private final Context context;

	public PromptOk(Context context) {
		this.context = context;
	}

	/** Called when the dialog is closed; a plain prompt only closes. */
	protected void onOk() {
	}

	public void show(int titleRes, int messageRes) {
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onOk();
					}
				}).show();
	}
}
