/*
 * Provides a horizontal poster strip that snaps to poster boundaries after a scroll, throttles
 * scroll events, and acts as the delegate for its poster views. Unless the list is already at the
 * end of its content, finishMove posts a delayed correction that aligns the first child to a
 * multiple of the poster width. Poster views call back into it to toggle one shared play button
 * and to ask for their channel logo. The logo is fetched through a lazily created
 * ContentDataManager and applied to the matching visible child. Reminder updates go on to an
 * optional delegate.
 */
package com.garrano.customcontrols.horizontallistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garrano.OTTApplication;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;

import java.util.Date;

public class CustomHorizontalListView extends HorzListView implements PosterView.PosterViewDelegate{
	final static String LOG_TAG = "CustomHorizontalListView";	
	boolean wasItemMoved;
	public PosterView mPosterViewShowPlayButton;
	private long mCurrentScrollTime;
	private float mFirstX;
	String mCurrentPage;
	ContentDataManager mContentDataManager;	
	int currentOffset = 0;
	
	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	private OnUpdateReminderInfoPosterDelegate mOnUpdateReminderInfoPosterDelegate;
	public void setOnUpdateReminderInfoPosterDelegate(OnUpdateReminderInfoPosterDelegate delegate) {
		mOnUpdateReminderInfoPosterDelegate = delegate;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The height is the poster height plus 60dp. The cast requires the parent's layout params
		// to be FrameLayout params.
		lp.height = Constant.SIZE.POSTER_H + Util.convertDpToPixel(60, OTTApplication.sContext);
		requestLayout();
	}
	
	@Override
	protected void finishMove() {
		int scrollOffset = this.computeHorizontalScrollOffset();
		int scrollExtent = this.computeHorizontalScrollExtent();
		int scrollRange = computeHorizontalScrollRange();
		
		// No snap is applied once offset plus extent reaches the range, meaning the end of the
		// content is already in view.
		if (scrollOffset + scrollExtent >= scrollRange) return;

		// Snap to the nearest poster once scrolling has settled
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				View v = getChildAt(0);
				int firstLeft = Math.abs(v.getLeft());
				// Example: with a poster width of 200 and the first child's left at -260,
				// firstLeft is 260 and remain is 60. Because 60 is not above 100,
				// trackMotionScroll(60) is called. At -350, remain is 150 and becomes -50, which
				// shifts in the opposite direction to the other boundary.
				int remain = firstLeft%Constant.SIZE.POSTER_W;
				Log.d(LOG_TAG, "[finishMove] "+  "firstLeft:" +firstLeft + " remain:"+remain + " itemW:"+Constant.SIZE.POSTER_W);
				if( remain > Constant.SIZE.POSTER_W /2D) {
					remain = remain - Constant.SIZE.POSTER_W;
				} 
				
				trackMotionScroll(remain);				
			}
			
		}, 300);
		
	}
			
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		long currentScrollTime = new Date().getTime();	
		// The timestamp is updated only when an event is swallowed. An event arriving more than
		// 500 ms after that update returns false without reaching the base class, so during a long
		// drag one event is dropped about every 500 ms.
		if( currentScrollTime - mCurrentScrollTime >500){
			mCurrentScrollTime = currentScrollTime;			
			mFirstX = e2.getX();
			return false;
		}
		else 
			return super.onScroll(e1, e2, distanceX, distanceY);	
	}
	
	@Override
	public void showOrHidePlayButton(PosterView posterView) {
		
		// Passing null hides the recorded poster's play button and clears the record. A non-null
		// view has its button shown and becomes the recorded one.
		if (posterView == null) {
			if (mPosterViewShowPlayButton != null)
				mPosterViewShowPlayButton.setPlayButtonVisible(false);			
			mPosterViewShowPlayButton = null;
			
		}
			
		else {
			posterView.setPlayButtonVisible(true);
			mPosterViewShowPlayButton = posterView;
		}
	}
	
	@Override
	public void loadChannelOfPoster(Poster poster) {
		if (mContentDataManager == null) 
			mContentDataManager = new ContentDataManager();
			
			// The delegate is replaced on every call, so the manager holds only the most recent
			// callback.
			mContentDataManager.setPosterDataDelegate(new ContentDataManagerDelegate.PosterDataDelegate() {
				
				@Override
				public void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster) {
					if (!success || channel == null)
						return;
					
					int first = getFirstVisiblePosition();
					int last = getLastVisiblePosition();
					// Child indexes start at 0 for the first visible position, so the scan covers
					// exactly the visible children.
					int count = (last - first) + 1;
					
					Log.d(LOG_TAG, "[finishLoadChannelOfPoster] first: "+ first + " last:" + last + " children: "+ getChildCount());
					
					for (int i=0; i< count; i++) {
						View v = getChildAt(i);
						if (v == null)
							continue;
						// The whole scan ends at the first child whose tag is not a PosterView.
						if (! (v.getTag() instanceof PosterView)) 
							return;
						
						PosterView secondPosterView = (PosterView) v.getTag();				
						// The match is by reference, so only the exact Poster instance that was
						// loaded gets the logo.
						if ((secondPosterView != null) && (secondPosterView.mPoster == poster)) {
							secondPosterView.displayChannelLogo(channel);
							return;
						}
					}			
				}
			});
		mContentDataManager.loadChannelOfPoster(poster);
	}
	
	
	@Override
	public void showOrHideReminderIcon(final PosterView posterView) {
		Log.d(LOG_TAG, "showOrHideReminderIcon");
		// The update is ignored when no delegate has been set.
		if (mOnUpdateReminderInfoPosterDelegate != null) mOnUpdateReminderInfoPosterDelegate.onUpdate(posterView);
	}
	
	public interface OnUpdateReminderInfoPosterDelegate {
		public void onUpdate(PosterView posterView);
	}
}
