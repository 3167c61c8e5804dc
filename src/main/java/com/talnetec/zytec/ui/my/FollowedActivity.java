package com.talnetec.zytec.ui.my;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;

/**
 * The users that the user passed in "user" follows; here, their number.
 */
public class FollowedActivity extends BaseUserRelatedActivity
{
	@Override
	protected int getTitleRes()
	{
		return R.string.ui_user_followed_title;
	}

	@Override
	protected int getCountRes()
	{
		return R.string.ui_user_followed_count;
	}

	@Override
	protected int getCount(User user)
	{
		return user.getFollowingCount();
	}
}
