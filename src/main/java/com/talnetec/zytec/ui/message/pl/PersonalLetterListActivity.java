/*
 * onCreate reads the group from the intent, builds an adapter over the letter list and loads the
 * letters from PLMsgDao. It then sets the group's unread count to 0, stores the group and posts
 * the insert event. Resume reports the screen as open and in front and clears this group's
 * notifications. Pause reports it open but not in front, and destroy reports it closed.
 */
package com.talnetec.zytec.ui.message.pl;

import android.os.Bundle;
import android.widget.ListView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus.IMRelatedActivity;
import com.talnetec.zytec.local.data.PLMsgDao;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.PersonalLetter;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.listview.RowAdapter;
import com.talnetec.zytec.ui.message.MessageFragment;
import com.talnetec.zytec.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.zytec.ui.teaching.event.ClearNotificationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One personal-letter conversation ("pl_group"): its stored letters, read again when a pushed
 * letter changes them. While open it reports itself to the IM status, so pushed letters of this
 * group do not count as unread.
 */
public class PersonalLetterListActivity extends BaseHeaderActivity
{
	private PLMessage plMsg;
	private final List<PersonalLetter> letters = new ArrayList<>();
	private RowAdapter<PersonalLetter> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);

		plMsg = (PLMessage) getIntent().getSerializableExtra("pl_group");
		// Uses the message list's naming, so an unnamed group is titled by its members' names.
		setHeaderCenterTextStr(MessageFragment.getPlGroupName(plMsg));

		adapter = new RowAdapter<PersonalLetter>(this, letters)
		{
			@Override
			protected String getTitle(PersonalLetter pl)
			{
				// A withdrawn letter shows the withdrawn string instead of its content, as in the
				// message list.
				return pl.isWithdraw() ? getString(R.string.im_withdrawn) : pl.getContent();
			}

			@Override
			protected String getExtra(PersonalLetter pl)
			{
				return getSenderName(pl.getFromUid());
			}
		};
		((ListView) findViewById(R.id.lv_ui_list)).setAdapter(adapter);

		// The adapter must exist first, because loadLetters notifies it.
		loadLetters();

		// Opening the conversation reads it.
		plMsg.setNewMessageCount(0);
		PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(plMsg);
		// The event carries no letter; it makes the message tab reload so this group's count shows
		// 0.
		EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMsg, null));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		reportStatus(true, true);
		// Clears only the notifications matched by this group's id.
		EventBus.getDefault().post(new ClearNotificationEvent(NotificationType.PL, plMsg.getGroupId()));
	}

	@Override
	protected void onPause()
	{
		// The screen is still open but no longer in front; onDestroy later reports it closed.
		reportStatus(true, false);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		reportStatus(false, false);
		super.onDestroy();
	}

	@Override
	protected boolean needRegisterEventBus()
	{
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event)
	{
		// Every letter-group event reloads, even one for another group, because the event's fields
		// are not read.
		loadLetters();
	}

	private void loadLetters()
	{
		letters.clear();
		letters.addAll(PLMsgDao.getInstance().getPersonalLettersByGroupId(plMsg.getGroupId()));
		adapter.notifyDataSetChanged();
	}

	private String getSenderName(int uid)
	{
		// Finds the sender in the group's member list; an unknown uid or a null list gives an
		// empty extra.
		if (plMsg.getMemberList() != null)
		{
			for (User member : plMsg.getMemberList())
			{
				if (member.getId() == uid)
				{
					return member.getUserName();
				}
			}
		}
		return "";
	}

	private void reportStatus(boolean isOpen, boolean isInForeground)
	{
		IMRelatedActivityStatusManager.getInstance().update(
				new IMRelatedActivityStatus(IMRelatedActivity.PL, isOpen, isInForeground, plMsg.getGroupId()));
	}
}
