/*
 * Forwards pushed "tcourse_message" items to EventBus as T_COURSE notification requests. The type
 * enters the list through initNeedProcessMessageTypeList during the base constructor, and
 * subscribers decide what is displayed.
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
 * Course messages pushed on the teaching topic; each one is shown as a notification.
 */
public class TCourseMessageProcessor extends MessageProcessor {

	/**
	 * Static, hence already readable when the base constructor calls
	 * initNeedProcessMessageTypeList.
	 */
	public static final String TYPE_TCOURSE_MSG = "tcourse_message";

	public TCourseMessageProcessor(Context context) {
		super(context);
	}

	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_TCOURSE_MSG);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {
		// Data is passed on unparsed with both flags; the course id inside it is not looked at
		// here.
		EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.T_COURSE, data, notificationEnable, soundEnable));
	}

}
