package com.talnetec.zytec.ui.my;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rows of the user passed in "user" (his posts, whom he follows, his followers) under a
 * title naming that user; an empty list shows the count 0.
 */
public abstract class BaseUserRelatedActivity<T> extends BaseHeaderActivity
{
	private final List<T> rows = new ArrayList<T>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);

		// The "user" extra is required; the title and load both use it.
		final User user = (User) getIntent().getSerializableExtra("user");
		setHeaderCenterTextStr(getHeaderTitle(user));
		final TextView tvEmpty = (TextView) findViewById(R.id.tv_ui_empty);
		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		// The empty view shows only while the list has no rows.
		lv.setEmptyView(tvEmpty);
		final RowAdapter<T> adapter = new RowAdapter<T>(this, rows)
		{
			@Override
			protected String getTitle(T row)
			{
				return BaseUserRelatedActivity.this.getTitle(row);
			}

			@Override
			protected String getExtra(T row)
			{
				return BaseUserRelatedActivity.this.getExtra(row);
			}
		};
		lv.setAdapter(adapter);

		new BizDataAsyncTask<List<T>>(getSimpleLoadingView())
		{
			@Override
			protected List<T> doExecute() throws ZYException, BizFailure
			{
				return load(user);
			}

			@Override
			protected void onExecuteSucceeded(List<T> result)
			{
				// Rows are loaded once. Nothing reloads them, so the list keeps this first result.
				rows.addAll(result);
				// Always formatted with 0, since this text is seen only when the result was empty.
				tvEmpty.setText(getString(getCountRes(), 0));
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	protected String getHeaderTitle(User user)
	{
		return getString(getTitleRes(), user.getUserName());
	}

	/**
	 * A format with the user's name as its argument.
	 */
	protected abstract int getTitleRes();

	/**
	 * A format with the count as its argument.
	 */
	protected abstract int getCountRes();

	protected abstract List<T> load(User user) throws ZYException, BizFailure;

	protected abstract String getTitle(T row);

	protected abstract String getExtra(T row);
}
