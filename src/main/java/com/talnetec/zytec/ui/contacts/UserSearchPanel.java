/*
 * The panel wires a search box, a search button and a result list found inside the given root
 * view. Tapping the button or pressing the keyboard's search action runs UserBiz.searchUser on a
 * background task and refills the one users list that the adapter and the row click handler share.
 * Because of that sharing, a row's position indexes straight into users. clear() empties the box
 * and the list and blanks the empty-view text, so a cleared panel shows no "no user found"
 * message. Subclasses decide what a picked user means through onPickUser.
 */
package com.talnetec.zytec.ui.contacts;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.BaseModel;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the ui_user_search layout: searches users by the typed text and hands a tapped user to
 * onPickUser.
 */
public abstract class UserSearchPanel
{
	private final BaseActivity activity;
	private final EditText edtSearch;
	private final TextView tvEmpty;
	/**
	 * Backing list of the adapter; it is changed in place and the adapter notified afterwards, so
	 * replacing this object would leave the adapter showing a stale list.
	 */
	private final List<User> users = new ArrayList<>();
	private final RowAdapter<User> adapter;

	public UserSearchPanel(BaseActivity activity, View root)
	{
		this.activity = activity;
		edtSearch = (EditText) root.findViewById(R.id.edt_user_search);
		tvEmpty = (TextView) root.findViewById(R.id.tv_ui_empty);
		ListView lv = (ListView) root.findViewById(R.id.lv_ui_list);
		// The empty view keeps the layout's text until a search finishes, so an empty list before
		// any search shows no "not found" message.
		lv.setEmptyView(tvEmpty);

		adapter = new RowAdapter<User>(activity, users)
		{
			@Override
			protected String getTitle(User user)
			{
				return user.getUserName();
			}

			@Override
			protected String getExtra(User user)
			{
				return user.getCode();
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list has no header views, so position maps one to one onto users.
				onPickUser(users.get(position));
			}
		});

		root.findViewById(R.id.btn_user_search).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				search();
			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Other editor actions return false so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Empties the search box and the results.
	 *
	 * @return false when there was nothing to empty
	 */
	public boolean clear()
	{
		// Returns false without touching anything when both the list and the box are already
		// empty.
		if (users.isEmpty() && edtSearch.getText().length() == 0)
		{
			return false;
		}
		edtSearch.setText("");
		users.clear();
		// Blanking the empty text returns the panel to its never-searched look.
		tvEmpty.setText("");
		adapter.notifyDataSetChanged();
		return true;
	}

	private void search()
	{
		// The trimmed text is sent even when empty; no minimum length is enforced here.
		final String content = edtSearch.getText().toString().trim();
		new BizDataAsyncTask<List<BaseModel>>(activity.getSimpleLoadingView())
		{
			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure
			{
				return UserBiz.searchUser(content);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result)
			{
				users.clear();
				for (BaseModel model : result)
				{
					// searchUser's result is typed as BaseModel and each element is cast to User,
					// so any other model type would throw in this callback.
					users.add((User) model);
				}
				// Set only after a successful search, so the message appears solely for a search
				// that found nobody.
				tvEmpty.setText(R.string.ui_no_user_found);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	protected abstract void onPickUser(User user);
}
