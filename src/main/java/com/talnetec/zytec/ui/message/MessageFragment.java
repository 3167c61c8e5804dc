/*
 * One list holds both kinds of MessageGroup. reload fills it with the stored letter groups first
 * and the servings after them, refreshes the adapter, and posts an UpdateOneMainTabViewEvent so
 * the tab label can take up getUnreadCount. Rows and clicks branch on the runtime type, Serving or
 * PLMessage. The fragment registers with EventBus in onActivityCreated and unregisters in
 * onDestroy, and an insert-or-update event of either kind triggers a full reload.
 */
package com.talnetec.zytec.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.local.data.ServingDao;
import com.talnetec.zytec.model.MessageGroup;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.PersonalLetter;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.ExtraConfig;
import com.talnetec.zytec.ui.listview.RowAdapter;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;
import com.talnetec.zytec.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.zytec.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.zytec.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.zytec.ui.message.serving.ServingMessageListActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MESSAGE tab: the stored personal-letter groups and servings with their unread counts and last
 * messages, read again whenever a pushed message has changed them.
 */
public class MessageFragment extends BaseMainTabFragment
{
	/**
	 * The adapter reads this list live, so reload clears and refills it in place and never
	 * replaces it.
	 */
	private final List<MessageGroup> groups = new ArrayList<>();
	private RowAdapter<MessageGroup> adapter;

	@Override
	protected int getContentViewID()
	{
		return R.layout.ui_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ListView lv = (ListView) findViewById(R.id.lv_ui_list);
		TextView tvEmpty = (TextView) findViewById(R.id.tv_ui_empty);
		tvEmpty.setText(R.string.ui_no_message);
		lv.setEmptyView(tvEmpty);

		adapter = new RowAdapter<MessageGroup>(getActivity(), groups)
		{
			@Override
			protected String getTitle(MessageGroup group)
			{
				// Each group is taken to be either a Serving or a PLMessage; anything that is not
				// a Serving is cast to PLMessage. With 2 new messages the title becomes the name
				// followed by "(2)".
				String name = group instanceof Serving ? ((Serving) group).getName() : getPlGroupName((PLMessage) group);
				return group.getNewMessageCount() > 0 ? name + "(" + group.getNewMessageCount() + ")" : name;
			}

			@Override
			protected String getExtra(MessageGroup group)
			{
				if (group instanceof Serving)
				{
					ServingMessage sm = ((Serving) group).getLastMessage();
					return sm == null ? "" : sm.getContent();
				}
				PersonalLetter pl = ((PLMessage) group).getLastMessage();
				// A group with no last message shows an empty extra, and a withdrawn letter shows
				// the withdrawn string instead of its content.
				return pl == null ? "" : pl.isWithdraw() ? getString(R.string.im_withdrawn) : pl.getContent();
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MessageGroup group = groups.get(position);
				// The two screens read the group under different extra keys: "pl_group" for
				// letters and SERVING_OBJ for servings.
				if (group instanceof PLMessage)
				{
					Intent intent = new Intent(getActivity(), PersonalLetterListActivity.class);
					intent.putExtra("pl_group", group);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), ServingMessageListActivity.class);
					intent.putExtra(ExtraConfig.IntentExtraKey.SERVING_OBJ, group);
					startActivity(intent);
				}
			}
		});

		EventBus.getDefault().register(this);
		// Runs after the adapter is set, because reload calls notifyDataSetChanged on it.
		reload();
	}

	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int getUnreadCount()
	{
		// Sums the new-message counts over both kinds. A letter group with 2 and a serving with 3
		// give 5, which MainTabManager shows on the MESSAGE tab.
		int count = 0;
		for (MessageGroup group : groups)
		{
			count += group.getNewMessageCount();
		}
		return count;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdatePlMsgGroupAndPlMsgEvent(InsertOrUpdatePlMsgGroupAndPlMsgEvent event)
	{
		reload();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdateServingAndServingMessageEvent(InsertOrUpdateServingAndServingMessageEvent event)
	{
		reload();
	}

	private void reload()
	{
		groups.clear();
		groups.addAll(PLMsgGroupDao.getInstance().getPlMsgGroups());
		groups.addAll(ServingDao.getInstance().getServings());
		adapter.notifyDataSetChanged();
		// Asks for the MESSAGE tab to be redrawn, and that redraw reads the fresh getUnreadCount.
		EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.MESSAGE));
	}

	/**
	 * A group without a name is called after its members.
	 */
	public static String getPlGroupName(PLMessage plMsg)
	{
		// A null or empty name falls back to the members' names joined with "、" in list order, so
		// members A and B give "A、B". A null member list gives an empty string.
		if (plMsg.getName() != null && plMsg.getName().length() > 0)
		{
			return plMsg.getName();
		}
		StringBuilder names = new StringBuilder();
		if (plMsg.getMemberList() != null)
		{
			for (User member : plMsg.getMemberList())
			{
				if (names.length() > 0)
				{
					names.append("、");
				}
				names.append(member.getUserName());
			}
		}
		return names.toString();
	}
}
