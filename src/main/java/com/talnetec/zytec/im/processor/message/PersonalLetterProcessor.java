/*
 * Queues one ProcessPushedPersonalLetterJob on the shared personal-letter job manager for each
 * pushed personal-letter payload it keeps, passing the notification and sound flags through
 * unchanged. A dissolved group is sent as a bare PersonalLetter that holds only the group id as
 * its list id. An ordinary message is parsed in full and may be dropped before it is queued. A
 * withdrawal carries just the message id and list id.
 */
package com.talnetec.zytec.im.processor.message;

import android.content.Context;

import com.talnetec.zytec.App;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.im.job.ProcessPushedPersonalLetterJob;
import com.talnetec.zytec.im.processor.MessageProcessor;
import com.talnetec.zytec.model.PersonalLetter;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLetterProcessor extends MessageProcessor {
	
	
	private static final String TYPE_MSG = "message";
	
	public static final String TYPE_MSG_GROUP_DISSOLVED = "message_group_dissolved";
	
	private static final String TYPE_WITHDRAW_MSG = "withdraw_message";
	
	
	public PersonalLetterProcessor(Context context) {
		super(context);
	}

	/**
	 * processPushedMessage branches only on these three strings, so a type added here without a
	 * matching branch there is accepted but does nothing.
	 */
	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_MSG);
		needProcessMessageTypeList.add(TYPE_WITHDRAW_MSG);
		needProcessMessageTypeList.add(TYPE_MSG_GROUP_DISSOLVED);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {

		if (type.equals(TYPE_MSG_GROUP_DISSOLVED)) {
			PersonalLetter pl = new PersonalLetter();
			// getInt throws JSONException out of this method when group_id is missing, and nothing
			// is queued.
			pl.setListId(data.getInt("group_id"));
			JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager()
										   .addJob(new ProcessPushedPersonalLetterJob(pl, 
										   											  type, 
										   											  notificationEnable, 
										   											  soundEnable));

		} else if (type.equals(TYPE_MSG)) {
			PersonalLetter pl = new PersonalLetter(data, true);

			if (pl.getTerminal()==2) {//这是PC端发来的消息，不需要处理。
				return;
			}
			
			// All five tests must hold for a drop. An own type-1 message from terminal 3 with no
			// approval and no light-app card is dropped, while the same message from terminal 1,
			// or one that carries an approval, is queued.
			if(pl.getFromUid()==App.getCurrentUser().getId() && pl.getApproval()==null && pl.getLightAppCard()==null && pl.getTerminal()!=1
					           && pl.getType()==1) {
				//排除三种情况，1. 抄送后台的消息， 2. android自己重复发来的消息 , 3. 轻应用消息
				return;
			} 
			else {
				JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager()
											   .addJob(new ProcessPushedPersonalLetterJob(pl, 
																						  type,
																						  notificationEnable,
																						  soundEnable));
			}
		} else if (type.equals(TYPE_WITHDRAW_MSG)) {
			// Both ids are read as longs, and a missing key throws JSONException before any job is
			// built.
			JobManagerHolder.getInstance().getProcessPushedPersonalLetterJobManager()
										   .addJob(new ProcessPushedPersonalLetterJob(
												   	data.getLong("withdraw_messageId"),
												   	data.getLong("withdraw_listId"),
										   			type,
										   			notificationEnable,
										   			soundEnable));
		}
	}

}
