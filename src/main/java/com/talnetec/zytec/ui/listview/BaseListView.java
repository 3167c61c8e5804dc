package com.talnetec.zytec.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.adapter.ZYAdapter;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.BaseModel;

import java.util.List;

/**
 * Paged list. Attaching an adapter loads the first page; pulling down past the top reloads it, and
 * scrolling to the last row loads the next page while the last page was full. Loaded rows go into
 * the adapter's own list, so callers that hold that list see them.
 */
public abstract class BaseListView extends ListView
{
	/**
	 * Protected so subclasses can tell a replacing load from an appending one in onRefreshSucceed.
	 */
	protected static final int REFRESH_NEW = 1;
	private static final int REFRESH_FOOTER = 2;
	private static final int PULL_DISTANCE_DP = 60;

	private ZYAdapter adapter;
	private BizDataAsyncTask<List<? extends BaseModel>> refreshTask;
	private boolean pullRefreshEnable = true;
	private boolean hasMore;
	private boolean isLoading;
	private float downY = -1;
	private TextView tvIndicator;

	public BaseListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The indicator sits in a footer that is not selectable, so rows keep their positions and
		// a tap on it reaches no item listener.
		FrameLayout footer = new FrameLayout(context);
		tvIndicator = new TextView(context);
		tvIndicator.setText(R.string.ui_list_loading);
		tvIndicator.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(context, 12);
		tvIndicator.setPadding(padding, padding, padding, padding);
		tvIndicator.setVisibility(View.GONE);
		footer.addView(tvIndicator, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Added in the constructor, before any setAdapter, as older Android versions require for
		// footers.
		addFooterView(footer, null, false);

		setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// totalItemCount includes the footer. An empty adapter never asks for a next page;
				// only REFRESH_NEW fills it.
				if (adapter != null && hasMore && !isLoading && adapter.getCount() > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount)
				{
					refresh(REFRESH_FOOTER);
				}
			}
		});
	}

	protected abstract List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException;

	protected abstract List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException;

	public abstract int getPageCount();

	/**
	 * True hides the loading indicator.
	 */
	protected boolean isSilently()
	{
		return false;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		this.pullRefreshEnable = enable;
	}

	/**
	 * Attaches the adapter and starts loading the first page; attaching again reloads.
	 */
	public void setAdapter(ZYAdapter adapter)
	{
		super.setAdapter(adapter);
		this.adapter = adapter;
		// Any running load is cancelled and isLoading cleared, so the first page of the new
		// adapter always starts.
		if (refreshTask != null)
		{
			refreshTask.cancel(true);
		}
		isLoading = false;
		refresh(REFRESH_NEW);
	}

	/**
	 * Type 1 replaces the rows, any other type appends them.
	 */
	protected void onRefreshSucceed(List<? extends BaseModel> list, int refreshType)
	{
		// The adapter's own list is changed in place, so holders of that list see the new rows.
		List<BaseModel> rows = adapter.getBaseModelList();
		if (refreshType == REFRESH_NEW)
		{
			rows.clear();
		}
		rows.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if the touch starts at the top; -1 marks no pull in progress.
			downY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The finger must travel more than 60dp downwards, for example 180 px at density 3.
			if (pullRefreshEnable && downY >= 0 && adapter != null && !isLoading
					&& ev.getY() - downY > DensityUtil.dip2px(getContext(), PULL_DISTANCE_DP))
			{
				refresh(REFRESH_NEW);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop()
	{
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void refresh(final int refreshType)
	{
		// Set at once, so scroll events during the load start no second request.
		isLoading = true;
		if (!isSilently())
		{
			tvIndicator.setVisibility(View.VISIBLE);
		}

		refreshTask = new BizDataAsyncTask<List<? extends BaseModel>>()
		{
			@Override
			protected List<? extends BaseModel> doExecute() throws ZYException, BizFailure
			{
				return refreshType == REFRESH_NEW ? doRefreshNew() : doRefreshFooter();
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				// Cleared on success and failure alike, so a later scroll or pull can load again.
				isLoading = false;
				tvIndicator.setVisibility(View.GONE);
				if (!success)
				{
					// No automatic retry of a failed page; a pull-down or a new adapter tries again.
					hasMore = false;
				}
				super.onPostExecute(success);
			}

			@Override
			protected void onExecuteSucceeded(List<? extends BaseModel> list)
			{
				// A full page means there may be more. With 20 per page, 20 rows try again and 19
				// stop; an exact multiple costs one extra empty request.
				hasMore = list.size() >= getPageCount();
				onRefreshSucceed(list, refreshType);
			}
		};
		refreshTask.execute();
	}
}
