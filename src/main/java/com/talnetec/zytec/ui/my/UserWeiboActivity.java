package com.talnetec.zytec.ui.my;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;

/**
 * Lists the posts of the user passed in "user"; here, their number.
 */
public class UserWeiboActivity extends BaseUserRelatedActivity
{
	@Override
	protected int getTitleRes()
	{
		return R.string.ui_user_weibo_title;
	}

	@Override
	protected int getCountRes()
	{
		return R.string.ui_user_weibo_count;
	}

	@Override
	protected int getCount(User user)
	{
		return user.getWeiboCount();
	}
}
