package com.talnetec.zytec.im.processor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talnetec.zytec.R;
import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.ui.MainActivity;

import org.json.JSONObject;

/**
 * Shows and clears the status-bar notifications of one message kind. Each subclass posts under
 * its own tag (its class name), so two kinds may use the same notification id.
 */
public abstract class MessageNotificationProcessor {

	/**
	 * One channel shared by every message kind, so the user's channel settings apply to all of
	 * them.
	 */
	private static final String CHANNEL_ID = "im_message";

	protected NotificationManager notificationManager;

	public MessageNotificationProcessor(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public abstract void showNotification(Context context, Object messageObj, boolean notificationEnable, boolean soundEnable);

	public void clearNotificaton(int id) {
		// Uses the same tag that notify() posts under, so only this kind's notification with that
		// id is removed.
		notificationManager.cancel(getClass().getSimpleName(), id);
	}

	/**
	 * Shows a pushed JSON message under id 0, using its "title" and "content" when present.
	 */
	protected void notifyJsonMessage(Context context, Object messageObj, String action, boolean notificationEnable, boolean soundEnable) {
		// messageObj must be a JSONObject, or the cast throws. A missing title or content falls
		// back to the app's own strings.
		JSONObject data = (JSONObject) messageObj;
		notify(context, 0, data.optString("title", context.getString(R.string.app_name)),
				data.optString("content", context.getString(R.string.im_notification_message)),
				action, notificationEnable, soundEnable);
	}

	/**
	 * Nothing is shown when notificationEnable is false. A tap opens MainActivity with the given
	 * action; with soundEnable the shared, rate-limited sound and vibration follow.
	 */
	protected void notify(Context context, int id, String title, String text, String action, boolean notificationEnable, boolean soundEnable) {
		if (!notificationEnable) {
			return;
		}
		Intent intent = new Intent(context, MainActivity.class).setAction(action)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id is also the request code, so notifications with different ids keep
		// separate PendingIntents. UPDATE_CURRENT refreshes a matching one.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_IMMUTABLE exists from API 23, and newer targets require mutability to be
			// declared.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.im_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
			// The channel stays silent: sound and vibration follow soundEnable below.
			channel.setSound(null, null);
			// Creating a channel that already exists only updates its name, so this can run on
			// every call.
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
			   .setContentTitle(title)
			   .setContentText(text)
			   .setAutoCancel(true)
			   .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
		notificationManager.notify(getClass().getSimpleName(), id, builder.build());

		if (soundEnable) {
			MessageNotificationManager.getInstance().playNotificationVoice();
			MessageNotificationManager.getInstance().vibrate();
		}
	}
}
