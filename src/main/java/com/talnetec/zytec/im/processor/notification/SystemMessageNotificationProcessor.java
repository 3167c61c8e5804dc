package com.talnetec.zytec.im.processor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.ui.ExtraConfig;

/**
 * Notifies a pushed system message or reminder (its JSON data); a tap opens the profile tab.
 */
public class SystemMessageNotificationProcessor extends MessageNotificationProcessor {

	public SystemMessageNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable) {
		// Uses the system action rather than the message action, so a tap opens a different place
		// than the other kinds do.
		notifyJsonMessage(context, messageObj, ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION, notificationEnable, soundEnable);
	}

}
