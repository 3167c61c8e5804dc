/*
 * Wires four views of the profile layout to one click handler and fills the card from
 * App.getCurrentUser(). The fragment registers on the default EventBus once its activity exists
 * and unregisters in onDestroy. While registered, an OnCurrentUserModifiedEvent repaints the card
 * on the main thread. Clicks start the detail editor, the more-info screen or the user's page, or
 * post a logout event for other subscribers to act on.
 */
package com.talnetec.zytec.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.image.load.LoadImageUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.message.event.OnCurrentUserModifiedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PROFILE tab: the current user's card, which opens the detail editor, rows for the user's own
 * page and for the "more" info (opened over the detail editor), and logout.
 */
public class ProfileFragment extends BaseMainTabFragment implements View.OnClickListener
{
	@Override
	protected int getContentViewID()
	{
		return R.layout.fragment_profile;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		findViewById(R.id.ll_profile_card).setOnClickListener(this);
		findViewById(R.id.tv_profile_home).setOnClickListener(this);
		findViewById(R.id.tv_profile_more).setOnClickListener(this);
		findViewById(R.id.tv_profile_logout).setOnClickListener(this);

		EventBus.getDefault().register(this);
		// Fills the card once at start; later changes arrive as events.
		updateCard();
	}

	@Override
	public void onDestroy()
	{
		// Pairs with the register in onActivityCreated, so events stop reaching this fragment once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_profile_card:
		case R.id.tv_profile_more:
			// Both the card and the more row open the detail editor for the current user. The more
			// row then stacks MoreInfoActivity on top, so going back returns to the editor.
			Intent detailIntent = new Intent(getActivity(), MyDetailInfoActivity.class);
			detailIntent.putExtra(MyDetailInfoActivity.KEY_USER_INSTANCE, App.getCurrentUser());
			startActivity(detailIntent);
			if (v.getId() == R.id.tv_profile_more)
			{
				// over the detail screen, which saves the picks on back
				startActivity(new Intent(getActivity(), MoreInfoActivity.class));
			}
			break;
		case R.id.tv_profile_home:
			Intent homeIntent = new Intent(getActivity(), UserInfoActivity.class);
			// Passes only the current user's id, not the user object.
			homeIntent.putExtra(UserInfoActivity.KEY_USER_ID, App.getCurrentUser().getId());
			startActivity(homeIntent);
			break;
		case R.id.tv_profile_logout:
			// This fragment only announces the logout; it does no other logout work here.
			EventBus.getDefault().post(new OnPostLogoutEvent());
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent event)
	{
		updateCard();
	}

	/**
	 * Reads the current user again on every call, so after a modification event the name, code and
	 * avatar are fresh. The default avatar drawable is given for both placeholder arguments.
	 */
	private void updateCard()
	{
		User user = App.getCurrentUser();
		((TextView) findViewById(R.id.tv_profile_name)).setText(user.getUserName());
		((TextView) findViewById(R.id.tv_profile_code)).setText(user.getCode());
		LoadImageUtil.loadImage(getActivity(), user.getFace(), R.drawable.default_avatar,
				R.drawable.default_avatar, (ImageView) findViewById(R.id.iv_profile_avatar));
	}
}
