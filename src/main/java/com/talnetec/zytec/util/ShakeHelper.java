package com.talnetec.zytec.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells when the phone is shaken, through the accelerometer. Readings arrive on the thread that
 * registered (the main thread); one shake is reported once.
 */
public class ShakeHelper implements SensorEventListener {

	/** acceleration (m/s²) on one axis that counts as a shake; gravity alone is 9.8 */
	private static final float SHAKE_THRESHOLD = 17f;

	/** shakes closer together than this (ms) are one shake */
	private static final long SHAKE_INTERVAL = 2000;

	private final SensorManager sensorManager;

	private OnShakeLinstener onShakeListener;

	private long lastShakeTime;

	public ShakeHelper(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeLinstener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	/** Starts listening; a phone without accelerometer never reports a shake. */
	public void register() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * While registered the sensor keeps delivering readings, so the owner has to call this when it
	 * stops showing.
	 */
	public void unregister() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Any single axis past 17 counts, and the vector length is not used. A phone at rest has
		// 9.8 on one axis and never triggers.
		if (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD
				|| Math.abs(z) > SHAKE_THRESHOLD) {
			long now = System.currentTimeMillis();
			// Wall-clock gap. Example: strong readings at 0, 1500 and 2100 ms report at 0 and at
			// 2100.
			if (now - lastShakeTime > SHAKE_INTERVAL) {
				// The time is stored even with no listener, so a shake before setOnShakeListener
				// still starts the 2 s gap.
				lastShakeTime = now;
				if (onShakeListener != null) {
					onShakeListener.onShake();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeLinstener {
		void onShake();
	}
}
