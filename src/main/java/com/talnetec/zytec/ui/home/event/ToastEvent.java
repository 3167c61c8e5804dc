package com.talnetec.zytec.ui.home.event;

/**
 * Asks the main screen to show a toast, given as a text or as a string resource.
 */
public class ToastEvent
{
	private String message;
	private int messageRes;

	public ToastEvent(String message)
	{
		this.message = message;
	}

	public ToastEvent(int messageRes)
	{
		this.messageRes = messageRes;
	}

	/**
	 * Null when the event was built from a resource.
	 */
	public String getMessage()
	{
		return message;
	}

	/**
	 * 0 when the event was built from a text; check getMessage for null first.
	 */
	public int getMessageRes()
	{
		return messageRes;
	}
}
