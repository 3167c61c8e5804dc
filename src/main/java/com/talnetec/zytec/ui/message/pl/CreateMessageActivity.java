/*
 * Both modes end in send. It trims the text and stops if the text is empty. Otherwise a background
 * task sends it, stores the returned group's last letter and then the group, and posts the insert
 * event so open message screens reload. On success it opens the conversation with the returned
 * group and finishes.
 */
package com.talnetec.zytec.ui.message.pl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.PersonalLetterBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.local.data.PLMsgDao;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.contacts.UserSearchPanel;
import com.talnetec.zytec.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Compose box for a personal letter: to the user in "user", sent with the header button, or, when
 * shared from a web page, with the text in "key_string" filled in and sent to the user picked by a
 * search. The sent letter is stored as a pushed one and its conversation opened.
 */
public class CreateMessageActivity extends BaseHeaderActivity
{
	private User receiver;
	private EditText edtText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_message);

		// A null receiver selects share mode: the search panel stays visible, a pick sends at
		// once, and no send text is set on the header's right.
		receiver = (User) getIntent().getSerializableExtra("user");
		View search = findViewById(R.id.ll_user_search);
		if (receiver == null)
		{
			setHeaderCenterTextRes(R.string.web_action_share_to_friends);
			new UserSearchPanel(this, search)
			{
				@Override
				protected void onPickUser(User user)
				{
					send(user);
				}
			};
		}
		else
		{
			setHeaderCenterTextStr(getString(R.string.ui_letter_to, receiver.getUserName()));
			setHeaderRightTextRes(R.string.teaching_send);
			search.setVisibility(View.GONE);
		}
		edtText = (EditText) findViewById(R.id.edt_text_setting);
		// The box is filled in both modes; without "key_string" it starts empty.
		edtText.setText(getIntent().getStringExtra("key_string"));
	}

	@Override
	protected void onClickHeaderRight()
	{
		send(receiver);
	}

	private void send(final User to)
	{
		final String content = edtText.getText().toString().trim();
		if (StringUtil.isEmpty(content))
		{
			App.Logger.t(this, R.string.ui_letter_empty);
			return;
		}
		new BizDataAsyncTask<PLMessage>(getSimpleLoadingView())
		{
			@Override
			protected PLMessage doExecute() throws ZYException, BizFailure
			{
				PLMessage group = PersonalLetterBiz.send(to.getId(), content);
				// The letter and its group are stored before the event is posted, so subscribers
				// that reload from the DAOs see the new letter.
				PLMsgDao.getInstance().insertOrUpdatePersonlLetter(group.getLastMessage());
				PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(group);
				EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(group, group.getLastMessage()));
				return group;
			}

			@Override
			protected void onExecuteSucceeded(PLMessage group)
			{
				// Passes the server's group under "pl_group", the key PersonalLetterListActivity
				// reads.
				startActivity(new Intent(CreateMessageActivity.this, PersonalLetterListActivity.class).putExtra("pl_group", group));
				finish();
			}
		}.execute();
	}
}
