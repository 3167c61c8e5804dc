package com.talnetec.zytec.ui;

import android.content.Intent;
import android.os.Bundle;

import com.talnetec.zytec.local.AppLocalCache;

/**
 * Launcher entry: a logged-in user goes to the main screen, anyone else to the login screen.
 * It tests the same flag as MainActivity, so the two never send a user back and forth.
 */
public class WelcomeActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (AppLocalCache.isLogin())
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		else
		{
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Finished in both cases so Back from the next screen does not return to this one.
		finish();
	}
}
