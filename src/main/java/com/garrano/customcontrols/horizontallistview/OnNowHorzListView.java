/*
 * Shows a horizontal list of on-now programmes that, while auto-refresh is on, reacts to the
 * system's per-minute time tick. Each tick updates the progress bars of the visible item views. It
 * then installs a freshly filtered copy of the data given to setDataToRefresh, and calls
 * notifyDataSetChanged only if a visible programme has ended. onPause and onDestroy unregister the
 * receiver. onResume registers it again and refreshes the adapter when auto-refresh was enabled.
 * The adapter is cast to OnNowHorzListViewAdapter on first use, so it must be of that type.
 */
package com.garrano.customcontrols.horizontallistview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Poster;
import com.garrano.fragments.tvguide.OnNowItemView_v2;
import com.garrano.utils.Util;

import java.util.Calendar;
import java.util.Date;

public class OnNowHorzListView extends HorzListView {
	private long mCurrentScrollTime;	
	private BroadcastReceiver tickReceiver;
	private OnNowHorzListViewAdapter adapter;
	private Poster[] mListData;
	private boolean mIsRefresh = false;
	public OnNowHorzListView(Context context) {
		super(context);
	}
	
	public OnNowHorzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OnNowHorzListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs);
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		long currentScrollTime = new Date().getTime();
		// The first scroll event after a gap of more than 500 ms is dropped and resets the timer.
		// Only events within 500 ms of that reset reach the base class.
		if( currentScrollTime - mCurrentScrollTime >500){
		
			mCurrentScrollTime = currentScrollTime;
			return false;
		}		
		return super.onScroll(e1, e2, distanceX, distanceY);		
	}
	
	@Override
	protected void finishMove() {
		// No snapping for this list
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		
		// The height follows the content. The cast requires the parent's layout params to be
		// FrameLayout params.
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		requestLayout();
	}
	
	public void setAutoRefreshListView(boolean isRefresh){
		// The flag is kept so that onResume can restore the receiver after onPause has removed it.
		mIsRefresh = isRefresh;
		if (isRefresh) registerAutoRefreshOnNowCarousel();
		else unregisterAutoRefreshOnNowCarousel();
	}
	
	private void registerAutoRefreshOnNowCarousel(){
		// The null check means repeated calls never register a second receiver.
		if (tickReceiver == null) {
			tickReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					if (arg1.getAction().compareTo(Intent.ACTION_TIME_TICK) != 0) return;
					// Need publish the data to UI
					refreshOnNowCarousel();
				}
			};
			MainActivity.getInstance().registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
	}
	
	private void unregisterAutoRefreshOnNowCarousel(){
		if (tickReceiver != null) {
			try {
				// If unregistering throws, for example because the receiver is no longer
				// registered, the stack trace is printed. The field is still cleared so that a
				// later register creates a new receiver.
				MainActivity.getInstance().unregisterReceiver(tickReceiver);	
			} catch(Exception ce) {
				ce.printStackTrace();
			}
			
			tickReceiver = null;
		}
	}
	
	private void refreshOnNowCarousel() {
		if(adapter == null)
			adapter = (OnNowHorzListViewAdapter) getAdapter(); 
			
		
		Poster[] currentPosterList = adapter.getListData();
		if(currentPosterList == null || currentPosterList.length <= 0)
			return;
		
		int firstVisiblePosition = getFirstVisiblePosition();
		// The clamp keeps the end-time loop inside the array. For example, visible positions 3..7
		// with 6 posters give a last position of 5 and a count of 3.
		int lastVisiblePosition =  Math.min(getLastVisiblePosition(), currentPosterList.length -1);
		int count = lastVisiblePosition - firstVisiblePosition +1;
		
		// The loop runs count+1 times. getChildAt returns null past the last child, and the null
		// check skips that case.
		for(int i = 0; i <= count; i++)
		{
			View v = getChildAt(i);
			if(v != null)
			{				
				OnNowItemView_v2 item = (OnNowItemView_v2) v.getTag();
				if(item != null){
					item.updateProgressBar();
				}
			}
		}
		
		boolean needToRefresh = false;
		for(int position = firstVisiblePosition; position <= lastVisiblePosition; ++position){
			// end is compared in seconds. Example: with end at 1000 and now at 1000500 ms,
			// 1000500/1000 is 1000, which is not below end, so a refresh is needed.
			if(currentPosterList[position].end <= Calendar.getInstance().getTimeInMillis() / 1000){
				needToRefresh = true;
			}
		}
		
		if(mListData != null){
			// The filtered list is set on every tick, but views redraw only when an end time
			// has passed.
			currentPosterList = Util.filterOnNowPosterForUser(mListData);
			adapter.setListData(currentPosterList);
		}
		
		if(needToRefresh){
			adapter.notifyDataSetChanged();
		}	
	}
	
	public void onPause(){
		unregisterAutoRefreshOnNowCarousel();
	}
	
	public void onResume(){
		if(mIsRefresh) {
			registerAutoRefreshOnNowCarousel();
			if(mListData != null){
				if(adapter == null){
					adapter = (OnNowHorzListViewAdapter) getAdapter();
				}
				
				// On resume the list is filtered again and redrawn unconditionally, which catches
				// up on the ticks missed while paused.
				adapter.setListData(Util.filterOnNowPosterForUser(mListData));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void onDestroy(){
		unregisterAutoRefreshOnNowCarousel();
	}
	
	public void setDataToRefresh(Poster[] listData){
		// The data is only stored here and takes effect on the next tick or on onResume.
		mListData = listData;
	}
}
