package com.syvito.android_jni.mx;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sensors the content asked for (ExCommand_*Sensor). Their events go to the engine's
 * mxeEx*Change methods. Without a SensorManager nothing can be registered.
 */
public class MatrixEngineSensor implements SensorEventListener {

	private SensorManager manager;
	private MatrixEngineJniLib jnilib;
	/** Registered sensor type -> rate, kept over onPause for onResume */
	private Map<Integer, Integer> rates = new HashMap<Integer, Integer>();

	public MatrixEngineSensor(SensorManager manager, MatrixEngineJniLib jnilib) {
		this.manager = manager;
		this.jnilib = jnilib;
	}

	/**
	 * @param type Sensor.TYPE_*
	 * @param rate SensorManager.SENSOR_DELAY_*
	 * @return false when there is no manager or no such sensor
	 */
	public synchronized boolean regist(int type, int rate) {
		if (manager == null) {
			return false;
		}
		Sensor sensor = manager.getDefaultSensor(type);
		if (sensor == null) {
			return false;
		}
		// A second regist of the same type changes its rate
		manager.unregisterListener(this, sensor);
		if (!manager.registerListener(this, sensor, rate)) {
			rates.remove(type);
			return false;
		}
		rates.put(type, rate);
		return true;
	}

	public synchronized void unregist(int type) {
		if (rates.remove(type) != null) {
			manager.unregisterListener(this, manager.getDefaultSensor(type));
		}
	}

	/**
	 * Stops every sensor but keeps them for onResume.
	 */
	public synchronized void onPause() {
		if (manager != null) {
			manager.unregisterListener(this);
		}
	}

	public synchronized void onResume() {
		for (Map.Entry<Integer, Integer> e : rates.entrySet()) {
			manager.registerListener(this, manager.getDefaultSensor(e.getKey()), e.getValue());
		}
	}

	public synchronized void release() {
		onPause();
		rates.clear();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				jnilib.mxeExEventDeviceOrientationChange(event.accuracy, v[0], v[1], v[2]);
				break;
			case Sensor.TYPE_ACCELEROMETER:
				jnilib.mxeExEventAccelerometerChange(event.accuracy, v[0], v[1], v[2]);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				jnilib.mxeExEventMagneticFieldChange(event.accuracy, v[0], v[1], v[2]);
				break;
			case Sensor.TYPE_LIGHT:
				jnilib.mxeExEventLightChange(event.accuracy, v[0]);
				break;
			case Sensor.TYPE_PROXIMITY:
				jnilib.mxeExEventProximityChange(event.accuracy, v[0]);
				break;
			case Sensor.TYPE_TEMPERATURE:
				jnilib.mxeExEventTemperatureChange(event.accuracy, v[0]);
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
