/*
 * Sends notification work for seven message kinds to one processor each, and throttles the phone's
 * vibration and notification sound. showNotification and clearNotification pick the processor that
 * matches the NotificationType. All seven processors share the one system NotificationManager
 * fetched when the singleton is built. vibrate and playNotificationVoice compare the current time
 * with their own last-run stamps and do nothing inside their cool-down windows. The stamps can
 * also be read or overwritten through the getters and setters.
 */
package com.talnetec.zytec.im.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.talnetec.zytec.App;
import com.talnetec.zytec.im.processor.MessageNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.ClassroomNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.MeetingNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.OneStepRelationNotificantionProcessor;
import com.talnetec.zytec.im.processor.notification.PersonalLetterNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.ServingNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.SystemMessageNotificationProcessor;
import com.talnetec.zytec.im.processor.notification.TCourseNotificationProcessor;

import java.io.IOException;

public class MessageNotificationManager {
	public enum NotificationType {
		T_COURSE, PL, SERVING, MEETING, CLASSROOM, SYSTEM ,ONE_STEP_RELATION
	}

	/**
	 * Built lazily by getInstance. This class has no reset.
	 */
	private static MessageNotificationManager instance;
	private NotificationManager notificationManager;
	private MessageNotificationProcessor tcourseNotificationProcessor;
	private MessageNotificationProcessor personalLetterNotificationProcessor;
	private MessageNotificationProcessor servingNotificationProcessor;
	private MessageNotificationProcessor meetingNotificationProcessor;
	private MessageNotificationProcessor classroomNotificationProcessor;
	private MessageNotificationProcessor systemMessageNotificationProcessor;
	private MessageNotificationProcessor oneStepRelationNotificationProcessor;

	/**
	 * Times in epoch milliseconds of the last vibration and the last sound that started. Both
	 * start at 0, so the first call of each runs.
	 */
	private long lastVibrateTime;
	private long lastShowSoundNotificationTime;
	protected MediaPlayer mediaPlayer; // 播放提示音的

	private MessageNotificationManager() {
		notificationManager = (NotificationManager) App.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		tcourseNotificationProcessor = new TCourseNotificationProcessor(
				notificationManager);
		personalLetterNotificationProcessor = new PersonalLetterNotificationProcessor(
				notificationManager);
		servingNotificationProcessor = new ServingNotificationProcessor(
				notificationManager);
		meetingNotificationProcessor = new MeetingNotificationProcessor(
				notificationManager);
		classroomNotificationProcessor = new ClassroomNotificationProcessor(
				notificationManager);
		systemMessageNotificationProcessor = new SystemMessageNotificationProcessor(
				notificationManager);
		oneStepRelationNotificationProcessor = new OneStepRelationNotificantionProcessor(
				notificationManager);
	}

	public static MessageNotificationManager getInstance() {
		if (instance == null) {
			instance = new MessageNotificationManager();
		}

		return instance;
	}

	/**
	 * 震动
	 */
	public synchronized void vibrate() {
		// Allows at most one vibration per 3000 ms. After a vibration at t=10000, a call at
		// t=12500 returns early, and a call at t=13000 vibrates again because 3000 is not less
		// than 3000.
		if (System.currentTimeMillis() - lastVibrateTime < 3000) {
			return;
		}

		Vibrator vibrator = (Vibrator) App.getAppContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibrates once for 200 ms. The stamp below is set only after this call.
		vibrator.vibrate(200);

		lastVibrateTime = System.currentTimeMillis();
	}

	/**
	 * 播放通知音
	 */
	public synchronized void playNotificationVoice() {
		// Plays the sound at most once per 10000 ms. With a sound at t=0, calls at t=9999 are
		// skipped and a call at t=10000 plays.
		if (System.currentTimeMillis() - lastShowSoundNotificationTime < 10000) {
			return;
		}

		try {
			// The player is kept once prepared, then reused for every later sound; one that fails
			// to prepare is dropped, so the next call tries again.
			if (mediaPlayer == null) {
				// 系统默认通知提示音
				MediaPlayer player = new MediaPlayer();

				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				player.setDataSource(App.getAppContext(), uri);
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.prepare();
				mediaPlayer = player;
			}
			// The stamp is set only after start returns. If any of the four caught exceptions is
			// thrown, the method returns quietly with the old stamp, so the next call is not
			// throttled.
			mediaPlayer.start();
			lastShowSoundNotificationTime = System.currentTimeMillis();
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
	}

	public long getLastShowSoundNotificationTime() {
		return lastShowSoundNotificationTime;
	}

	/**
	 * Overwrites the throttle stamp directly. Setting it to 0 makes the next playNotificationVoice
	 * call play, and a time in the future holds sound back for longer.
	 */
	public void setLastShowSoundNotificationTime(
			long lastShowSoundNotificationTime) {
		this.lastShowSoundNotificationTime = lastShowSoundNotificationTime;
	}

	public long getLastVibrateTime() {
		return lastVibrateTime;
	}

	public void setLastVibrateTime(long lastVibrateTime) {
		this.lastVibrateTime = lastVibrateTime;
	}

	/**
	 * Passes the message object and both flags through unchanged to the processor for the type.
	 * What is shown, and whether the flags are honoured, is decided by that processor.
	 */
	public void showNotification(Context context, NotificationType type,
			Object messageObj, boolean notificationEnable, boolean soundEnable) {
		switch (type) {
		case T_COURSE:
			tcourseNotificationProcessor.showNotification(context, messageObj,
					notificationEnable, soundEnable);
			break;
		case CLASSROOM:
			classroomNotificationProcessor.showNotification(context,
					messageObj, notificationEnable, soundEnable);
			break;
		case MEETING:
			meetingNotificationProcessor.showNotification(context, messageObj,
					notificationEnable, soundEnable);
			break;
		case PL:
			personalLetterNotificationProcessor.showNotification(context,
					messageObj, notificationEnable, soundEnable);
			break;
		case SERVING:
			servingNotificationProcessor.showNotification(context, messageObj,
					notificationEnable, soundEnable);
			break;
		case SYSTEM:
			systemMessageNotificationProcessor.showNotification(context,
					messageObj, notificationEnable, soundEnable);
			break;
		case ONE_STEP_RELATION:
			oneStepRelationNotificationProcessor.showNotification(context,
					messageObj, notificationEnable, soundEnable);
			break;
		}
	}

	/**
	 * Removes the notification with this id through the processor that matches the type. Each
	 * NotificationType has its own case.
	 */
	public void clearNotification(NotificationType type, int id) {
		switch (type) {
		case T_COURSE:
			tcourseNotificationProcessor.clearNotificaton(id);
			break;
		case CLASSROOM:
			classroomNotificationProcessor.clearNotificaton(id);
			break;
		case MEETING:
			meetingNotificationProcessor.clearNotificaton(id);
			break;
		case PL:
			personalLetterNotificationProcessor.clearNotificaton(id);
			break;
		case SERVING:
			servingNotificationProcessor.clearNotificaton(id);
			break;
		case SYSTEM:
			systemMessageNotificationProcessor.clearNotificaton(id);
			break;
		case ONE_STEP_RELATION:
			oneStepRelationNotificationProcessor.clearNotificaton(id);
			break;
		}
	}
}
