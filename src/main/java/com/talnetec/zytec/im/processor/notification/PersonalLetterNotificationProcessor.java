/*
 * Posts personal-letter notifications keyed by group. The activity-status check comes first, then
 * the base notify runs with the letter's list id as the id, so letters of one group replace each
 * other.
 */
package com.talnetec.zytec.im.processor.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.talnetec.zytec.R;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.model.PersonalLetter;
import com.talnetec.zytec.ui.ExtraConfig;

/**
 * Notifies a new personal letter, one notification per letter group (id = list id). Nothing is
 * shown while the user looks at that group.
 */
public class PersonalLetterNotificationProcessor extends MessageNotificationProcessor {

	public PersonalLetterNotificationProcessor(NotificationManager notificationManager) {
		super(notificationManager);
	}

	@Override
	public void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable) {
		PersonalLetter pl = (PersonalLetter) messageObj;
		IMRelatedActivityStatus status = IMRelatedActivityStatusManager.getInstance().getPersonalLetterStatus();
		// Suppressed only when all three conditions hold. For example, list id 42 returns here
		// while the open, foregrounded screen shows group "42", but the same screen in the
		// background still notifies.
		if (status.isOpen() && status.isInForeground() && status.getCurGroupId().equals(String.valueOf(pl.getListId()))) {
			return;
		}
		// The list id is also notify's PendingIntent request code, giving each group its own tap
		// intent.
		notify(context, pl.getListId(), context.getString(R.string.app_name), context.getString(R.string.im_notification_pl),
				ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION, notificationEnable, soundEnable);
	}

}
