package com.talnetec.zytec.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * Shows one count of the user passed in "user" under a title naming that user.
 */
public abstract class BaseUserRelatedActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);

		User user = (User) getIntent().getSerializableExtra("user");
		setHeaderCenterTextStr(getString(getTitleRes(), user.getUserName()));
		((TextView) findViewById(R.id.tv_ui_empty)).setText(getString(getCountRes(), getCount(user)));
	}

	/**
	 * A format with the user's name as its argument.
	 */
	protected abstract int getTitleRes();

	/**
	 * A format with the count as its argument.
	 */
	protected abstract int getCountRes();

	protected abstract int getCount(User user);
}
