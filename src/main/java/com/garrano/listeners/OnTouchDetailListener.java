/*
 * Turns a downward drag that starts near the top of the screen, while the detail scroll view is at
 * or near its top, into a drag animation of the detail screen, and passes every other touch to the
 * inherited swipe handling. onTouch records the start point on down, accepts move steps only when
 * both axes changed in the same direction, and on release either finishes the drag animation with
 * the final vertical distance or restores the view. A right swipe closes the detail fragment.
 */
package com.garrano.listeners;

import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;

public class OnTouchDetailListener extends OnSwipeTouchListener {
    ScrollView scrollViewDetail;
    int firstX = 0;
    int diffX = 0;
    int firstY = 0;
    int diffY = 0;
    /**
     * Set once a move has started the drag animation; it keeps isGesture true for the rest of that
     * touch.
     */
    boolean isAnimation = false;

    public OnTouchDetailListener(ScrollView scrollViewDetail) {
        super(OTTApplication.sContext);
        this.scrollViewDetail = scrollViewDetail;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX = curX;
                firstY = curY;
                diffX = 0;
                diffY = 0;
                isAnimation = false;
                // The down event always reaches the swipe detector, so a touch that never becomes
                // a drag can still be read as a swipe.
                super.onTouch(v, event);
                break;
            case MotionEvent.ACTION_UP:
                diffX = curX - firstX;
                diffY = curY - firstY;
                if (isGesture()) {
                    // On release after a drag, the final vertical distance goes to animateDetail
                    // with mode 1, and the swipe detector never sees this up event.
                    ScreenNavigation.getInstance().animateDetail(1, diffY);
                } else {
                    scrollViewDetail.setAlpha(1);
                    super.onTouch(v, event);
                    if (isAnimation) {
                        ScreenNavigation.getInstance().animateDetail(1, 0);
                    }
                    isAnimation = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int temDiffX = curX - firstX;
                int temDiffY = curY - firstY;
                // A step is accepted only when both offsets moved the same way since the last
                // accepted step: from (0,0) to (5,20) gives 100 and is kept, while (-3,10) gives
                // -30 and goes to the swipe detector instead.
                boolean isValidDrag = (temDiffX - diffX) * (temDiffY - diffY) > 0;
                if (!isValidDrag) {
                    super.onTouch(v, event);
                } else {
                    diffX = temDiffX;
                    diffY = temDiffY;

                    if (isGesture()) {
                        isAnimation = true;
                        // Pins the content to its top while the whole detail view is dragged.
                        scrollViewDetail.scrollTo(0, 0);
                        ScreenNavigation.getInstance().animateDetail(2, diffY);
                    } else {
                        super.onTouch(v, event);
                    }
                }
                break;
        }
        // Returning false leaves every event unconsumed.
        return false;
    }

    private boolean isGesture() {
        Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int yPercent25 = size.y * 25 / 100;
        // A drag qualifies when it goes down, more vertically than sideways, with scroll under 50
        // and a start in the top quarter. For example, on a 2000-pixel-high screen the limit is
        // 500, so a touch starting at y 300 and moved by (10, 80) with scroll 0 qualifies.
        return (diffY > 0 && Math.abs(diffX) < diffY &&
                scrollViewDetail.getScrollY() < 50 && firstY < yPercent25) || isAnimation;
    }

    @Override
    public void onSwipeRight() {
        ScreenNavigation.getInstance().closeDetailFragment(false);
    }
}
