/*
 * Turns the magnetometer and accelerometer into a compass heading and a tilt angle in degrees.
 * start registers one listener for both sensors, and each event recomputes both angles from the
 * latest pair of readings. The rotation matrix is remapped to match the activity's screen rotation
 * before the angles are read. Results are stored for the getters and pushed to the listener passed
 * to start. init must be called before start, and stop unregisters the listener and drops the
 * activity and listener references.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class DirectionManager {
    /**
     * A single eagerly created instance is shared by every caller, so the readings, listener and
     * activity below are process-wide state.
     */
    private static DirectionManager mInstance = new DirectionManager();
    private DirectionManager() {}
    public static DirectionManager getInstance() {
        return mInstance;
    }

    private SensorManager mSensorManager = null;
    private OnDirectionChangeListener mOnDirectionChangeListener = null;
    private Activity mActivity = null;

    /**
     * Latest raw readings. Each event of the matching type replaces its array with a copy of
     * event.values.
     */
    private float[] mGeomagneticValues = new float[3];
    private float[] mAccelerometerValues = new float[3];
    /**
     * Becomes true at the first accelerometer event and then stays true; no angles are computed
     * before that.
     */
    private boolean mSensorReady = false;

    private float mDirectionDegree = 0.0f;
    private float mDirectionTilt = 0.0f;
    private boolean mEnableSensor = false;

    /**
     * Upper bounds in degrees for the first four labels below; any heading at or above 315 falls
     * back to north.
     */
    private static double[] orientation_range = new double[] {45.0, 135.0, 225.0, 315.0};
    private static String[] orientation_string = new String[] {"north", "east", "south", "west", "north"};

    /** センサの取得 */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            // An event from either sensor triggers a full recompute from the most recent pair of
            // readings.
            switch(event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mGeomagneticValues = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    mAccelerometerValues = event.values.clone();
                    mSensorReady = true;
                    break;
            }
            if ((mGeomagneticValues != null) && (mAccelerometerValues != null) && (mSensorReady == true)) {
                float R[] = new float[16];
                float I[] = new float[16];
                // When no rotation matrix can be built, the previous degree and tilt are kept and
                // the listener is not called.
                if (!SensorManager.getRotationMatrix(R, I, mAccelerometerValues, mGeomagneticValues)) {
                    return;
                }

                float[] orientation = new float[3];
                // This fails only for an unrecognised display rotation, which again leaves the
                // stored values unchanged.
                if (!calcActualOrientation(mActivity, R, orientation)) {
                    return;
                }

                // The azimuth arrives as -180..180 degrees after conversion, and negative values
                // are shifted into 0..360. For example, -90 becomes 270, which is west.
                float degree = (float) Math.toDegrees(orientation[0]);
                if (degree < 0) {
                    mDirectionDegree = degree + 360;
                } else {
                    mDirectionDegree = degree;
                }

                // Pitch is handled the same way, so a pitch of -10 degrees is stored as 350.
                float tilt = (float) Math.toDegrees(orientation[1]);
                if (tilt < 0) {
                    mDirectionTilt = tilt + 360;
                } else {
                    mDirectionTilt = tilt;
                }

                if (mOnDirectionChangeListener != null) {
                    mOnDirectionChangeListener.onDirectionChange(mDirectionDegree, mDirectionTilt);
                }
            }
        }
    };

    /**
     * Must run before start, which returns false while no SensorManager is held.
     */
    public void init(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * センサ読み取り開始
     */
    public boolean start(Activity activity, OnDirectionChangeListener onDirectionChangeListener) {
        if (mSensorManager == null) {
            return false;
        }

        mActivity = activity;
        mOnDirectionChangeListener = onDirectionChangeListener;

        try {
            // get(0) throws when the device lacks the sensor, and the catch turns that into a
            // false result.
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            mSensorManager.registerListener(mSensorEventListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);

            sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            mEnableSensor = true;
        } catch (Exception e) {
            mEnableSensor = false;
        }
        return mEnableSensor;
    }

    /**
     * センサ読み取りを停止する
     */
    public void stop() {
        if (mSensorManager == null) {
            return;
        }

        // Clearing the activity and listener drops the references this shared instance would
        // otherwise keep.
        mSensorManager.unregisterListener(mSensorEventListener);
        mActivity = null;
        mOnDirectionChangeListener = null;
    }

    /**
     * 方向角を取得する（北を０度として時計回り）
     */
    public float getDirectionDegree() {
        return mDirectionDegree;
    }

    /**
     * 傾きを取得する
     */
    public float getDirectionTilt() {
        return mDirectionTilt;
    }

    /**
     * 方向を文字列で取得する
     */
    public String getDirectionString(float degree) {
        // Bounds are checked in ascending order. For example, 100 is not below 45 but is below
        // 135, so it gives east; 320 passes every bound and returns north.
        for (int i = 0; i < orientation_range.length; i++) {
            if (degree < orientation_range[i]) return orientation_string[i];
        }
        return orientation_string[0];
    }

    /**
     * 回転行列を使って方向角を計算する
     */
    private boolean calcActualOrientation(Activity activity, float[] rotationMatrix, float[] orientation) {
        // ROTATION_0 remaps the axes as X, Z, and the 90 and 270 cases use their own remaps. The
        // 180 case applies the 90-degree remap twice in a row through tempR.
        int disp = getDispRotation(activity);
        float[] R2 = new float[16];
        final float[] tempR = new float[16];

        if (disp == Surface.ROTATION_0) {
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Z, R2);
        } else if (disp == Surface.ROTATION_90) {
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);
        } else if (disp == Surface.ROTATION_180) {
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, tempR);
            SensorManager.remapCoordinateSystem(tempR,
                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);
        } else if (disp == Surface.ROTATION_270) {
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X, R2);
        } else {
            return false;
        }

        // Fills orientation with azimuth, pitch and roll in radians; the caller uses only the
        // first two.
        SensorManager.getOrientation(R2, orientation);
        return true;
    }


    /**
     * 回転情報をActivityから取得する
     */
    private static int getDispRotation(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display disp = windowManager.getDefaultDisplay();
        return disp.getRotation();
    }

    public interface OnDirectionChangeListener {
        public void onDirectionChange(float degree, float tilt);
    }
}
