package com.talnetec.zytec.ui.main;

import com.talnetec.zytec.ui.main.model.MainTabItemTag;

/**
 * Asks the main screen to redraw one bottom tab, e.g. after its unread count changed.
 */
public class UpdateOneMainTabViewEvent
{
	/**
	 * Only this one tab is redrawn; the other tabs keep their labels.
	 */
	private final MainTabItemTag tag;

	public UpdateOneMainTabViewEvent(MainTabItemTag tag)
	{
		this.tag = tag;
	}

	public MainTabItemTag getTag()
	{
		return tag;
	}
}
