/*
 * Horizontal carousel of promo links that appears endless. It filters the CMS promo links, hands
 * them to the looping adapter, jumps to the adapter's middle start index and starts a timer. Every
 * five seconds the timer advances one page, but only while the app is in the foreground. Page
 * changes send the current image to the delegate taken from MainActivity and update
 * mCurrentPosition, which the auto scroll reads. onResume reloads the data and recreates the timer
 * if none exists; onDestroyView notifies the delegate and cancels the timer. When reflection
 * succeeds, every scroll runs through an injected Scroller with a fixed duration.
 */
package com.garrano.customcontrols.PromoSlide_v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.LNK;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class PromoSlide_v2 extends ViewPager {
	private static final String TAG = "PromoSlide_v2";

	/**
	 * onItemScrollFinished receives the image of the page that has just become current.
	 */
	public interface PromoSlide_v2Delegate {
		public void onPromoSlideInitiated();
		public void onItemScrollFinished(String imgUrl);

		public void onPromoSlideDestroyed();
		public void onPageScrollTop(float offset);
		public void onPromoSlideHide();
	}

	/**
	 * Read from the MainActivity singleton during field initialization, so that activity must
	 * already exist. A null value silently disables every callback.
	 */
	PromoSlide_v2Delegate promoSlideDelegate = MainActivity.getInstance().promoslideDelegate;

	PromoSlide_v2_Adapter mAdapter;

	// auto scroll management
	Timer mTimer;
	TimerTask mTimerTask;
	SmoothScroller mScroller;
	/**
	 * Delay and period of the auto-scroll timer, in milliseconds.
	 */
	int sPromoTimeTick = 5000;
	int mItemCount;
	/**
	 * Adapter position of the page now shown. onPageSelected keeps it in step and doAutoScroll
	 * advances it.
	 */
	int mCurrentPosition = 0;

	LNK[] mPromos;

	public PromoSlide_v2(Context context) {
		super(context);

		// Height is the item height plus the padding above and below. AbsListView params let the
		// carousel sit as a row of a list.
		int height = Constant.PROMO_SLIDE_ITEM_V2.SIZE.HEIGHT
				+ Constant.PROMO_SLIDE_ITEM_V2.PADDING * 2;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		this.setLayoutParams(lp);

		initPage(context);
	}

	public PromoSlide_v2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPage(context);
	}

	private void initPage(Context context) {

		// Done before setAdapter, so every page change from here on uses the fixed-duration
		// scroller.
		initSmoothScroller();

		// Keeps up to five pages on each side alive, so the neighbours that show inside the
		// padding are already built.
		setOffscreenPageLimit(5);

		int padding = Constant.PROMO_SLIDE_ITEM_V2.REAL_PADDING;
		int shadowSize = Constant.PROMO_SLIDE_ITEM_V2.SHADOW_SIZE;
		// The right padding is the screen width left after one item and its padding, so the next
		// page peeks in there. For example, screen 1080, width 900 and padding 20 give 1080 - 940
		// = 140.
		int hidenSizeRight = Constant.SIZE.SCREEN_W
				- (Constant.PROMO_SLIDE_ITEM_V2.SIZE.WIDTH + Constant.PROMO_SLIDE_ITEM_V2.PADDING * 2);

		if (Util.isTablet(getContext())) {
			// On tablets the leftover is taken from SCREEN_H and split equally left and right,
			// which centres the page. For example, (1200 - 940) / 2 = 130.
			hidenSizeRight = (Constant.SIZE.SCREEN_H - (Constant.PROMO_SLIDE_ITEM_V2.SIZE.WIDTH + Constant.PROMO_SLIDE_ITEM_V2.PADDING * 2)) / 2;
			setPadding(hidenSizeRight, 0, hidenSizeRight, 0);
			setPageMargin(-Constant.PROMO_SLIDE_ITEM_V2.PADDING);
		} else {
			setPadding(padding, 0, hidenSizeRight, 0);
			// A negative margin equal to the shadow size lets the shadows of neighbouring pages
			// overlap instead of leaving gaps.
			setPageMargin(-shadowSize);
		}

		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		// Without this, pages drawn inside the padding would be clipped and the neighbours would
		// not show.
		setClipToPadding(false);

		mPromos = Util.filterValidPromoLNK(WebCMSDataManager.getInstance().mPromosLNK);
		mItemCount = mPromos.length;

		mAdapter = new PromoSlide_v2_Adapter(context, mPromos);

		setAdapter(mAdapter);

		// Starts in the middle of the looped range so the user can swipe back as far as forward.
		setCurrentItem(mAdapter.getStartIndex(), false);

		// update current position
		mCurrentPosition = mAdapter.getStartIndex();
		
		// update UI
		if (promoSlideDelegate != null && mPromos.length > 0) {
			// The start index is a multiple of the promo count, so the modulo maps it back to the
			// first promo.
			promoSlideDelegate.onItemScrollFinished(mPromos[mAdapter.getStartIndex() % mPromos.length].image);
		}
		
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (promoSlideDelegate != null) {
					// mPromos is read when the callback fires, so an array swapped in by
					// reloadData is used.
					promoSlideDelegate.onItemScrollFinished(mPromos[position % mPromos.length].image);
				}
				mCurrentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setAutoScroll();
	}

	// Update the data from the webservice data.
	private void reloadData() {
		// The adapter swaps its array and rebuilds all pages, then mCurrentPosition is resynced
		// with the pager's current item.
		mPromos = Util.filterValidPromoLNK(WebCMSDataManager.getInstance().mPromosLNK);
		mItemCount = mPromos.length;
		if (mAdapter != null) {
			mAdapter.reloadData(mPromos);
			mCurrentPosition = getCurrentItem();
		}
		// A timer is made only when none exists, for example after onDestroyView.
		if (mTimer == null) {
			setAutoScroll();
		}
	}

	private void setAutoScroll() {
		// No timer is made for zero promos or one promo; with one promo the adapter count is 1, so
		// there is nowhere to scroll.
		if (mItemCount > 1) {
			// setup the timer
			mTimerTask = new TimerTask() {
				// Timer tasks run on a background thread, so the page change is posted to the UI
				// thread.
				public void run() {
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							// only run when activity in front
							if (!OTTApplication.isBackground) {
								Log.d(TAG, "Auto scroll call");
								// do scroll
								doAutoScroll();
							}
						}

					});
				}
			};

			mTimer = new Timer();
			mTimer.schedule(mTimerTask, sPromoTimeTick, sPromoTimeTick);
		}
	}

	private void doAutoScroll() {
		// do scrolling
		if (mCurrentPosition < mAdapter.getCount() - 1) {
			mCurrentPosition++;
			setCurrentItem(mCurrentPosition, true);
		} else {
			mCurrentPosition = mAdapter.getStartIndex();
			setCurrentItem(mCurrentPosition, false);
		}
	}

	// forcibly destroy the timer task
	public void onDestroyView() {
		if (promoSlideDelegate != null) {
			promoSlideDelegate.onPromoSlideDestroyed();
		}

		// cancel stops future runs, purge drops the cancelled task, and null lets reloadData build
		// a new timer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	// reload the promo data
	public void onResume() {
		reloadData();
	}

	/**
	 * Replaces ViewPager's private mScroller through reflection and reuses its private
	 * sInterpolator, so the easing curve stays the same. On any failure the default scroller stays
	 * in place and the error is logged.
	 */
	private void initSmoothScroller() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);

			Field interpolator = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			mScroller = new SmoothScroller(getContext(),
					(Interpolator) interpolator.get(null));

			scroller.set(this, mScroller);
		} catch (Exception e) {
			Log.e(TAG, "promo smooth scroll error: " + e.toString());
		}
	}

	private class SmoothScroller extends Scroller {
		/**
		 * Duration in milliseconds applied to every scroll.
		 */
		private double mScrollFactor = 1000;

		public SmoothScroller(Context context) {
			super(context);
		}

		public SmoothScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public SmoothScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		public void setScrollDurationFactor(double scrollFactor) {
			mScrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration ViewPager asks for is ignored, so swipe settles and auto scrolls alike
			// take mScrollFactor milliseconds.
			super.startScroll(startX, startY, dx, dy, (int) mScrollFactor);
		}
	}

}
