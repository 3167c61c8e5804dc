package com.talnetec.zytec.ui.scan.handler;

import android.app.Activity;

import java.util.List;

/**
 * Handles a scanned text that starts with one of its action prefixes.
 */
public interface IQRCodeHandler
{
	/**
	 * Called only after one of this handler's prefixes matched the start of the text. The
	 * parameter may be empty.
	 */
	void handleResult(Result result);

	/**
	 * The prefixes this handler takes, each ending where the parameter starts.
	 */
	List<String> getNeedHandleActionList();

	/**
	 * A scanned text split into the matched prefix and the rest, with the scan screen that read it.
	 */
	class Result
	{
		/**
		 * The scan screen that read the code. Handlers may start screens from it or finish it.
		 */
		private final Activity activity;
		private final String action;
		private final String parameter;

		public Result(Activity activity, String action, String parameter)
		{
			this.activity = activity;
			this.action = action;
			this.parameter = parameter;
		}

		public Activity getActivity()
		{
			return activity;
		}

		public String getAction()
		{
			return action;
		}

		public String getParameter()
		{
			return parameter;
		}
	}
}
