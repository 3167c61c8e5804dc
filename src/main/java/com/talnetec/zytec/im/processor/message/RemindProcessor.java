/*
 * Passes pushed "remind_message" items to EventBus under the SYSTEM notification kind, the same
 * kind SystemMessageProcessor uses. The type is registered when the base constructor calls
 * initNeedProcessMessageTypeList.
 */
package com.talnetec.zytec.im.processor.message;

import android.content.Context;

import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.im.processor.MessageProcessor;
import com.talnetec.zytec.ui.teaching.event.ShowPushedMessageNotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reminders; shown as system notifications, since there is no notification type of their own.
 */
public class RemindProcessor extends MessageProcessor {

	/**
	 * Static, so it is set before the base constructor reaches initNeedProcessMessageTypeList.
	 */
	public static final String TYPE_REMIND_MSG = "remind_message";

	public RemindProcessor(Context context) {
		super(context);
	}

	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_REMIND_MSG);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {
		// Data is forwarded as the JSONObject received, together with both flags, so nothing here
		// throws JSONException.
		EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.SYSTEM, data, notificationEnable, soundEnable));
	}

}
