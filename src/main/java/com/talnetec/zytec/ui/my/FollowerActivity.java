package com.talnetec.zytec.ui.my;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.FriendsBiz;
import com.talnetec.zytec.model.User;

import java.util.List;

/**
 * The followers of the user passed in "user".
 */
public class FollowerActivity extends BaseUserRelatedActivity<User>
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
		return FriendsBiz.users("followers", user.getId());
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
