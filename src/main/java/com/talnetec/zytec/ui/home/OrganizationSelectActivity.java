package com.talnetec.zytec.ui.home;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.model.Organization;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;

/**
 * Lists the user's organizations to share the text in "key_string" into.
 */
public class OrganizationSelectActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);
		setHeaderCenterTextRes(R.string.ui_choose_organization);

		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		TextView tvShareText = (TextView) getLayoutInflater().inflate(R.layout.item_ui_text, lv, false);
		tvShareText.setText(getIntent().getStringExtra("key_string"));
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
	}
}
