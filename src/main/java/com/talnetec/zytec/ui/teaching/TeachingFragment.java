/*
 * Builds the teaching tab around two lists: every space the service returns, and the user's added
 * ones. The pager adapter shows the added spaces as pages, and a row of titles mirrors them.
 * loadSpaces signs in, fetches the spaces and picks the added ones in the background, then refills
 * both lists and refreshes the pager, the titles and, once set up, the edit view. Afterwards the
 * edit view's dismiss callback and AddSpaceEvent change the added list. The first successful load
 * also posts an event that starts the teaching MQTT handling.
 */
package com.talnetec.zytec.ui.teaching;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.view.loadingview.OnReloadListener;
import cn.zytec.android.view.loadingview.impl.LoadingView;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.api.biz.task.EasyLocalTask;
import com.talnetec.zytec.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.zytec.local.data.TSpaceDao;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.teaching.biz.TeachingBiz;
import com.talnetec.zytec.ui.teaching.event.AddSpaceEvent;
import com.talnetec.zytec.ui.teaching.model.TSpace;
import com.talnetec.zytec.ui.teaching.model.TUser;
import com.talnetec.zytec.ui.teaching.view.TeachingSpaceEditView;
import com.talnetec.zytec.ui.teaching.view.TeachingSpacePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teaching tab: signs in to the teaching service and shows the user's spaces (recommend,
 * courses, teachers) in a pager, with a search button and an editor for the spaces.
 */
public class TeachingFragment extends BaseMainTabFragment implements View.OnClickListener
{
	/**
	 * Static, so it outlives this fragment; TeachingBiz.login sets it, and TeachingBiz reads it to
	 * decide whether to sign in.
	 */
	private static TUser tuser;

	// One list object each, shared with the pager adapter and the edit view, which rewrites
	// addedSpaceList in place.
	private List<TSpace> addedSpaceList = new ArrayList<>();
	private List<TSpace> allSpaceList = new ArrayList<>();
	private TeachingSpacePagerAdapter pagerAdapter;
	private TeachingSpaceEditView editView;

	private ViewPager viewPager;
	private LinearLayout llSpaceTitles;
	private LoadingView promptView;
	private BizDataAsyncTask<List<TSpace>> loadSpacesTask;
	/**
	 * Per fragment instance; stops later reloads from posting the MQTT start event again.
	 */
	private boolean hasStartedTeachingMqtt;

	public static TUser getTuser()
	{
		return tuser;
	}

	public static void setTuser(TUser user)
	{
		tuser = user;
	}

	@Override
	protected int getContentViewID()
	{
		return R.layout.fragment_teaching;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		viewPager = (ViewPager) findViewById(R.id.vp_teaching_space);
		llSpaceTitles = (LinearLayout) findViewById(R.id.ll_space_titles);
		editView = (TeachingSpaceEditView) findViewById(R.id.teaching_space_edit_view);
		promptView = (LoadingView) findViewById(R.id.prompt_view);
		// A reload from the error view repeats the whole sign-in and fetch.
		promptView.setOnReloadListener(new OnReloadListener()
		{
			@Override
			public void onReload()
			{
				loadSpaces();
			}
		});
		findViewById(R.id.iv_teaching_search).setOnClickListener(this);
		findViewById(R.id.iv_teaching_edit).setOnClickListener(this);

		editView.setOnDismissListener(new TeachingSpaceEditView.OnDismissListener()
		{
			@Override
			public void onDismiss(boolean changed, TSpace space)
			{
				// The list has already been changed by the edit view, so only the pager and titles
				// are refreshed.
				if (changed)
				{
					pagerAdapter.notifyDataSetChanged();
					updateSpaceTitles();
				}
				// Shows the chosen space's page, found in addedSpaceList by TSpace equality.
				if (space != null)
				{
					viewPager.setCurrentItem(addedSpaceList.indexOf(space));
				}
			}
		});

		// Created before loadSpaces so the load result has an adapter to notify.
		pagerAdapter = new TeachingSpacePagerAdapter(getChildFragmentManager(), addedSpaceList);
		viewPager.setAdapter(pagerAdapter);
		loadSpaces();
	}

