/*
 * Base activity that wraps every screen's layout inside a shared frame and ties EventBus
 * registration to the activity lifecycle. Subclasses opt in to events by overriding
 * needRegisterEventBus, override onPreFinish to run code just before finishing, and call
 * getSimpleLoadingView to get a lazily inflated waiting view.
 */
package com.talnetec.zytec.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.zytec.android.view.loadingview.impl.SimpleLoadingView;

import com.talnetec.zytec.R;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends FragmentActivity implements View.OnClickListener
{

	protected LinearLayout llContentContainer;

	private SimpleLoadingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registration here and unregistration in onDestroy both ask needRegisterEventBus, so an
		// override must return the same value every time.
		if (needRegisterEventBus())
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// The given layout is not installed directly: activity_base becomes the content, and the
		// subclass layout is inflated into its container below.
		super.setContentView(R.layout.activity_base);

		llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View v = View.inflate(this, layoutResID, null);
		llContentContainer.addView(v, params);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (needRegisterEventBus())
		{
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void finish()
	{
		// Runs before super.finish(), so the hook still sees the activity in its unfinished state.
		onPreFinish();

		super.finish();
	}

	protected void onPreFinish()
	{

	}

	@Override
	public void onClick(View view)
	{
	}

	public SimpleLoadingView getSimpleLoadingView()
	{
		if (waitingView == null)
		{
			// A ViewStub removes itself from the hierarchy when it is inflated, so a second lookup
			// would return null; caching the result in waitingView avoids this.
			ViewStub viewStub = (ViewStub) findViewById(R.id.waiting_view_stub);
			viewStub.inflate();
			waitingView = (SimpleLoadingView) findViewById(SimpleLoadingView.ID);
		}

		return waitingView;
	}

	protected boolean needRegisterEventBus()
	{
		return false;
	}

}
