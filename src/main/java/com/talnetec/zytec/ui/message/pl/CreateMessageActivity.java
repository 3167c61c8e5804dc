package com.talnetec.zytec.ui.message.pl;

import android.os.Bundle;
import android.widget.EditText;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * Compose box for a personal letter: to the user in "user", or, when shared from a web page, to
 * friends with the text in "key_string" filled in.
 */
public class CreateMessageActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_setting);

		User receiver = (User) getIntent().getSerializableExtra("user");
		if (receiver == null)
		{
			setHeaderCenterTextRes(R.string.web_action_share_to_friends);
		}
		else
		{
			setHeaderCenterTextStr(getString(R.string.ui_letter_to, receiver.getUserName()));
		}
		((EditText) findViewById(R.id.edt_text_setting)).setText(getIntent().getStringExtra("key_string"));
	}

	@Override
	protected int getHeaderViewRes()
	{
		return R.layout.create_message_header;
	}
}
