package com.talnetec.zytec.ui.my;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;

/**
 * The followers of the user passed in "user"; here, their number.
 */
public class FollowerActivity extends BaseUserRelatedActivity
{
	@Override
	protected int getTitleRes()
	{
		return R.string.ui_user_follower_title;
	}

	@Override
	protected int getCountRes()
	{
		return R.string.ui_user_follower_count;
	}

	@Override
	protected int getCount(User user)
	{
		return user.getFollowerCount();
	}
}