	/**
	 * Signs in (a new account replaces the previous teaching user), then loads all spaces. The
	 * added ones keep their saved order; the first time, the server's choice is taken and saved.
	 */
	private void loadSpaces()
	{
		loadSpacesTask = new BizDataAsyncTask<List<TSpace>>()
		{
			private List<TSpace> spaces;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				promptView.showForLoading();
			}

			@Override
			protected List<TSpace> doExecute() throws ZYException, BizFailure
			{
				// Signing in first means the spaces request below finds a teaching user kept for
				// the current account and does not sign in again.
				TeachingBiz.login();
				// Kept in the task field so onExecuteSucceeded can copy the full list; the return
				// value holds only the added spaces.
				spaces = TeachingBiz.getSpaces();
				TSpaceDao dao = TSpaceDao.getInstance();
				List<TSpace> added = new ArrayList<>();
				List<TSpace> saved = dao.getAddedTspaces();
				// Whenever no added spaces are saved locally, the server's marks decide and are
				// stored.
				if (saved.isEmpty())
				{
					// First time: the spaces the server marks as added, in its order.
					for (TSpace space : spaces)
					{
						if (space.hasAdded())
						{
							added.add(space);
						}
					}
					dao.insertOrUpdatetspaces(added);
				}
				else
				{
					// Saved order wins. Each saved space is matched by equality in the fresh list,
					// marked added, and the fresh object is kept; saved spaces the server no
					// longer returns are dropped. Example: saved [B, A] against server [A, B, C]
					// gives [B, A].
					for (TSpace space : saved)
					{
						int index = spaces.indexOf(space);
						if (index >= 0)
						{
							spaces.get(index).setHasAdded(true);
							added.add(spaces.get(index));
						}
					}
				}
				return added;
			}

			// After the base handling, hides the loading prompt on success or shows the error
			// state with its reload.
			@Override
			protected void onPostExecute(Boolean isSuccess)
			{
				super.onPostExecute(isSuccess);
				if (isSuccess)
				{
					promptView.hide();
				}
				else
				{
					promptView.showForError();
				}
			}

			@Override
			protected void onExecuteSucceeded(List<TSpace> added)
			{
				// The lists are cleared and refilled rather than replaced, because the adapter and
				// the edit view hold these same objects.
				allSpaceList.clear();
				allSpaceList.addAll(spaces);
				addedSpaceList.clear();
				addedSpaceList.addAll(added);
				onSpacesChanged();
				if (!hasStartedTeachingMqtt)
				{
					// Set only after a successful load, so a failed first load still lets a later
					// reload post the event.
					hasStartedTeachingMqtt = true;
					EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
				}
			}
		};
		loadSpacesTask.execute();
	}

	private void onSpacesChanged()
	{
		pagerAdapter.notifyDataSetChanged();
		updateSpaceTitles();
		// The edit view is built lazily on the first edit; before that, there is nothing to reset.
		if (editView.hasSetuped())
		{
			editView.reset(addedSpaceList, allSpaceList);
		}
	}

	/**
	 * One title per page, in pager order; tapping a title shows its page.
	 */
	private void updateSpaceTitles()
	{
		// Rebuilt from scratch each time, so the number of titles matches pagerAdapter.getCount().
		llSpaceTitles.removeAllViews();
		for (int i = 0; i < pagerAdapter.getCount(); i++)
		{
			TextView tvTitle = (TextView) View.inflate(getActivity(), R.layout.item_teaching_space_title, null);
			tvTitle.setText(pagerAdapter.getPageTitle(i));
			// Copied into a final local for the anonymous listener, so each title jumps to its own
			// index.
			final int position = i;
			tvTitle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					viewPager.setCurrentItem(position);
				}
			});
			llSpaceTitles.addView(tvTitle);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_teaching_search:
				startActivity(new Intent(getActivity(), SearchTeachingActivity.class));
				break;
			case R.id.iv_teaching_edit:
				// The first open builds the editor from the current lists; later opens reuse it,
				// kept in step by reset in onSpacesChanged.
				if (!editView.hasSetuped())
				{
					editView.setup(addedSpaceList, allSpaceList);
				}
				editView.show();
				break;
		}
	}

	/**
	 * A joined course becomes a space, unless it already is one.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddSpaceEvent(AddSpaceEvent event)
	{
		TSpace space = event.getSpace();
		// A space already added is ignored, by TSpace equality.
		if (addedSpaceList.contains(space))
		{
			return;
		}
		// A space the service already listed is swapped for that list's object, so both lists
		// share one instance. An unknown space takes the category name of the first listed space
		// of the same type and is appended to allSpaceList.
		int index = allSpaceList.indexOf(space);
		if (index >= 0)
		{
			space = allSpaceList.get(index);
		}
		else
		{
			for (TSpace s : allSpaceList)
			{
				if (s.getType().equals(space.getType()))
				{
					space.setCategoryName(s.getCategoryName());
					break;
				}
			}
			allSpaceList.add(space);
		}
		space.setHasAdded(true);
		addedSpaceList.add(space);
		final TSpace addedSpace = space;
		// Saved on a background task, while the lists and UI update at once without waiting for
		// it.
		new EasyLocalTask<Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				TSpaceDao.getInstance().insertOrUpdateOneTspace(addedSpace);
				return null;
			}
		}.execute();
		onSpacesChanged();
	}

	@Override
	public void onDestroy()
	{
		// Stops a load still running, so it does not reach views after destroy.
		if (loadSpacesTask != null)
		{
			loadSpacesTask.cancel(true);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
