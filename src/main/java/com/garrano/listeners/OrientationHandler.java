/*
 * Listens to the device orientation sensor through one shared instance, maps each reported angle
 * into one of two states (1 and 0), and notifies the delegate on the UI thread.
 * registerOrientationListener must run before setEnable, since the listener field is null until
 * then. Angles outside the mapped bands keep the previous state, and a change within one second of
 * the last notification is dropped. Only a change to state 0 calls the delegate, always with true.
 */
package com.garrano.listeners;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.utils.Constant;

/**
 * Handle orientation
 *
 */

public class OrientationHandler {
    private static volatile OrientationHandler sInstance = new OrientationHandler();

    public interface OrientationDelegate {
        void orientationChanged(boolean isFullscreen);
    }

    private OrientationDelegate mDelegate;

    private OrientationEventListener mOrientationEventListener = null;

    /**
     * Last mapped state; it starts at 1 and is updated even when no delegate call follows.
     */
    private int mPreviousOrientation = 1;
    /**
     * Time of the last delegate notification, written on the UI thread and read on the sensor
     * callback.
     */
    private long mOrientationTimeChanged = 0;

    private OrientationHandler() {
    }

    public static OrientationHandler getInstance() {
        return sInstance;
    }

    public void setDelegate(OrientationDelegate delegate) {
        mDelegate = delegate;
    }

    public void setEnable(boolean isEnable) {
        if (isEnable) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    public void registerOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(OTTApplication.sContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int newOrientation) {
                handleOrientationChangeEvent(newOrientation);
            }
        };
    }

    private void handleOrientationChangeEvent(int newOrientation) {
        if(newOrientation != OrientationEventListener.ORIENTATION_UNKNOWN){
            // Example: 95 degrees falls in the 61 to 120 band and maps to 0; 45 or 135 degrees
            // hits no band, so the state stays as before and hasRotate stays false.
            int newOri = mPreviousOrientation;
            boolean hasRotate = false;
            if( (newOrientation >= 0 && newOrientation <= 30)
                    || (newOrientation > 150 && newOrientation <= 220)
                    || (newOrientation > 330 && newOrientation <= 359)) {
                newOri = 1;
                hasRotate = true;
            } else if((newOrientation > 60 && newOrientation <= 120)
                    || (newOrientation > 250 && newOrientation <= 300)) {
                newOri = 0;
                hasRotate = true;
            }

            // Swap the detected orientation when the device's default orientation is reversed
            if(hasRotate && 2 == Constant.DEFAULT_ORIENTATION){
                newOri = 1 - newOri;
            }

            // Debounce: ignore changes within one second of the last notified change
            if(mPreviousOrientation == newOri || System.currentTimeMillis() - mOrientationTimeChanged <= 1000 ) return;
            mPreviousOrientation = newOri;

            // State 1 is recorded as the previous state but produces no callback.
            boolean isPortraitMode = newOri == 0;
            if(isPortraitMode){
                final boolean isFullscreen = isPortraitMode;
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null) {
                            mDelegate.orientationChanged(isFullscreen);
                        }
                        // The one-second debounce window restarts only here, after a notification
                        // has actually run.
                        mOrientationTimeChanged = System.currentTimeMillis();
                    }
                });
            }
        }
    }
}
