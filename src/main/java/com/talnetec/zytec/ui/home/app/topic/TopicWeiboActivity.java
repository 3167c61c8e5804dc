package com.talnetec.zytec.ui.home.app.topic;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.WeiboBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.Weibo;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The weibo topic passed in the extra "topic" ("#topic#"), shown as the title over the posts
 * that hold it, newest first.
 */
public class TopicWeiboActivity extends BaseHeaderActivity
{
	private final List<Weibo> rows = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		final String topic = getIntent().getStringExtra("topic");
		setHeaderCenterTextStr(topic);

		final TextView tvEmpty = (TextView) findViewById(R.id.tv_ui_empty);
		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		lv.setEmptyView(tvEmpty);
		final RowAdapter<Weibo> adapter = new RowAdapter<Weibo>(this, rows)
		{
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
		};
		lv.setAdapter(adapter);

		new BizDataAsyncTask<List<Weibo>>(getSimpleLoadingView())
		{
			@Override
			protected List<Weibo> doExecute() throws ZYException, BizFailure
			{
				return WeiboBiz.topicWeibos(topic);
			}

			@Override
			protected void onExecuteSucceeded(List<Weibo> result)
			{
				rows.addAll(result);
				tvEmpty.setText(getString(R.string.ui_user_weibo_count, 0));
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
