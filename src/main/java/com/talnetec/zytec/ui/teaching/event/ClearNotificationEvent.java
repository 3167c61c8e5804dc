package com.talnetec.zytec.ui.teaching.event;

import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;

/**
 * Asks IMService to cancel the notification of the given type and id.
 */
public class ClearNotificationEvent {
	private NotificationType notificationType;
	/**
	 * Course chat notifications use id 0 for all courses.
	 */
	private int notificationId;

	public ClearNotificationEvent(NotificationType notificationType, int notificationId) {
		this.notificationType = notificationType;
		this.notificationId = notificationId;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public int getNotificationId() {
		return notificationId;
	}
}
