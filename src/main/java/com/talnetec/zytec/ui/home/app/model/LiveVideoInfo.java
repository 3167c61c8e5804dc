package com.talnetec.zytec.ui.home.app.model;

import java.io.Serializable;

/**
 * The live video that a web page asks to record, parsed from the page's JSON and handed on in an Intent.
 */
public class LiveVideoInfo implements Serializable
{
	/**
	 * Kept fixed so an instance written into an Intent reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String title;

	private String url;

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}
}
