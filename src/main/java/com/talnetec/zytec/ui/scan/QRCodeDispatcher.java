package com.talnetec.zytec.ui.scan;

import android.app.Activity;

import com.talnetec.zytec.ui.scan.handler.IQRCodeHandler;
import com.talnetec.zytec.ui.scan.handler.impl.FreshmanHandler;
import com.talnetec.zytec.ui.scan.handler.impl.ImmuFreshmanHandler;
import com.talnetec.zytec.ui.scan.handler.impl.ImmuPayHandler;
import com.talnetec.zytec.ui.scan.handler.impl.OpenWebHandler;
import com.talnetec.zytec.ui.scan.pre_handler.IQRCodePreHandler;
import com.talnetec.zytec.ui.scan.pre_handler.impl.FreshmanPreHandler;

/**
 * Hands a scanned text to the pre-handlers, then to the handler whose action prefix starts it.
 */
public class QRCodeDispatcher
{
	/**
	 * A pre-handler that returns true ends the dispatch. No action handler sees that text.
	 */
	private static final IQRCodePreHandler[] PRE_HANDLERS = { new FreshmanPreHandler() };

	/**
	 * Order matters. The first handler with a matching prefix wins, and within a handler the first
	 * prefix in its list. If a prefix starts another, put the longer one first: "a" ahead of "ab"
	 * would take "abc" as "a" with parameter "bc".
	 */
	private static final IQRCodeHandler[] HANDLERS = { new OpenWebHandler(), new ImmuPayHandler(),
			new ImmuFreshmanHandler(), new FreshmanHandler() };

	/**
	 * @param activity the scan screen; handlers may finish it
	 * @return false when no handler takes the text
	 */
	public static boolean dispatch(Activity activity, String qrCode)
	{
		for (IQRCodePreHandler preHandler : PRE_HANDLERS)
		{
			if (preHandler.handleQRCode(activity, qrCode))
			{
				return true;
			}
		}

		for (IQRCodeHandler handler : HANDLERS)
		{
			for (String action : handler.getNeedHandleActionList())
			{
				if (qrCode.startsWith(action))
				{
					// The parameter is the text after the prefix. Prefix "x:" on "x:42" gives
					// "42", and a text equal to the prefix gives "".
					handler.handleResult(new IQRCodeHandler.Result(activity, action, qrCode.substring(action.length())));
					return true;
				}
			}
		}
		// The scan screen reports this case and closes itself.
		return false;
	}
}
