package com.garrano.exoplayer.util.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base touch listener for swipes on the player. distance and velocity are the thresholds, in px
 * and px/s, a move must pass to count as a swipe; subclasses read the touches in onTouch.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    protected final Context mContext;
    protected final int mSwipeDistanceThreshold;
    protected final int mSwipeVelocityThreshold;

    public OnSwipeTouchListener(Context ctx, int distance, int velocity) {
        mContext = ctx;
        mSwipeDistanceThreshold = distance;
        mSwipeVelocityThreshold = velocity;
    }

    /**
     * The base consumes nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
