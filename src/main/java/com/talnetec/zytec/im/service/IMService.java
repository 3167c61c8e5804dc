/*
 * Android service that keeps MQTT connections open for the logged-in user and handles pushed IM
 * traffic through EventBus callbacks on the main thread. onCreate registers with EventBus, builds
 * the helper managers and starts one MQTT connection subscribed to the user's topic and a shared
 * Android topic. When no user is present it stops itself instead. Each HandlePushedMessageEvent is
 * parsed into a type, a data object and two flags, which go to MessageProcessorManager. Network
 * changes and screen-on retry every connection, a teaching event adds one more connection, and
 * onDestroy unregisters and stops them all.
 */
package com.talnetec.zytec.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zytec.android.utils.Installation;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.zytec.im.manager.DeviceStatusManager;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.im.manager.MessageProcessorManager;
import com.talnetec.zytec.im.manager.MqttManager;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.zytec.ui.teaching.event.HandlePushedMessageEvent;
import com.talnetec.zytec.ui.teaching.event.NetWorkChangeEvent;
import com.talnetec.zytec.ui.teaching.event.ScreenStatusChangeEvent;
import com.talnetec.zytec.ui.teaching.event.ShowPushedMessageNotificationEvent;
import com.talnetec.zytec.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service {
	
	private static final String TAG = "IMService";
	
	/**
	 * Holds every started MqttManager, so the retry handlers and onDestroy reach the teaching
	 * connection as well as the main one.
	 */
	private List<MqttManager> mqttManagerList;
	
	private MessageProcessorManager messageProcessorManager;
	
	private IMRelatedActivityStatusManager activityStatusManager;
	
	private MessageNotificationManager messageNotificationManager;
	
	private DeviceStatusManager deviceStatusManager;
	

	/**
	 * Expects a JSON object with a string type, an object data and optional integer
	 * notification_enabled and sound_enabled. Payloads that arrive after logout are dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePushedMessageEvent(HandlePushedMessageEvent event) {
		if (!AppLocalCache.isLogin()) {
			printLog("用户已经退出登录了，不再处理推送消息");
			return;
		}
		
		try {
			JSONObject root = new JSONObject(event.getMessage());
			String type = root.getString("type");
			JSONObject data = root.getJSONObject("data");
			
			// Notifications default to on, and any positive value keeps them on.
			boolean isPushNotificationEnabled = true;
			if (root.has("notification_enabled")) {
				isPushNotificationEnabled = root.getInt("notification_enabled") > 0;
			}
			// The payload can only turn sound off, never on. With the global setting off,
			// sound_enabled 1 still gives false. With it on, sound_enabled 0 gives false.
			boolean isPushSoundEnabled = AppLocalCache.getGlobalMessageIfNotifySound();
			if (isPushSoundEnabled && root.has("sound_enabled")) {
				isPushSoundEnabled = root.getInt("sound_enabled") > 0;
			}
			
			messageProcessorManager.processMessage(type, 
												   data, 
												   isPushNotificationEnabled,
												   isPushSoundEnabled);
		} catch (JSONException e) {
			// Malformed JSON, or a missing type or data, is logged with the raw message and
			// dropped. A JSONException thrown during processing lands here too.
			printLog("JSON异常!! " + event.getMessage());
		}
	}
	
	
	@Override
	public void onCreate() {
		printLog("onCreate");
		// Registration and the empty list are set up before the logged-out early return, so
		// onDestroy can still unregister and loop over an empty list rather than a null one.
		EventBus.getDefault().register(this);
		activityStatusManager = IMRelatedActivityStatusManager.getInstance();
		
		messageNotificationManager = MessageNotificationManager.getInstance();

		messageProcessorManager = new MessageProcessorManager(this);
		
		mqttManagerList = new ArrayList<MqttManager>();
		
		//如果未登录，则退出
		if (App.getCurrentUser()==null) {
			stopSelf();
			return;
		}
		
		MqttManager manager = new MqttManager.Builder(this).setLogTag(TAG)
														   .setBrokerUrl(AppConfig.IM_URL)
														   .setClientId( App.getCurrentUser().getCode() + Installation.id(App.getAppContext()))
														   .addTopic("talnetec/uid_" + App.getCurrentUser().getId(), MqttManager.Qos.AT_LEAST_ONCE.getValue())
														   .addTopic("talnetec.android", MqttManager.Qos.AT_LEAST_ONCE.getValue())
														   .create();
		manager.start();
		mqttManagerList.add(manager);
		// deviceStatusManager is set only after login succeeds, so onDestroy after the early
		// return finds it null and has nothing to stop.
		deviceStatusManager = DeviceStatusManager.getInstance(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStartManageTeachingMqttEvent(OnStartManageTeachingMqttEvent event) {
		// Each event starts one more connection and appends it. It then tries to connect at once
		// and is retried and stopped along with the others. Its client id uses the user id rather
		// than the code.
		MqttManager manager = new MqttManager.Builder(this).setLogTag("Teaching_IM")
														   .setBrokerUrl(AppConfig.TEACHING_IM_URL)
														   .setClientId( App.getCurrentUser().getId() + Installation.id(this) )
													       .addTopic("immu/mooc/code/" + App.getCurrentUser().getCode(), MqttManager.Qos.AT_LEAST_ONCE.getValue())
													       .create();
		manager.start();
		mqttManagerList.add(manager);
		manager.tryConnect("---TRYCONNECT FOR START_MANAGE_TEACHING_MQTT");
	}
	
	

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNetWorkChangeEvent(NetWorkChangeEvent event) {
		// Every managed connection is retried, not only the one whose traffic was affected.
		for (MqttManager manager : mqttManagerList) {
			manager.tryConnect("---TRYCONNECT FOR DEVICE CONNECTIVITY ACTIVE");
		}
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onScreenStatusChangeEvent(ScreenStatusChangeEvent event) {
		// Screen-off events are ignored, and only screen-on triggers a retry.
		if (!event.isScreenOff()) {
			//亮屏通知检查一次
			for (MqttManager manager : mqttManagerList) {
				manager.tryConnect("---TRYCONNECT FOR SCREEN ON");
			}
		}
	}

	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void clearNotificationEvent(ClearNotificationEvent event) {
		messageNotificationManager.clearNotification(event.getNotificationType(), 
													 event.getNotificationId());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateIMRelatedActivityStatus(UpdateIMRelatedActivityStatusEvent event) {
		activityStatusManager.update(event.getStatus());
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showPushedMessageNotificationEvent(ShowPushedMessageNotificationEvent event) {
		
		
		
		messageNotificationManager.showNotification(this, 
													event.getType(), 
													event.getMsgObject(), 
													event.isNotificationEnable(), 
													event.isSoundEnable());
	}
	
	
	
	@Override
	public void onDestroy() {
		printLog("onDestroy");
		// The null check covers the case where onCreate returned early before deviceStatusManager
		// was set.
		if (deviceStatusManager != null) {
			deviceStatusManager.stopManager();
		}
		EventBus.getDefault().unregister(this);
		// Stops the main connection and every teaching connection added by events.
		for (MqttManager manager : mqttManagerList) {
			manager.stop();
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	

	/**
	 * Returning null means clients cannot bind, so the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	
	
	/**
	 * Writes to standard output rather than the Android log, prefixed with the tag.
	 */
	public static void printLog(String msg){
		System.out.println(TAG + " : " + msg);
	}

}
