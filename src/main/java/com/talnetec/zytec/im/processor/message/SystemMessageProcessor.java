/*
 * Sends pushed "system_message" items over EventBus as SYSTEM notification requests, the kind
 * reminders also map to. initNeedProcessMessageTypeList, called by the base constructor, registers
 * the type.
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
 * System messages; each one is shown as a system notification.
 */
public class SystemMessageProcessor extends MessageProcessor {

	/**
	 * Being static, it exists before the base constructor calls initNeedProcessMessageTypeList.
	 */
	public static final String TYPE_SYSTEM_MSG = "system_message";

	public SystemMessageProcessor(Context context) {
		super(context);
	}

	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_SYSTEM_MSG);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {
		// The JSONObject goes on as received, with both flags, so nothing here throws
		// JSONException.
		EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.SYSTEM, data, notificationEnable, soundEnable));
	}

}
