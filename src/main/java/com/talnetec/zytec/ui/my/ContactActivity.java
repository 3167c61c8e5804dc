/*
 * Reads the mode once in onCreate, titles the screen by it, and puts a UserSearchPanel in the
 * content container. A pick posts a PersonalProfileSettingEvent and closes the screen.
 */
package com.talnetec.zytec.ui.my;

import android.os.Bundle;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.contacts.UserSearchPanel;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a user as the instructor ("contact_mode" 1) or the head teacher (2) and posts the pick
 * to the profile screens.
 */
public class ContactActivity extends BaseHeaderActivity
{
	private int contactMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_search);

		// A missing extra gives 1, and any value other than 1 is treated as head teacher.
		contactMode = getIntent().getIntExtra("contact_mode", 1);
		setHeaderCenterTextRes(contactMode == 1 ? R.string.ui_choose_instructor : R.string.ui_choose_head_teacher);

		new UserSearchPanel(this, llContentContainer)
		{
			@Override
			protected void onPickUser(User user)
			{
				if (contactMode == 1)
				{
					// Mode 1 fills the third and fourth arguments with the user's code and name;
					// the other mode fills the fifth and sixth, and the rest stay null.
					EventBus.getDefault().post(new PersonalProfileSettingEvent(null, null,
							user.getCode(), user.getUserName(), null, null, null));
				}
				else
				{
					EventBus.getDefault().post(new PersonalProfileSettingEvent(null, null,
							null, null, user.getCode(), user.getUserName(), null));
				}
				finish();
			}
		};
	}
}
