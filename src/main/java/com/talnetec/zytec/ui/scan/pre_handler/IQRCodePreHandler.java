package com.talnetec.zytec.ui.scan.pre_handler;

import android.app.Activity;

/**
 * Looks at a scanned text before the action handlers do.
 */
public interface IQRCodePreHandler
{
	/**
	 * @return true when the text was taken and no handler should see it
	 */
	boolean handleQRCode(Activity activity, String qrCode);
}
