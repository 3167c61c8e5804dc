/*
 * Turns pushed "one_step_relation" items into ONE_STEP_RELATION notification requests posted on
 * EventBus. The type is registered in initNeedProcessMessageTypeList during the base constructor,
 * and showing the notification is left to subscribers.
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
 * One-step-relation messages; each one is shown as a notification.
 */
public class OneStepRelationMessageProcessor extends MessageProcessor {

	/**
	 * Static, so initNeedProcessMessageTypeList can read it while the base constructor is still
	 * running.
	 */
	public static final String TYPE_ONE_STEP_RELATION_MSG = "one_step_relation";

	public OneStepRelationMessageProcessor(Context context) {
		super(context);
	}

	@Override
	protected void initNeedProcessMessageTypeList() {
		needProcessMessageTypeList.add(TYPE_ONE_STEP_RELATION_MSG);
	}

	@Override
	public void processPushedMessage(String type, JSONObject data, boolean notificationEnable, boolean soundEnable)
			throws JSONException {
		// Data and both flags go on unchanged, without being parsed.
		EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.ONE_STEP_RELATION, data, notificationEnable, soundEnable));
	}

}
