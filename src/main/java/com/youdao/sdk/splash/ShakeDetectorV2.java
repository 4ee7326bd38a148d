/*
 * Fires a ShakeListener when the device is either shaken hard (accelerometer) or turned far enough
 * in azimuth or pitch (rotation vector), then unregisters. A sensitivity from 1 to 100 sets both
 * thresholds. start resets the rotation state and registers for both sensors. onSensorChanged
 * sends each event by sensor type to checkShake or checkRotation, which keep their running state
 * in fields shared across events. destroy, stop and onPause unregister, and onResume calls start
 * again.
 */
package com.youdao.sdk.splash;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 晃动手机检测
 */
public class ShakeDetectorV2 implements SensorEventListener, DefaultLifecycleObserver,
    Destroyable {
    public final Destroyable.ShakeListener listener;
    public final SensorManager sensorManager;
    public float accelThreshold;
    public float rotationThreshold;

    public ShakeDetectorV2(Context context, Destroyable.ShakeListener listener, int sensitivity) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setSensitivity(sensitivity);
    }

    /**
     * 设置手机晃动检测的灵敏度
     */
    public final void setSensitivity(int sensitivity) {
        // Out-of-range values are clamped, e.g. 0 becomes 1 and 150 becomes 100.
        if (sensitivity > 100) {
            sensitivity = 100;
        }
        if (sensitivity < 1) {
            sensitivity = 1;
        }
        // Example with sensitivity 50: the acceleration threshold is 11 + 4 = 15 m/s² and the
        // rotation threshold is 15 + 15 = 30 degrees. A larger sensitivity number raises both
        // thresholds, so it needs stronger motion.
        accelThreshold = 11 + (8f * sensitivity / 100);
        rotationThreshold = 15 + (30f * sensitivity / 100);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (checkShake(event)) {
                if (listener != null) {
                    listener.onShakeDetected();
                }
                // Unregisters both sensors after a detection, so detection ends until start is
                // called again.
                stop();
            }

        } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            if (checkRotation(event)) {
                if (listener != null) {
                    listener.onShakeDetected();
                }
                stop();
            }
        }
    }

    public final boolean checkShake(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Compares squared magnitudes to avoid a square root. Accelerometer values include
        // gravity, about 9.8 m/s² at rest, which stays below the lowest threshold of 11.08.
        return x * x + y * y + z * z > accelThreshold * accelThreshold;
    }

    // rotation matrix from the rotation vector
    public final float[] rotationMatrix = new float[16];
    public final float[] orientation = new float[3];
    public double accumulatedAzimuth;
    public double accumulatedPitch;
    /**
     * The 1000 start values make the first delta far beyond 10 degrees, so the first reading only
     * sets the baseline. For example, an azimuth of 30 gives -970, wrapped to -610, which is still
     * ignored.
     */
    public double lastAzimuth = 1000;
    public double lastPitch = 1000;

    public final boolean checkRotation(SensorEvent event) {
        // convert the rotation-vector to a 4x4 matrix.
        // then extract the orientation angles, which just represents the orientation of the device, relative to the Earth frame of reference.
        // this is not the rotation relative to the phone position.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        double azimuth = Math.toDegrees(orientation[0]);
        double deltaAzimuth = azimuth - lastAzimuth;
        if (deltaAzimuth > 180) {
            deltaAzimuth -= 360;
        } else if (deltaAzimuth < -180) {
            deltaAzimuth += 360;
        }
        // Once some azimuth has accumulated, large jumps are added too.
        if (Math.abs(deltaAzimuth) <= 10 || accumulatedAzimuth != 0) {
            // ignore a sudden jump before any rotation has been accumulated
            accumulatedAzimuth += deltaAzimuth;
        }
        lastAzimuth = azimuth;
        double pitch = Math.toDegrees(orientation[1]);
        // Pitch from getOrientation stays between -90 and 90 degrees, so no wrap adjustment is
        // made here.
        if (Math.abs(pitch - lastPitch) <= 10 || accumulatedPitch != 0) {
            // ignore a sudden jump before any rotation has been accumulated
            accumulatedPitch += pitch - lastPitch;
        }
        lastPitch = pitch;
        // Roll is not checked; either axis passing the threshold in either direction counts.
        return (Math.abs(accumulatedAzimuth) > rotationThreshold ||
            Math.abs(accumulatedPitch) > rotationThreshold);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stop();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        start();
    }

    public void start() {
        // Resetting here gives each start or resume a fresh baseline and zero totals.
        accumulatedAzimuth = 0;
        accumulatedPitch = 0;
        lastAzimuth = 1000;
        lastPitch = 1000;
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVectorSensor != null) {
            sensorManager.registerListener(this, rotationVectorSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
