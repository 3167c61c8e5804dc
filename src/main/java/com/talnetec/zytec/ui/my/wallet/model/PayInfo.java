package com.talnetec.zytec.ui.my.wallet.model;

import java.io.Serializable;

/**
 * The four comma-separated values of a pay QR code, in the order they were scanned.
 */
public class PayInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String[] values;

	public PayInfo(String p0, String p1, String p2, String p3)
	{
		values = new String[] { p0, p1, p2, p3 };
	}

	public String[] getValues()
	{
		return values;
	}
}
