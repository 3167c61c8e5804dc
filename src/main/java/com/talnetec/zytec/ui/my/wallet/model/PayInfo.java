package com.talnetec.zytec.ui.my.wallet.model;

import java.io.Serializable;

/**
 * The four comma-separated values of a pay QR code, in the order they were scanned.
 */
public class PayInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String[] values;

	public PayInfo(String first, String second, String third, String fourth)
	{
		// Index 0 holds the first scanned value, up to index 3 for the fourth.
		values = new String[] { first, second, third, fourth };
	}

	public String[] getValues()
	{
		// The array itself is returned, so changes through it show in this PayInfo.
		return values;
	}
}
