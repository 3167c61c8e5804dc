package com.talnetec.zytec.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetec.zytec.R;

/**
 * Screen with a header above its content: a back button on the left, a title in the centre and a
 * right button that stays hidden until a subclass gives it a text or an icon.
 */
public class BaseHeaderActivity extends BaseActivity
{
	/**
	 * Null until setContentView(int) runs, so the setHeader methods must come after it.
	 */
	protected TextView tvHeaderLeft;
	protected TextView tvHeaderCenter;
	protected TextView tvHeaderRight;

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);

		View header = View.inflate(this, getHeaderViewRes(), null);
		// Index 0 puts the header above what the container already holds.
		llContentContainer.addView(header, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The layout from getHeaderViewRes must contain all three ids, or the calls below fail on
		// null.
		tvHeaderLeft = (TextView) header.findViewById(R.id.tv_header_left);
		tvHeaderCenter = (TextView) header.findViewById(R.id.tv_header_center);
		tvHeaderRight = (TextView) header.findViewById(R.id.tv_header_right);
		// Hidden until setHeaderRightTextRes or setHeaderRightBgRes shows it.
		tvHeaderRight.setVisibility(View.GONE);

		// Own listeners, so a subclass's onClick(View) never sees the header buttons.
		tvHeaderLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickHeaderLeft();
			}
		});
		tvHeaderRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickHeaderRight();
			}
		});
	}

	protected int getHeaderViewRes()
	{
		return R.layout.create_message_header;
	}

	protected void setHeaderCenterTextRes(int resId)
	{
		tvHeaderCenter.setText(resId);
	}

	protected void setHeaderCenterTextStr(String text)
	{
		tvHeaderCenter.setText(text);
	}

	/**
	 * Shows a text in place of the back arrow.
	 */
	protected void setHeaderLeftTextRes(int resId)
	{
		tvHeaderLeft.setBackgroundDrawable(null);
		tvHeaderLeft.setCompoundDrawables(null, null, null, null);
		tvHeaderLeft.setText(resId);
	}

	protected void setHeaderRightTextRes(int resId)
	{
		tvHeaderRight.setText(resId);
		tvHeaderRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses a drawable as the right button instead of a text.
	 */
	protected void setHeaderRightBgRes(int drawableRes)
	{
		// Clears the text so only the drawable shows.
		tvHeaderRight.setText("");
		tvHeaderRight.setBackgroundResource(drawableRes);
		tvHeaderRight.setVisibility(View.VISIBLE);
	}

	protected void onClickHeaderLeft()
	{
		finish();
	}

	protected void onClickHeaderRight()
	{
	}
}
