package com.talnetec.zytec.ui.contacts;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.MainActivity;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.my.UserInfoActivity;

/**
 * CONTACT tab: finds users by name or code and opens a tapped user's page.
 */
public class ContactFragment extends BaseMainTabFragment
{
	private UserSearchPanel searchPanel;

	@Override
	protected int getContentViewID()
	{
		return R.layout.ui_user_search;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Made here, so doBack before onActivityCreated would find it null.
		searchPanel = new UserSearchPanel((BaseActivity) getActivity(), getView())
		{
			@Override
			protected void onPickUser(User user)
			{
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				// The page gets only the user id, not the User object.
				intent.putExtra(UserInfoActivity.KEY_USER_ID, user.getId());
				startActivity(intent);
			}
		};
	}

	/**
	 * Back first leaves a search; with no search shown it goes to the main screen's back handling.
	 */
	public void doBack()
	{
		// clear() returning true means the back press was used to leave a search; otherwise the
		// host must be a MainActivity.
		if (!searchPanel.clear())
		{
			((MainActivity) getActivity()).doBack();
		}
	}
}
