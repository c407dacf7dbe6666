/*
 * Detects horizontal flings that happen while the scroll view is already at its left or right end,
 * and reports them through a listener as a request to load more content in that direction. Setting
 * the listener creates a gesture detector and routes this view's touch events through it. On each
 * fling, the listener works out which end the view is at, then checks the swipe's distance,
 * direction and speed before calling loadMore.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.garrano.OTTApplication;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIConstant.DIRECTION;

public class CustomHorzScrollView extends HorizontalScrollView {

	/**
	 * Stays null until setCustomScrollListener runs, so flings are not detected before a listener
	 * is set.
	 */
	private GestureDetector nGestureDetector;

	public interface CustomHorzScrollViewListener {
		void loadMore(final APIConstant.DIRECTION nScrollDirection);
	}

	/**
	 * Replaces any earlier touch listener on this view, and each call builds a fresh detector.
	 */
	public void setCustomScrollListener(
			CustomHorzScrollViewListener listener) {
		mListener = listener;
		nGestureDetector = new GestureDetector(OTTApplication.sContext,
				new GestureListener());
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return nGestureDetector.onTouchEvent(event);
			}
		});
	}

	CustomHorzScrollViewListener mListener;

	public CustomHorzScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private final class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private int SWIPE_DISTANCE_THRESHOLD = 50;
		private int SWIPE_VELOCITY_THRESHOLD = 50;

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event lets the detector keep receiving the rest of the gesture, so
			// onFling can fire.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			if (mListener != null && e1 != null && e2 != null) {
				DIRECTION reachEndOfDirection = DIRECTION.NONE;

				boolean atLeft = getScrollX() == 0;
				boolean atRight = false;
				if (getChildCount() > 0) {
					View view = getChildAt(getChildCount() - 1);
					// Zero or less means the last child's right edge plus padding fits within the
					// visible right edge, so the view is scrolled fully right.
					int diff = (view.getRight() + getPaddingRight() - (getWidth() + getScrollX()));
					atRight = diff <= 0;
				}
				// When the content fits the view, both ends are true, so a finger moving right
				// chooses LEFT and any other movement chooses RIGHT.
				if (atLeft && (!atRight || e2.getX() - e1.getX() > 0)) {
					reachEndOfDirection = DIRECTION.LEFT;
				} else if (atRight) {
					reachEndOfDirection = DIRECTION.RIGHT;
				}
				
				
				if (reachEndOfDirection != DIRECTION.NONE) {
					float distanceX = e2.getX() - e1.getX();
					float distanceY = e2.getY() - e1.getY();
					// The movement must be mostly horizontal, more than 50 px long and faster than
					// 50 px/s; at the right end, dragging from x=400 to x=300 gives
					// distanceX=-100, which calls loadMore(RIGHT).
					if (Math.abs(distanceX) > Math.abs(distanceY)
							&& Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
							&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (reachEndOfDirection == DIRECTION.LEFT && distanceX > 0) {
							mListener.loadMore(DIRECTION.LEFT);
							result = true;
						} else if (reachEndOfDirection == DIRECTION.RIGHT && distanceX < 0) {
							mListener.loadMore(DIRECTION.RIGHT);
							result = true;
						}
					}

				}
			}

			// True only when loadMore was called.
			return result;
		}
	}
}
