/*
 * Points the shared text-setting screen at the signature extra key and gives it the signature
 * title string.
 */
package com.talnetec.zytec.ui.my;

import com.talnetec.zytec.R;

/**
 * Edits the user's signature ("key_user_signature").
 */
public class MySignSettingActivity extends BaseTextSettingActivity
{
	@Override
	protected String getExtraKey()
	{
		return "key_user_signature";
	}

	@Override
	protected int getTitleRes()
	{
		return R.string.my_signature;
	}
}
