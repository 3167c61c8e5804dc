package com.talnetec.zytec.im.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talnetec.zytec.ui.teaching.event.HandlePushedMessageEvent;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

/**
 * One MQTT connection that receives pushed messages on a fixed set of topics and posts each of
 * them as a HandlePushedMessageEvent. start() only prepares the client; a connection is made on
 * tryConnect, after which Paho keeps reconnecting by itself.
 */
public class MqttManager {

	/**
	 * Paho takes the QoS as a plain int, so getValue() is the form addTopic expects; only QoS 1 is
	 * named here.
	 */
	public enum Qos {
		AT_LEAST_ONCE(1);

		private final int value;

		Qos(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Context context;
	private final String logTag;
	private final String brokerUrl;
	private final String clientId;
	/** topic -> qos, in the order the topics were added */
	private final Map<String, Integer> topics;

	// Used from the main thread (start, tryConnect, stop) and Paho's callback thread, which is
	// never made to wait on the main thread: stop() waits for the callback thread to end.
	private MqttAsyncClient client;
	private volatile boolean stopped;
	private volatile boolean connecting;

	private MqttManager(Builder builder) {
		context = builder.context;
		logTag = builder.logTag;
		brokerUrl = builder.brokerUrl;
		clientId = builder.clientId;
		// Copied so that topics added to the builder after create() do not reach this manager; the
		// copy keeps their order.
		topics = new LinkedHashMap<String, Integer>(builder.topics);
	}

	/**
	 * Builds the client without connecting. A broker URL Paho cannot use leaves the manager inert.
	 */
	public void start() {
		try {
			// The session is kept in memory: Android's working directory is not writable.
			client = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
		} catch (IllegalArgumentException | MqttException e) {
			log("cannot create client for " + brokerUrl + ": " + e);
			return;
		}
		// Set before any connect is possible, so connectComplete also runs for the first
		// connection and subscribes then.
		client.setCallback(new PushCallback());
		log("started, client id " + clientId);
	}

	/**
	 * Starts an asynchronous connect unless the manager is not started, stopped, connected or
	 * already connecting, or the device has no network.
	 */
	public void tryConnect(String reason) {
		// A client that failed to build stays null, which makes every later call a no-op.
		if (client == null || stopped || connecting || client.isConnected()) {
			return;
		}
		// getActiveNetworkInfo returns null when there is no default network, hence both checks.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			log(reason + ": no network");
			return;
		}
		log(reason);
		MqttConnectOptions options = new MqttConnectOptions();
		// After a loss Paho reconnects on its own, and connectComplete subscribes again each time.
		options.setAutomaticReconnect(true);
		// A stable client id with QoS 1 lets the broker keep what arrives while the app is offline.
		options.setCleanSession(false);
		// Set before connect() so that a second tryConnect during the attempt returns early. Every
		// outcome below clears it: success, failure or a synchronous throw.
		connecting = true;
		try {
			client.connect(options, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					connecting = false;
					log("connected to " + brokerUrl);
					// stop() cannot end a connect in flight, so a connect that finishes after it
					// is ended here.
					if (stopped) {
						release();
					}
				}

				@Override
				public void onFailure(IMqttToken token, Throwable e) {
					connecting = false;
					log("connect failed: " + e);
				}
			});
		} catch (MqttException e) {
			// connect() threw before starting, so no listener will run to clear the flag.
			connecting = false;
			log("connect refused: " + e);
		}
	}

	/**
	 * Disconnects without waiting long and releases the client; the manager cannot be used again.
	 */
	public void stop() {
		// Set first so that a connect finishing on Paho's thread sees it and releases the client
		// itself.
		stopped = true;
		if (client != null) {
			release();
		}
	}

	private void release() {
		try {
			// Quiesce time 0 ms, and at most 1000 ms waiting for the broker. close() is still
			// tried when this throws.
			client.disconnectForcibly(0, 1000);
			log("disconnected");
		} catch (MqttException e) {
			log("disconnect: " + e);
		}
		try {
			client.close();
			log("closed");
		} catch (MqttException e) {
			log("close: " + e);
		}
	}

	private void log(String msg) {
		System.out.println(logTag + " : " + msg);
	}

	private class PushCallback implements MqttCallbackExtended {

		/**
		 * Called after the first connect and after every automatic reconnect.
		 */
		@Override
		public void connectComplete(boolean reconnect, String serverURI) {
			// Built fresh on each connect so that topicArray[i] and qosArray[i] belong to the same
			// topic, in insertion order.
			String[] topicArray = topics.keySet().toArray(new String[topics.size()]);
			int[] qosArray = new int[topicArray.length];
			for (int i = 0; i < topicArray.length; i++) {
				qosArray[i] = topics.get(topicArray[i]);
			}
			try {
				client.subscribe(topicArray, qosArray);
				log("subscribing " + topics.keySet());
			} catch (MqttException e) {
				log("subscribe: " + e);
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			log("connection lost: " + cause);
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			log("message on " + topic);
			// Malformed UTF-8 bytes become replacement characters rather than failing. The event
			// is posted on Paho's callback thread.
			EventBus.getDefault().post(new HandlePushedMessageEvent(new String(message.getPayload(), StandardCharsets.UTF_8)));
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			// Nothing is published, so nothing is ever delivered.
		}
	}

	public static class Builder {
		private final Context context;
		private String logTag;
		private String brokerUrl;
		private String clientId;
		private final Map<String, Integer> topics = new LinkedHashMap<String, Integer>();

		public Builder(Context context) {
			// The application context is kept so that the manager never holds an Activity.
			this.context = context.getApplicationContext();
		}

		public Builder setLogTag(String logTag) {
			this.logTag = logTag;
			return this;
		}

		public Builder setBrokerUrl(String brokerUrl) {
			this.brokerUrl = brokerUrl;
			return this;
		}

		public Builder setClientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		/**
		 * Adding a topic again replaces its qos but keeps its first position.
		 */
		public Builder addTopic(String topic, int qos) {
			topics.put(topic, qos);
			return this;
		}

		public MqttManager create() {
			return new MqttManager(this);
		}
	}
}
