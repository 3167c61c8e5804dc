/*
 * Turns the shared wallet layout into an unlock form by showing its password field and action
 * button, with the activity itself as the click listener. On a click, the typed text is compared
 * with the password kept in AppLocalCache. A mismatch shows a message and leaves the screen open.
 */
package com.talnetec.zytec.ui.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * Unlocks the wallet with the login password. A successful unlock is remembered with its time,
 * then "next_action" 2 goes on to the payment code.
 */
public class UnlockActivity extends BaseHeaderActivity
{
	private EditText edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		setHeaderCenterTextRes(R.string.ui_unlock);

		((TextView) findViewById(R.id.tv_wallet_message)).setText(R.string.ui_unlock_message);
		edtPassword = (EditText) findViewById(R.id.edt_wallet_password);
		edtPassword.setVisibility(View.VISIBLE);
		Button btnUnlock = (Button) findViewById(R.id.btn_wallet_action);
		btnUnlock.setText(R.string.ui_unlock);
		btnUnlock.setVisibility(View.VISIBLE);
		btnUnlock.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (!edtPassword.getText().toString().equals(AppLocalCache.getPassword()))
		{
			App.Logger.t(this, R.string.ui_unlock_wrong_password);
			return;
		}

		// The current time is stored as the unlock moment before any next screen starts.
		AppLocalCache.saveGesturePasswordTimeOut(System.currentTimeMillis());
		// Any other next_action, including a missing one (default 0), just closes the screen.
		if (getIntent().getIntExtra("next_action", 0) == 2)
		{
			startActivity(new Intent(this, PayCodeActivity.class));
		}
		// Finishing after starting the payment code takes this form off the back stack, so going
		// back from the code skips it.
		finish();
	}
}
