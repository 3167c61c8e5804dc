package com.talnetec.zytec.ui.main;

import com.talnetec.zytec.ui.fragment.BaseFragment;

/**
 * Content of one bottom tab of the main screen.
 */
public abstract class BaseMainTabFragment extends BaseFragment
{
	/**
	 * Number shown as the tab's unread mark; 0 shows none.
	 */
	public int getUnreadCount()
	{
		// Tabs that keep this default show a plain label with no count.
		return 0;
	}
}
