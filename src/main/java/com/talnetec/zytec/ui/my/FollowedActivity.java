/*
 * Supplies the shared user-related list screen with its title and count strings. It fetches rows
 * through FriendsBiz with the "followed" kind and the user's id, and shows each user's name as the
 * title and code as the extra.
 */
package com.talnetec.zytec.ui.my;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.FriendsBiz;
import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * The users that the user passed in "user" follows.
 */
public class FollowedActivity extends BaseUserRelatedActivity<User>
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
	protected List<User> load(User user) throws ZYException, BizFailure
	{
		// FollowerActivity overrides only this and the two strings, so its rows keep this name and
		// code display.
		return FriendsBiz.users("followed", user.getId());
	}

	@Override
	protected String getTitle(User row)
	{
		return row.getUserName();
	}

	@Override
	protected String getExtra(User row)
	{
		return row.getCode();
	}
}
