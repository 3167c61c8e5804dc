package com.talnetec.zytec.ui.home.app.topic;

import android.os.Bundle;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * The weibo topic passed in the extra "topic" ("#topic#"), shown as the title.
 */
public class TopicWeiboActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		setHeaderCenterTextStr(getIntent().getStringExtra("topic"));
	}
}
