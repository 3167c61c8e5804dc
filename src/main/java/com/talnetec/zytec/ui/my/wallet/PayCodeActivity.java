package com.talnetec.zytec.ui.my.wallet;

import android.os.Bundle;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * Shows the current user's payment code, which is the user's code. No payment is taken here.
 */
public class PayCodeActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Shares activity_wallet with the pay and unlock screens. Only the message is filled here.
		setContentView(R.layout.activity_wallet);
		setHeaderCenterTextRes(R.string.ui_pay_code);

		((TextView) findViewById(R.id.tv_wallet_message)).setText(
				getString(R.string.ui_pay_code_message, App.getCurrentUser().getCode()));
	}
}
