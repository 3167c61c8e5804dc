package com.talnetec.zytec.ui.scan;

import android.os.Bundle;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.widget.ScannerView;

/**
 * Scans a QR code and hands its text to the QR handlers, which open the code's screen and close
 * this one. A text no handler takes is reported and closes the screen.
 */
public class ScanActivity extends BaseHeaderActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		setHeaderCenterTextRes(R.string.ui_scan);

		((ScannerView) findViewById(R.id.scanner_view)).setOnScanListener(new ScannerView.OnScanListener()
		{
			@Override
			public void onScan(String code)
			{
				// When a handler takes the text, closing this screen is left to it. Only an
				// unknown text is closed here.
				if (!QRCodeDispatcher.dispatch(ScanActivity.this, code))
				{
					App.Logger.t(ScanActivity.this, R.string.ui_unknown_qr_code);
					finish();
				}
			}
		});
	}
}
