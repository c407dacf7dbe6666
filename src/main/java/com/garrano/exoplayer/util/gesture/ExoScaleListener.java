/*
 * Handles the end of a pinch on the player. An inward pinch while the fragment is full screen
 * calls the delegate's zoom button callback with false and blocks single-finger swipes on the
 * fragment's touch listener for two seconds.
 */
package com.garrano.exoplayer.util.gesture;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.ScaleGestureDetector;

import com.garrano.exoplayer.controller.ExoPlayerFragment;

public class ExoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    static final String LOG_TAG = "NexScaleListener";

    ExoPlayerFragment mPlayerFragment;

    public ExoScaleListener(ExoPlayerFragment playerFragment) {
        mPlayerFragment = playerFragment;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        // Only a factor below 1, where the fingers ended closer together, reaches zoomIn.
        if ((scale < 1.0f))
            zoomIn(scale);
        super.onScaleEnd(detector);
    }

    public void zoomIn(float scale) {
        Log.d(LOG_TAG, "zoomIn: " + scale);
        if (!mPlayerFragment.isFullScreen) return;

        //!NOTE: set isDisableSwipe = true to avoid the conflict with video gesture detector
        mPlayerFragment.onTouchListener.isDisableSwipe = true;
        mPlayerFragment.mDelegate.exoPlayerZoomButtonClicked(false);

        // The single tick interval equals the whole 2000 ms duration, so only onFinish matters; it
        // lifts the swipe block.
        new CountDownTimer(2000, 2000) {

            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                mPlayerFragment.onTouchListener.isDisableSwipe = false;
            }
        }.start();
    }
}
