/*
 * Turns raw touch events on the player view into taps, swipe animations and pinch forwarding for
 * the player fragment. Multi-touch events go to the fragment's scale detector. Single-finger
 * events are ignored while the fragment is full screen or swipes are disabled. Otherwise a down
 * records the start point, moves classify a swipe once it passes the threshold, and the up reports
 * the final offset or, if the finger barely moved, toggles the controls. The start point, offsets,
 * mode and status are fields kept across calls, so each gesture relies on its ACTION_DOWN to reset
 * them.
 */
package com.garrano.exoplayer.util.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.util.ExoConstants;

public class ExoGestureListener extends OnSwipeTouchListener {
    static final String LOG_TAG = "ExoPlayer.OnTouchListener";

    /**
     * Set by the scale listener for two seconds after an inward pinch, so single-finger swipes are
     * ignored while it is true.
     */
    public boolean isDisableSwipe = false;
    public ExoPlayerFragment mPlayerFragment;

    int SWIPE_DISTANCE_THRESHOLD = 10;
    int firstX = 0;
    int diffX = 0;
    int firstY = 0;
    int diffY = 0;
    ExoConstants.SWIPE_MODE mode = ExoConstants.SWIPE_MODE.X;
    ExoConstants.SWIPE_STATUS status = ExoConstants.SWIPE_STATUS.STOP;

    public ExoGestureListener(Context ctx, int distanceSubscTv, int velocitySubscTv) {
        super(ctx, distanceSubscTv, velocitySubscTv);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Multi-touch events go to the scale detector but then fall through to return false.
        if (pointerCount >= 2) {
            mPlayerFragment.scaleGestureDetector.onTouchEvent(event);
        } else if ((mPlayerFragment.isFullScreen) || (isDisableSwipe)) {
            return false;
        } else {
            int cx = (int) event.getRawX();
            int cy = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstX = cx;
                    firstY = cy;
                    status = ExoConstants.SWIPE_STATUS.START;
                    return true;
                case MotionEvent.ACTION_UP:
                    diffX = cx - firstX;
                    diffY = cy - firstY;
                    status = ExoConstants.SWIPE_STATUS.STOP;
                    // The release reports the final offset with touch type 1 before the tap check
                    // runs.
                    animateDetect(1);
                    // a release within this distance of the start point counts as a tap
                    int tapThreshold = 6;
                    // Example: down at (100, 200) and up at (104, 197) give offsets 4 and -3, both
                    // within 6, so the controls toggle.
                    if (-tapThreshold <= diffX && diffX <= tapThreshold && -tapThreshold <= diffY && diffY <= tapThreshold) {
                        mPlayerFragment.showOrHideControls();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    diffX = cx - firstX;
                    diffY = cy - firstY;
                    int gapX = Math.abs(diffX);
                    int gapY = Math.abs(diffY);
                    // Once a swipe is in progress every move is reported; the move that starts it
                    // only picks the mode. A swipe starts only when travel on the dominant axis exceeds
                    // SWIPE_DISTANCE_THRESHOLD (10 px).
                    if (status == ExoConstants.SWIPE_STATUS.INPROGRESS) {
                        animateDetect(2);
                    } else if (gapX > gapY && gapX > SWIPE_DISTANCE_THRESHOLD) {
                        mode = ExoConstants.SWIPE_MODE.X;
                        status = ExoConstants.SWIPE_STATUS.INPROGRESS;
                    } else if (gapY > SWIPE_DISTANCE_THRESHOLD) {
                        mode = ExoConstants.SWIPE_MODE.X;
                        if (diffY < 0) {
                            mode = ExoConstants.SWIPE_MODE.Y;
                        }
                        status = ExoConstants.SWIPE_STATUS.INPROGRESS;
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns early in full screen or with no offset, then passes the offset on the current mode's
     * axis; touch type 1 is a release and 2 a move in progress.
     */
    private void animateDetect(int touchType) {
        if (mPlayerFragment.isFullScreen) return;
        if ((diffX == 0) && (diffY == 0))
            return;
        int diff = 0;
        if (ExoConstants.SWIPE_MODE.X == mode) {
            diff = diffX;
        } else {
            diff = diffY;
        }
        mPlayerFragment.animatePlayer(touchType, diff, mode);
    }
}
