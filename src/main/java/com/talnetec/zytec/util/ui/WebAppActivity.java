package com.talnetec.zytec.util.ui;

/**
 * A web page shown as an app: WebActivity without the "more" button.
 */
public class WebAppActivity extends WebActivity
{
	{
		// Set before onCreate, which reads it.
		isWebApp = true;
	}
}
