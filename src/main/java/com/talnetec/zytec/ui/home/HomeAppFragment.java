/*
 * When the activity is created, the fragment binds the ui_list layout to the apps list and loads
 * the user's apps with UserBiz.getAllUserApps on a background task. Each result replaces the list
 * contents. A tapped row is mapped by its app code to a built-in screen, and any unknown code
 * opens WebActivity with the app's url and name. The tab's unread count is read from the poll
 * helper's last counts, not from the app list.
 */
package com.talnetec.zytec.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.NewMessageCount;
import com.talnetec.zytec.model.ZyApp;
import com.talnetec.zytec.ui.home.app.asset_manage.AssetSearchActivity;
import com.talnetec.zytec.ui.home.app.cloud_disk.MyCloudFileActivity;
import com.talnetec.zytec.ui.home.app.timetable.TimeTableActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.scan.ScanActivity;
import com.talnetec.zytec.util.poll.PollHelper;
import com.talnetec.zytec.util.ui.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * APP tab: the apps the user may use. A built-in app opens its screen, any other app its web page.
 */
public class HomeAppFragment extends BaseMainTabFragment
{
	/**
	 * Shared by the adapter and the click handler, so a row position indexes straight into it.
	 */
	private final List<ZyApp> apps = new ArrayList<>();
	private RowAdapter<ZyApp> adapter;

	@Override
	protected int getContentViewID()
	{
		return R.layout.ui_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_ui_empty);
		// The empty view shows whenever the list is empty, including while the first load is still
		// running.
		tvEmpty.setText(R.string.ui_no_app);
		lv.setEmptyView(tvEmpty);

		adapter = new RowAdapter<ZyApp>(getActivity(), apps)
		{
			@Override
			protected String getTitle(ZyApp app)
			{
				return app.getName();
			}

			@Override
			protected String getExtra(ZyApp app)
			{
				// Apps have no second line of text.
				return "";
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openApp(apps.get(position));
			}
		});

		// Runs on every onActivityCreated call, so each time the fragment's view is built again
		// the apps are fetched anew.
		new BizDataAsyncTask<List<ZyApp>>(getWaitView())
		{
			@Override
			protected List<ZyApp> doExecute() throws ZYException, BizFailure
			{
				return UserBiz.getAllUserApps();
			}

			@Override
			protected void onExecuteSucceeded(List<ZyApp> result)
			{
				apps.clear();
				// The whole list is replaced, so apps dropped on the server also disappear from
				// the tab.
				apps.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/** The new posts counted by the last poll. */
	@Override
	public int getUnreadCount()
	{
		NewMessageCount count = PollHelper.getInstance().getNewMessageCount();
		// Gives 0 until a poll has produced counts.
		return count == null ? 0 : count.getTotalCount();
	}

	private void openApp(ZyApp app)
	{
		Intent intent;
		// The code is compared with the literal on the left, so a null code falls through to the
		// web branch. For example, "scan" opens ScanActivity, while an unknown code such as "news"
		// opens WebActivity with its url and title.
		if ("timetable".equals(app.getCode()))
		{
			intent = new Intent(getActivity(), TimeTableActivity.class);
		}
		else if ("assets".equals(app.getCode()))
		{
			intent = new Intent(getActivity(), AssetSearchActivity.class);
		}
		else if ("cloud_disk".equals(app.getCode()))
		{
			intent = new Intent(getActivity(), MyCloudFileActivity.class);
		}
		else if ("scan".equals(app.getCode()))
		{
			intent = new Intent(getActivity(), ScanActivity.class);
		}
		else
		{
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", app.getUrl());
			intent.putExtra("title", app.getName());
		}
		startActivity(intent);
	}
}
