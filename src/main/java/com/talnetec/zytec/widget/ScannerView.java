package com.talnetec.zytec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talnetec.zytec.R;

/**
 * Stand-in for the camera code scanner (no camera is used): the code is typed or pasted into a
 * box and handed on with OK, or handed in through deliver(). The first code is reported once.
 */
public class ScannerView extends FrameLayout {

	private OnScanListener onScanListener;

	/**
	 * Set on the first delivery and never cleared. Later codes from the box or deliver() are
	 * dropped for the life of the view.
	 */
	private boolean delivered;

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);

		final EditText edtCode = new EditText(context);
		edtCode.setHint(R.string.scanner_hint);
		edtCode.setSingleLine();
		// Width 0 with weight 1 lets the box take whatever room the button leaves.
		content.addView(edtCode, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		Button btnOk = new Button(context);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = edtCode.getText().toString().trim();
				// Empty or whitespace-only input is ignored, not delivered.
				if (code.length() > 0) {
					deliver(code);
				}
			}
		});
		content.addView(btnOk);

		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setOnScanListener(OnScanListener onScanListener) {
		this.onScanListener = onScanListener;
	}

	/** Reports a scanned code, the first one only. */
	public void deliver(String code) {
		// With no listener the code is dropped and delivered stays false. A code sent after a
		// listener is set still goes through once.
		if (!delivered && onScanListener != null) {
			delivered = true;
			onScanListener.onScan(code);
		}
	}

	public interface OnScanListener {
		void onScan(String code);
	}
}
