/*
 * Points the shared text-setting screen at the intent extra key it edits and gives it the name
 * title.
 */
package com.talnetec.zytec.ui.my;

import com.talnetec.zytec.R;

/**
 * Edits the user's name ("key_string").
 */
public class MyNameSettingActivity extends BaseTextSettingActivity
{
	@Override
	protected String getExtraKey()
	{
		return "key_string";
	}

	@Override
	protected int getTitleRes()
	{
		return R.string.my_name;
	}
}
