package com.talnetec.zytec.ui.my;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.FriendsBiz;
import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * The followers of the user passed in "user", listed as FollowedActivity lists the followed.
 */
public class FollowerActivity extends FollowedActivity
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
	protected List<User> load(User user) throws ZYException, BizFailure
	{
		// Only the list key differs from FollowedActivity. Rows still show each user's name with
		// the code beneath.
		return FriendsBiz.users("followers", user.getId());
	}
}
