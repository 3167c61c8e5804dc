/*
 * An EventBus message holding a notification type, the processed message object and two switches,
 * notification and sound, each read back through getters.
 */
package com.talnetec.zytec.ui.teaching.event;

import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;

/**
 * Asks IMService to show a status-bar notification for a processed push.
 */
public class ShowPushedMessageNotificationEvent {
	private NotificationType type;
	/**
	 * Typed Object; CourseMessageListActivity turns it into text with toString and parses that as
	 * a course message's JSON.
	 */
	private Object msgObject;
	private boolean notificationEnable;
	private boolean soundEnable;

	public ShowPushedMessageNotificationEvent(NotificationType type, Object msgObject, boolean notificationEnable, boolean soundEnable) {
		this.type = type;
		this.msgObject = msgObject;
		this.notificationEnable = notificationEnable;
		this.soundEnable = soundEnable;
	}

	public NotificationType getType() {
		return type;
	}

	public Object getMsgObject() {
		return msgObject;
	}

	public boolean isNotificationEnable() {
		return notificationEnable;
	}

	public boolean isSoundEnable() {
		return soundEnable;
	}
}
