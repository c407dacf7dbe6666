package com.garrano.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes on a view through onSwipeLeft and onSwipeRight. It builds on the
 * player's swipe listener, which holds the distance (px) and velocity (px/s) thresholds. onTouch
 * answers true only for the release that ends a swipe, so the view keeps its own scrolling and
 * clicks.
 */
public class OnSwipeTouchListener extends com.garrano.exoplayer.util.gesture.OnSwipeTouchListener {

    private static final int DEFAULT_SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int DEFAULT_SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        this(ctx, DEFAULT_SWIPE_DISTANCE_THRESHOLD, DEFAULT_SWIPE_VELOCITY_THRESHOLD);
    }

    public OnSwipeTouchListener(Context ctx, int distance, int velocity) {
        super(ctx, distance, velocity);
        mGestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // Only a mostly horizontal move that is long and fast enough counts
            if (Math.abs(distanceX) > Math.abs(distanceY)
                    && Math.abs(distanceX) > mSwipeDistanceThreshold
                    && Math.abs(velocityX) > mSwipeVelocityThreshold) {
                if (distanceX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
