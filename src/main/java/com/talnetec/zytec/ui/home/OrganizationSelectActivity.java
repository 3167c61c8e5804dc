/*
 * Reads the text in "key_string" and shows it as a non-selectable header above the current user's
 * organizations. A tapped organization has the text published to it with WeiboBiz.publish on a
 * background task, and the screen then closes. The organization list is taken from the current
 * user as is and not fetched again.
 */
package com.talnetec.zytec.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.WeiboBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.model.Organization;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;

/**
 * Lists the user's organizations; a tapped one gets the text in "key_string" as a post.
 */
public class OrganizationSelectActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		setHeaderCenterTextRes(R.string.ui_choose_organization);

		final String text = getIntent().getStringExtra("key_string");
		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		TextView tvShareText = (TextView) getLayoutInflater().inflate(R.layout.item_ui_text, lv, false);
		tvShareText.setText(text);
		// isSelectable is false, so tapping the header text fires no item click. It is added
		// before setAdapter, as older ListView versions require.
		lv.addHeaderView(tvShareText, null, false);
		lv.setAdapter(new RowAdapter<Organization>(this, App.getCurrentUser().getOrganizations())
		{
			@Override
			protected String getTitle(Organization organization)
			{
				return organization.getName();
			}

			@Override
			protected String getExtra(Organization organization)
			{
				return "";
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getItemAtPosition accounts for the header: position 0 is the header and position
				// 1 is the first organization. Indexing the organization list with position
				// directly would be off by one.
				final Organization organization = (Organization) parent.getItemAtPosition(position);
				new BizDataAsyncTask<Void>(getSimpleLoadingView())
				{
					@Override
					protected Void doExecute() throws ZYException, BizFailure
					{
						WeiboBiz.publish(organization.getId(), text);
						// There is no result to pass on; success alone drives the follow-up step.
						return null;
					}

					@Override
					protected void onExecuteSucceeded(Void result)
					{
						App.Logger.t(OrganizationSelectActivity.this, R.string.ui_shared);
						finish();
					}
				}.execute();
			}
		});
	}
}
