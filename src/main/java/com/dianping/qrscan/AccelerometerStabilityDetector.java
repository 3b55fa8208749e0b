/*
 * Judges whether the device is held still from accelerometer readings. Each axis is low-pass
 * filtered into a gravity estimate, and that estimate is subtracted from the raw reading to leave
 * linear acceleration. The magnitude of that vector drives a stable flag with hysteresis. start
 * lazily fetches the sensor manager and default accelerometer and then registers, so stop must
 * come after start. The event callback and getAccelMagnitude are synchronized, so a reader never
 * sees a half-updated vector.
 */
package com.dianping.qrscan;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class AccelerometerStabilityDetector implements SensorEventListener {

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean inited = false;
    // low-pass filtered acceleration (gravity estimate)
    private float[] smoothedAccel = new float[3];
    // acceleration with the gravity estimate removed
    private float[] linearAccel = new float[3];
    // becomes true below 0.18 and false again above 0.25
    private boolean isStable = false;

    public AccelerometerStabilityDetector(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Registering twice with the same listener and sensor is passed straight to SensorManager,
     * with no guard here.
     */
    public void start() {
        ensureInit();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    private synchronized void ensureInit() {
        if (!inited) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            inited = true;
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each step keeps 60% of the old estimate and adds 40% of the sample. From zero, a
            // steady z of 9.8 gives an estimate of 3.92 and linear 5.88, then 6.272 and 3.528.
            // Early readings therefore look like movement until the filter settles.
            smoothedAccel[0] = smoothedAccel[0] * 0.6f + event.values[0] * 0.39999998f;
            smoothedAccel[1] = smoothedAccel[1] * 0.6f + event.values[1] * 0.39999998f;
            smoothedAccel[2] = 0.6f * smoothedAccel[2] + 0.39999998f * event.values[2];
            // high-pass filter to remove gravity
            linearAccel[0] = event.values[0] - smoothedAccel[0];
            linearAccel[1] = event.values[1] - smoothedAccel[1];
            linearAccel[2] = event.values[2] - smoothedAccel[2];
            float mag = getAccelMagnitude();
            // A magnitude between the two thresholds keeps the current state, so readings near one
            // limit do not flip the flag each event.
            if(isStable && mag > 0.25f){
                Log.d("AccelerometerSensor", "isStable: true -> false");
                isStable = false;
            }else if(!isStable && mag < 0.18f) {
                Log.d("AccelerometerSensor", "isStable: false -> true");
                isStable = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns the Euclidean length of the gravity-free vector; it is zero before the first event.
     */
    public synchronized float getAccelMagnitude() {
        return (float) Math.sqrt(linearAccel[0] * linearAccel[0] + linearAccel[1] * linearAccel[1] + linearAccel[2] * linearAccel[2]);
    }

}
