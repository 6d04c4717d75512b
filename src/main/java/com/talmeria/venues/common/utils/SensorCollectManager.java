/*
 * Forwards readings from the device's default accelerometer, magnetic field and light sensors to
 * Statistics.addSensorEvent through one shared listener. The single instance is built on the first
 * getInstance call from the application context. start registers the listener at the normal rate,
 * and stop unregisters it from all sensors.
 */
package com.talmeria.venues.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talmeria.venues.common.log.Statistics;

public class SensorCollectManager {
	private SensorManager sensorManager;
	private static SensorCollectManager instance;

	private Sensor accelerometerSensor;
	private Sensor magneticSensor;
	private Sensor lightSensor;

    final SensorEventListener myListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent sensorEvent) {
			// values 为各轴读数，type 为传感器类型
			Statistics.addSensorEvent (sensorEvent.values, sensorEvent.sensor.getType());
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized SensorCollectManager getInstance() {
		if (instance == null) {
			instance = new SensorCollectManager(AppUtil.getApplication());
		}

		return instance;
	}

	private SensorCollectManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		
		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); // 磁场
		// Each of these is null on a device that lacks that sensor.
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); // 光线
	}

	public void start() {
	    sensorManager.registerListener(myListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);   
	    sensorManager.registerListener(myListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);   
	    sensorManager.registerListener(myListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);  
	}

    public void stop() {
        // Unregistering without naming a sensor removes the listener from all three sensors at
        // once.
        sensorManager.unregisterListener(myListener);
	}
}
