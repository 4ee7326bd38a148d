/*
 * Turns rotation-vector sensor readings into a progress value from 0 to 1 that reaches 1 once the
 * device has turned 30 degrees on any orientation axis. start registers for sensor events, and
 * onSensorChanged converts each event into three orientation angles. processOrientation adds up
 * the per-axis changes, and updateProgress reports each new value to the listener and unregisters
 * at full progress. The arrays are reused and carry state from one reading to the next. The
 * lifecycle callbacks tie registration to resume and pause.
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

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 旋转手机检测
 */
public class RotationDetector implements SensorEventListener, DefaultLifecycleObserver {

    // rotation matrix from the rotation vector
    public final float[] rotationMatrix = new float[16];
    public final float[] orientation = new float[3];
    public final double[] degrees = {1000, 1000, 1000};
    /**
     * Starts at zero, so the first reading's delta is the raw angle itself; on any axis where that
     * exceeds 10 degrees, the event is dropped after this baseline has already been updated.
     */
    public final double[] previousDgrees = new double[3];
    public final double[] degreesDelta = new double[3];
    // degrees accumulation
    public final double[] accumulatedDegrees = {0, 0, 0};
    // last detected rotate progress
    public float progress = 0f;
    public final RotationDetector.RotationListener listener;
    public final SensorManager sensorManager;

    public RotationDetector(Context context, RotationListener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // Once the gesture has completed, a later start or resume does not register again.
        if (progress >= 1f) {
            return;
        }
        // Without a rotation-vector sensor nothing is registered and progress never moves.
        Sensor rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVectorSensor != null) {
            sensorManager.registerListener(this, rotationVectorSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public interface RotationListener {
        void onProgressChanged(Float progress);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // convert the rotation-vector to a 4x4 matrix.
        // then extract the orientation angles, which just represents the orientation of the device, relative to the Earth frame of reference.
        // this is not the rotation relative to the phone position.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            // Works on the shared orientation array filled just above, so it must run after
            // getOrientation.
            processOrientation();
        }

    }

    public final void processOrientation() {
        // get the degrees from the radian
        for (int i = 0; i < orientation.length; i++) {
            degrees[i] = Math.toDegrees(orientation[i]);
            degreesDelta[i] = degrees[i] - previousDgrees[i];
            // a turn across plus or minus 180 degrees is the short way round
            if (degreesDelta[i] > 180) {
                // Example: previous 170, current -175 gives -345, which becomes +15, the real
                // 15-degree turn.
                degreesDelta[i] -= 360;
            } else if (degreesDelta[i] < -180) {
                degreesDelta[i] += 360;
            }
            previousDgrees[i] = degrees[i];
        }
        double maxDegree = 0;
        // A direction-blind total per axis is kept, and the largest absolute total among the three
        // axes drives progress.
        for (int i = 0; i < degreesDelta.length; i++) {
            // ignore a sudden jump before any rotation has been accumulated
            if (Math.abs(degreesDelta[i]) > 10 && accumulatedDegrees[i] == 0) {
                // Leaves without updating progress for this event; axes earlier in this loop keep
                // what they already added.
                return;
            }
            accumulatedDegrees[i] += degreesDelta[i];
            if (Math.abs(accumulatedDegrees[i]) > maxDegree) {
                maxDegree = Math.abs(accumulatedDegrees[i]);
            }
        }
        updateProgress(maxDegree);
    }

    /**
     * 根据旋转角度更新进度
     */
    public final void updateProgress(double degrees) {
        float newProgress;
        if (degrees >= 30.0) {
            newProgress = 1;
        } else {
            // Rounds up to two decimals, so 7 degrees gives 7/30 = 0.2333, which becomes 0.24.
            // Progress therefore moves in steps of 0.01.
            newProgress = Float.parseFloat(
                BigDecimal.valueOf(degrees / 30.0)
                    .setScale(2, RoundingMode.UP).toString());
        }
        // Listener calls happen only when the rounded value changes, so tiny jitters do not cause
        // repeated callbacks.
        if (progress != newProgress) {
            progress = newProgress;
            listener.onProgressChanged(progress);
            if (progress >= 1) {
                // Unregistering at 1 and the guard in start together stop any further progress
                // after completion.
                stop();
            }
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // These two callbacks run only if the detector is added as an observer to a lifecycle.
        stop();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        start();
    }
}
