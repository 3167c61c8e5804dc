package com.talnetec.zytec.ui.home.app.topic;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.api.biz.WeiboBiz;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.model.Weibo;
import com.talnetec.zytec.ui.my.UserWeiboActivity;

import java.util.List;

/**
 * The weibo topic passed in the extra "topic" ("#topic#"), shown as the title over the posts
 * that hold it, newest first.
 */
public class TopicWeiboActivity extends UserWeiboActivity
{
	@Override
	protected String getHeaderTitle(User user)
	{
		// The topic text, # marks included, serves both as the title and as the query.
		return getIntent().getStringExtra("topic");
	}

	@Override
	protected List<Weibo> load(User user) throws ZYException, BizFailure
	{
		return WeiboBiz.topicWeibos(getIntent().getStringExtra("topic"));
	}
}
