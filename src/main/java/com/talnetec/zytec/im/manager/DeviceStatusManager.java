package com.talnetec.zytec.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnetec.zytec.ui.teaching.event.NetWorkChangeEvent;
import com.talnetec.zytec.ui.teaching.event.ScreenStatusChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the network and the screen and posts NetWorkChangeEvent when a network is connected and
 * ScreenStatusChangeEvent when the screen turns off or on. Lives from getInstance to stopManager.
 */
public class DeviceStatusManager {

	private static DeviceStatusManager instance;

	private Context context;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				EventBus.getDefault().post(new ScreenStatusChangeEvent(true));
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				EventBus.getDefault().post(new ScreenStatusChangeEvent(false));
			} else if (isNetworkConnected()) {
				EventBus.getDefault().post(new NetWorkChangeEvent());
			}
		}
	};

	private DeviceStatusManager(Context context) {
		this.context = context.getApplicationContext();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Screen broadcasts reach only receivers registered in code.
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// A device delivers its sticky connectivity broadcast right after registering; without one,
		// a network that is already up is announced here, so the first connect still happens.
		if (this.context.registerReceiver(receiver, filter) == null && isNetworkConnected()) {
			EventBus.getDefault().post(new NetWorkChangeEvent());
		}
	}

	public static DeviceStatusManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceStatusManager(context);
		}
		return instance;
	}

	/**
	 * Stops watching and drops the instance, so the next getInstance watches again.
	 */
	public void stopManager() {
		context.unregisterReceiver(receiver);
		instance = null;
	}

	private boolean isNetworkConnected() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
