package com.talnetec.zytec.im.processor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.talnetec.zytec.R;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.ui.ExtraConfig;

import java.util.List;

/**
 * Notifies the pushed messages of a serving, one notification per serving (id = serving id of the
 * last message). Nothing is shown for an empty push or while the user looks at that serving.
 */
public class ServingNotificationProcessor extends MessageNotificationProcessor {

	public ServingNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable) {
		// messageObj must be a List of ServingMessage; the element type is not checked here.
		List<ServingMessage> smList = (List<ServingMessage>) messageObj;
		if (smList == null || smList.isEmpty()) {
			return;
		}
		// Only the last message's serving id is used, so a push that mixes servings is notified
		// under that one serving.
		int servingId = smList.get(smList.size() - 1).getServingId();
		IMRelatedActivityStatus status = IMRelatedActivityStatusManager.getInstance().getServingStatus();
		// Suppressed only when that serving's screen is both open and in front. Ids are compared
		// as text.
		if (status.isOpen() && status.isInForeground() && status.getCurGroupId().equals(String.valueOf(servingId))) {
			return;
		}
		// The count is formatted into the text, e.g. a push of 3 messages puts 3 in the string.
		// The same serving id replaces that serving's earlier notification.
		notify(context, servingId, context.getString(R.string.app_name),
				context.getString(R.string.im_notification_serving, smList.size()),
				ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION, notificationEnable, soundEnable);
	}

}
