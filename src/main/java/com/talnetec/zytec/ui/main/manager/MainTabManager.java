/*
 * Keeps two maps keyed by tag, one for label views and one for created fragments, plus the current
 * tag. setupTabs must run before switchTab or updateOneTabView, because updateOneTabView takes its
 * view from tabViews. switchTab uses one transaction to add or show the target and hide the old
 * fragment, then redraws both tabs so the selection mark moves.
 */
package com.talnetec.zytec.ui.main.manager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.contacts.ContactFragment;
import com.talnetec.zytec.ui.home.HomeAppFragment;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;
import com.talnetec.zytec.ui.message.MessageFragment;
import com.talnetec.zytec.ui.my.ProfileFragment;
import com.talnetec.zytec.ui.teaching.TeachingFragment;

import java.util.EnumMap;

/**
 * Builds the bottom tab bar of activity_main and shows one tab's fragment at a time in the
 * fragment container. A tab's fragment is created on its first use and then hidden and shown.
 */
public class MainTabManager
{
	private final FragmentActivity activity;
	private final EnumMap<MainTabItemTag, TextView> tabViews = new EnumMap<>(MainTabItemTag.class);
	private final EnumMap<MainTabItemTag, BaseMainTabFragment> fragments = new EnumMap<>(MainTabItemTag.class);
	/**
	 * Null until the first switchTab, so before then no tab is selected.
	 */
	private MainTabItemTag currentTag;

	public MainTabManager(FragmentActivity activity)
	{
		this.activity = activity;
	}

	public void setupTabs()
	{
		LinearLayout llTabBar = (LinearLayout) activity.findViewById(R.id.ll_main_tabs);
		for (final MainTabItemTag tag : MainTabItemTag.values())
		{
			TextView tabView = (TextView) View.inflate(activity, R.layout.item_main_tab, null);
			tabView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switchTab(tag);
				}
			});
			// Width 0 with weight 1 splits the bar evenly among the tabs.
			llTabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			tabViews.put(tag, tabView);
			// No fragment exists yet, so each label is drawn without a count and unselected.
			updateOneTabView(tag);
		}
	}

	public void switchTab(MainTabItemTag tag)
	{
		BaseMainTabFragment current = getCurrentFragment();
		BaseMainTabFragment target = fragments.get(tag);

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// On the first visit the fragment is created and added; later visits reuse the instance in
		// the map, so its state survives switching.
		if (target == null)
		{
			target = createFragment(tag);
			fragments.put(tag, target);
			ft.add(R.id.fl_main_fragment_container, target, tag.name());
		}
		else
		{
			ft.show(target);
		}
		// Switching to the current tab only shows it again; hiding it in the same transaction
		// would undo the show.
		if (current != null && current != target)
		{
			ft.hide(current);
		}
		ft.commit();

		// The old tag is redrawn after currentTag changes, so its setSelected call sees that it is
		// no longer current.
		MainTabItemTag lastTag = currentTag;
		currentTag = tag;
		if (lastTag != null)
		{
			updateOneTabView(lastTag);
		}
		updateOneTabView(tag);
	}

	public BaseMainTabFragment getCurrentFragment()
	{
		return currentTag == null ? null : fragments.get(currentTag);
	}

	/**
	 * Redraws one tab: its label with the fragment's unread count, and whether it is selected.
	 */
	public void updateOneTabView(MainTabItemTag tag)
	{
		TextView tabView = tabViews.get(tag);
		BaseMainTabFragment fragment = fragments.get(tag);
		int unreadCount = fragment == null ? 0 : fragment.getUnreadCount();

		String label = activity.getString(tag.getLabelRes());
		// An unread count of 3 gives the label followed by "(3)"; a count of 0 gives the bare
		// label.
		tabView.setText(unreadCount > 0 ? label + "(" + unreadCount + ")" : label);
		tabView.setSelected(tag == currentTag);
	}

	private BaseMainTabFragment createFragment(MainTabItemTag tag)
	{
		switch (tag)
		{
		case MESSAGE:
			return new MessageFragment();
		case APP:
			return new HomeAppFragment();
		case TEACHING:
			return new TeachingFragment();
		case CONTACT:
			return new ContactFragment();
		default:
			return new ProfileFragment();
		}
	}
}
