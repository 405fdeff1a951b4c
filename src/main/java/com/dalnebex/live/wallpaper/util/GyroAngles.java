package com.dalnebex.live.wallpaper.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the gyroscope's rotation rates into how far the device has turned about its x and y axes,
 * in degrees, while started. The angles stay within MAX_ANGLE and drift back to 0 at
 * RETURN_RATE of their value per second, so the picture settles back to the middle.
 */
public class GyroAngles implements SensorEventListener {

    public static final float MAX_ANGLE = 30f;
    private static final float RETURN_RATE = 0.5f;

    public interface OnAnglesChangedListener {
        void onAnglesChanged(float angleX, float angleY);
    }

    private final SensorManager mSensorManager;
    private final Sensor mGyroscope;
    private final OnAnglesChangedListener mListener;

    private boolean mStarted;
    private long mLastTimestamp;
    private float mAngleX;
    private float mAngleY;

    public GyroAngles(Context context, OnAnglesChangedListener listener) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mGyroscope = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        mListener = listener;
    }

    public boolean hasGyroscope() {
        return mGyroscope != null;
    }

    public void start() {
        if (mStarted || mGyroscope == null)
            return;
        // The first reading after a start only sets the clock.
        mLastTimestamp = 0;
        mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
        mStarted = true;
    }

    public void stop() {
        if (!mStarted)
            return;
        mSensorManager.unregisterListener(this);
        mStarted = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mLastTimestamp != 0) {
            float dt = (event.timestamp - mLastTimestamp) / 1000000000f;
            float back = Math.min(1f, RETURN_RATE * dt);
            mAngleX = clamp(mAngleX - mAngleX * back + (float)Math.toDegrees(event.values[0] * dt));
            mAngleY = clamp(mAngleY - mAngleY * back + (float)Math.toDegrees(event.values[1] * dt));
            mListener.onAnglesChanged(mAngleX, mAngleY);
        }
        mLastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static float clamp(float angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }
}
