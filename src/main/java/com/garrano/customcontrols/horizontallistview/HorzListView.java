package com.garrano.customcontrols.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list of adapter views, scrolled by dragging and flinging. Only the items on screen
 * are children, so getChildAt(i) is the item at getFirstVisiblePosition() + i. Views are not
 * recycled: the adapters bind data only to new views. Subclasses can change how drags are taken
 * (onScroll) and act when the list comes to rest (finishMove), e.g. to snap with
 * trackMotionScroll.
 */
public class HorzListView extends AdapterView<ListAdapter> {

	private static final int FLING_FRAME_MS = 16;

	protected ListAdapter mAdapter;
	// Adapter position of the first child
	private int mFirstPosition;
	// Total width of the items scrolled out on the left, for the scroll offset
	private int mOffsetBeforeFirst;
	private boolean mDataChanged;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private int mLastFlingX;
	private boolean mIsBeingDragged;
	// A fling was stopped by the current touch, so the list must still come to rest
	private boolean mFlingInterrupted;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The list stays where it is; the items are rebuilt on the next layout
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			resetList();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				finishMove();
				return;
			}
			int x = mScroller.getCurrX();
			int delta = x - mLastFlingX;
			mLastFlingX = x;
			// Hitting either end stops the fling
			if ((trackMotionScroll(delta) != 0 || delta == 0) && !mScroller.isFinished()) {
				// Next step one frame later, so the clock moves on between steps
				postDelayed(this, FLING_FRAME_MS);
			} else {
				mScroller.forceFinished(true);
				finishMove();
			}
		}
	};

	public HorzListView(Context context) {
		super(context);
		init(context);
	}

	public HorzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return HorzListView.this.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return HorzListView.this.onFling(velocityX);
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetList();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The list has no selection
		return null;
	}

	/**
	 * Shows the item at position first, at the left edge.
	 */
	@Override
	public void setSelection(int position) {
		stopFling();
		mFirstPosition = Math.max(0, position);
		mOffsetBeforeFirst = 0;
		removeAllViewsInLayout();
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	private void resetList() {
		stopFling();
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mOffsetBeforeFirst = 0;
		mDataChanged = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY || mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Without a fixed height the list is as tall as its items
		int itemHeight = 0;
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, getChildAt(i).getMeasuredHeight());
			}
		} else {
			View item = mAdapter.getView(mFirstPosition < mAdapter.getCount() ? mFirstPosition : 0, null, this);
			ViewGroup.LayoutParams lp = item.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: heightMode == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			item.measure(getItemWidthSpec(lp, getMeasuredWidth()), heightSpec);
			itemHeight = item.getMeasuredHeight();
		}
		int height = itemHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			int firstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
			removeAllViewsInLayout();
			int count = mAdapter.getCount();
			if (mFirstPosition >= count) {
				mFirstPosition = 0;
				mOffsetBeforeFirst = 0;
				firstLeft = getPaddingLeft();
			}
			fillRight(firstLeft);
		} else if (changed) {
			// A new height is passed on to the items
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child);
				child.layout(child.getLeft(), getPaddingTop(), child.getLeft() + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
			}
		}
		fillGaps();
		correctEdges();
	}

	/**
	 * Moves every item by delta px, a positive delta toward the end of the screen (back to the
	 * start of the list), as far as the ends allow.
	 *
	 * @return how far the items moved
	 */
	protected int trackMotionScroll(int delta) {
		if (getChildCount() == 0 || delta == 0) {
			return 0;
		}
		int before = computeHorizontalScrollOffset();
		offsetItems(delta);
		fillGaps();
		correctEdges();
		removeInvisibleItems();
		invalidate();
		return before - computeHorizontalScrollOffset();
	}

	/**
	 * Called by the gesture detector for each move of a drag; distanceX is how far the finger
	 * went left since the last call. A mostly vertical first move is left to the parent.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!mIsBeingDragged) {
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return false;
			}
			mIsBeingDragged = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		trackMotionScroll(-Math.round(distanceX));
		return true;
	}

	/**
	 * Called once the list has come to rest after a drag or a fling. Nothing to do here.
	 */
	protected void finishMove() {
	}

	private boolean onFling(float velocityX) {
		if (!mIsBeingDragged) {
			return false;
		}
		mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		mLastFlingX = 0;
		post(mFlingRunnable);
		return true;
	}

	private void stopFling() {
		if (mScroller != null && !mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}
		removeCallbacks(mFlingRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mFlingInterrupted = !mScroller.isFinished();
			stopFling();
			mIsBeingDragged = false;
		}
		boolean wasDragged = mIsBeingDragged;
		boolean handled = mGestureDetector.onTouchEvent(ev);
		if (mIsBeingDragged) {
			if (!wasDragged) {
				// The drag starts: the item under the finger must not take it as a press
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			handled = true;
		} else {
			handled = super.dispatchTouchEvent(ev) || handled;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean flinging = !mScroller.isFinished();
			if ((mIsBeingDragged || mFlingInterrupted) && !flinging) {
				mIsBeingDragged = false;
				finishMove();
			}
			mFlingInterrupted = false;
			mIsBeingDragged = false;
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopFling();
		super.onDetachedFromWindow();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		if (getChildCount() == 0) {
			return 0;
		}
		return mOffsetBeforeFirst + getPaddingLeft() - getChildAt(0).getLeft();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		int childCount = getChildCount();
		if (mAdapter == null || childCount == 0) {
			return 0;
		}
		View last = getChildAt(childCount - 1);
		int laidOutRight = computeHorizontalScrollOffset() + last.getRight() - getPaddingLeft();
		if (mFirstPosition + childCount >= mAdapter.getCount()) {
			return laidOutRight;
		}
		// Items not built yet are taken to be as wide as the visible ones on average
		int averageWidth = (last.getRight() - getChildAt(0).getLeft()) / childCount;
		return laidOutRight + averageWidth * (mAdapter.getCount() - mFirstPosition - childCount);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	private void offsetItems(int delta) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(delta);
		}
	}

	/**
	 * Adds items from mFirstPosition + getChildCount() on, the first of them at left, until the
	 * right edge is covered.
	 */
	private void fillRight(int left) {
		int count = mAdapter.getCount();
		int position = mFirstPosition + getChildCount();
		int edge = getWidth() - getPaddingRight();
		while (left < edge && position < count) {
			View child = addItem(position, -1);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
			position++;
		}
	}

	/**
	 * Adds items before mFirstPosition until the left edge is covered.
	 */
	private void fillLeft(int right) {
		int edge = getPaddingLeft();
		while (right > edge && mFirstPosition > 0) {
			mFirstPosition--;
			View child = addItem(mFirstPosition, 0);
			child.layout(right - child.getMeasuredWidth(), getPaddingTop(), right, getPaddingTop() + child.getMeasuredHeight());
			right -= child.getMeasuredWidth();
			mOffsetBeforeFirst -= child.getMeasuredWidth();
		}
		if (mFirstPosition == 0) {
			mOffsetBeforeFirst = 0;
		}
	}

	private void fillGaps() {
		if (getChildCount() == 0) {
			fillRight(getPaddingLeft());
			return;
		}
		fillRight(getChildAt(getChildCount() - 1).getRight());
		fillLeft(getChildAt(0).getLeft());
	}

	/**
	 * Keeps the ends in place: the last item never leaves a gap at the right edge unless the
	 * whole list is narrower than the view, and the first item never moves off the left edge.
	 */
	private void correctEdges() {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		int shift = 0;
		View last = getChildAt(childCount - 1);
		int rightEdge = getWidth() - getPaddingRight();
		if (mFirstPosition + childCount >= mAdapter.getCount() && last.getRight() < rightEdge) {
			shift = rightEdge - last.getRight();
		}
		View first = getChildAt(0);
		if (mFirstPosition == 0 && first.getLeft() + shift > getPaddingLeft()) {
			shift = getPaddingLeft() - first.getLeft();
		}
		if (shift != 0) {
			offsetItems(shift);
			fillGaps();
			if (mFirstPosition == 0 && getChildAt(0).getLeft() > getPaddingLeft()) {
				offsetItems(getPaddingLeft() - getChildAt(0).getLeft());
				fillGaps();
			}
		}
	}

	private void removeInvisibleItems() {
		while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
			View child = getChildAt(0);
			mOffsetBeforeFirst += child.getWidth();
			removeViewInLayout(child);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth() - getPaddingRight()) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
	}

	private View addItem(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		addViewInLayout(child, index, lp, true);
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		child.measure(getItemWidthSpec(lp, getWidth()), heightSpec);
	}

	private int getItemWidthSpec(ViewGroup.LayoutParams lp, int listWidth) {
		if (lp.width >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		if (lp.width == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(listWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Size of an item; a MATCH_PARENT width makes the item as wide as the list.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
