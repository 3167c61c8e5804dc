/*
 * Fills the shared user-related list with the user's posts from WeiboBiz.userWeibos, keyed by the
 * user's id, under the weibo title and count strings. Each row shows the post text as its title
 * and its creation time as its extra.
 */
package com.talnetec.zytec.ui.my;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.WeiboBiz;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.model.Weibo;

import java.util.List;

/**
 * Lists the posts of the user passed in "user", newest first.
 */
public class UserWeiboActivity extends BaseUserRelatedActivity<Weibo>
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
	protected List<Weibo> load(User user) throws ZYException, BizFailure
	{
		return WeiboBiz.userWeibos(user.getId());
	}

	@Override
	protected String getTitle(Weibo row)
	{
		return row.getText();
	}

	@Override
	protected String getExtra(Weibo row)
	{
		return row.getCreateTime();
	}
}
