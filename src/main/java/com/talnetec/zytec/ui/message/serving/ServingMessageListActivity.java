/*
 * onCreate reads the serving from the SERVING_OBJ extra, builds an adapter with the content as the
 * title, and loads the messages. It then resets the unread count in ServingDao by id and posts the
 * serving event so the message tab reloads. Resume reports the screen as open and in front and
 * clears this serving's notifications. Pause reports it open only, and destroy reports it closed.
 */
package com.talnetec.zytec.ui.message.serving;

import android.os.Bundle;
import android.widget.ListView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus.IMRelatedActivity;
import com.talnetec.zytec.local.data.ServingDao;
import com.talnetec.zytec.local.data.ServingMessageDao;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.ExtraConfig;
import com.talnetec.zytec.ui.listview.RowAdapter;
import com.talnetec.zytec.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.zytec.ui.teaching.event.ClearNotificationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The messages of one service account ("serving"), read again when a pushed message changes them.
 * While open it reports itself to the IM status, so pushed messages of this account do not count
 * as unread.
 */
public class ServingMessageListActivity extends BaseHeaderActivity
{
	private Serving serving;
	private final List<ServingMessage> messages = new ArrayList<>();
	private RowAdapter<ServingMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_list);

		serving = (Serving) getIntent().getSerializableExtra(ExtraConfig.IntentExtraKey.SERVING_OBJ);
		setHeaderCenterTextStr(serving.getName());

		adapter = new RowAdapter<ServingMessage>(this, messages)
		{
			@Override
			protected String getTitle(ServingMessage sm)
			{
				return sm.getContent();
			}

			@Override
			protected String getExtra(ServingMessage sm)
			{
				// Serving rows have no second text, so the extra is always empty.
				return "";
			}
		};
		((ListView) findViewById(R.id.lv_ui_list)).setAdapter(adapter);

		// Needs the adapter above, because loadMessages notifies it.
		loadMessages();

		// Opening the account reads it.
		ServingDao.getInstance().resetUnreadCount(serving.getId());
		// The event carries no message list; it only makes the message screens reload.
		EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, null));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		reportStatus(true, true);
		// Clears only the notifications matched by this serving's id.
		EventBus.getDefault().post(new ClearNotificationEvent(NotificationType.SERVING, serving.getId()));
	}

	@Override
	protected void onPause()
	{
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
	public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event)
	{
		// Every serving event reloads this list, whichever serving it was for, because the event's
		// fields are not read.
		loadMessages();
	}

	private void loadMessages()
	{
		messages.clear();
		messages.addAll(ServingMessageDao.getInstance().getServingMessageList(serving.getId(), -1));
		adapter.notifyDataSetChanged();
	}

	private void reportStatus(boolean isOpen, boolean isInForeground)
	{
		// The status carries the serving id, the same id used to clear notifications and reset the
		// unread count.
		IMRelatedActivityStatusManager.getInstance().update(
				new IMRelatedActivityStatus(IMRelatedActivity.SERVING, isOpen, isInForeground, serving.getId()));
	}
}
