/*
 * Passes meeting messages to notifyJsonMessage, which falls back to the app name and a generic
 * text when "title" or "content" is absent.
 */
package com.talnetec.zytec.im.processor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.ui.ExtraConfig;

/**
 * Notifies a pushed meeting message (its JSON data); a tap opens the message tab.
 */
public class MeetingNotificationProcessor extends MessageNotificationProcessor {

	public MeetingNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable) {
		// Id 0 is fixed, so a newer meeting notification replaces an older one still shown.
		notifyJsonMessage(context, messageObj, ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION, notificationEnable, soundEnable);
	}

}
