package com.talnetec.zytec.im.processor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.ui.ExtraConfig;

import org.json.JSONObject;

/**
 * Notifies a pushed course message (its JSON data); a tap opens the message tab. Nothing is shown
 * while the user looks at the messages of that course.
 */
public class TCourseNotificationProcessor extends MessageNotificationProcessor {

	public TCourseNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable) {
		IMRelatedActivityStatus status = IMRelatedActivityStatusManager.getInstance().getTcourseStatus();
		// The courseId in the message is compared as text with the group id of the open course
		// screen. A message is suppressed only while that screen is in front.
		if (status.isOpen() && status.isInForeground() && status.getCurGroupId().equals(((JSONObject) messageObj).optString("courseId"))) {
			return;
		}
		// Always id 0 under this class's tag, so a newer course message replaces the previous one
		// whatever its course.
		notifyJsonMessage(context, messageObj, ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION, notificationEnable, soundEnable);
	}

}
