package com.talnetec.zytec.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talnetec.zytec.R;
import com.talnetec.zytec.ui.BaseHeaderActivity;

/**
 * Edits one text that arrives and goes back in the same extra. Every way out sets a result with
 * the extra: the text as it came when the user leaves, the saved text after "save".
 */
public abstract class BaseTextSettingActivity extends BaseHeaderActivity
{
	private EditText edtText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_setting);
		setHeaderCenterTextRes(getTitleRes());
		setHeaderRightTextRes(R.string.save);

		String text = getIntent().getStringExtra(getExtraKey());
		edtText = (EditText) findViewById(R.id.edt_text_setting);
		edtText.setText(text);
		// Set now, so that leaving without saving returns the original text with RESULT_CANCELED.
		setResult(RESULT_CANCELED, new Intent().putExtra(getExtraKey(), text));
	}

	@Override
	protected void onClickHeaderRight()
	{
		// Replaces the cancel result. The text is trimmed, so blank input saves as an empty
		// string.
		setResult(RESULT_OK, new Intent().putExtra(getExtraKey(), edtText.getText().toString().trim()));
		finish();
	}

	protected abstract String getExtraKey();

	protected abstract int getTitleRes();
}
