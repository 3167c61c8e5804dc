package com.talnetec.zytec.ui.main.model;

import com.talnetec.zytec.R;

/**
 * The bottom tabs of the main screen, in display order.
 */
public enum MainTabItemTag
{
	/**
	 * Declaration order is the bar's left-to-right order; the names also serve as fragment tags.
	 */
	MESSAGE(R.string.ui_tab_message),
	APP(R.string.ui_tab_app),
	TEACHING(R.string.ui_tab_teaching),
	CONTACT(R.string.ui_tab_contact),
	PROFILE(R.string.ui_tab_profile);

	private final int labelRes;

	MainTabItemTag(int labelRes)
	{
		this.labelRes = labelRes;
	}

	public int getLabelRes()
	{
		return labelRes;
	}
}
