/*
 * Reuses the wallet layout under the pay header. It reads the PayInfo passed under "pay_info" and
 * shows its values joined one per line in the message view.
 */
package com.talnetec.zytec.ui.my.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.my.wallet.model.PayInfo;

/**
 * Shows the values of a scanned pay code ("pay_info"). No payment is taken here.
 */
public class PayActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		setHeaderCenterTextRes(R.string.ui_pay);

		// The extra must be present, since its values are read without a check.
		PayInfo payInfo = (PayInfo) getIntent().getSerializableExtra("pay_info");
		((TextView) findViewById(R.id.tv_wallet_message)).setText(TextUtils.join("\n", payInfo.getValues()));
	}
}
