/*
 * Lays out an EPG grid in which each list row is a FrameLayout holding one channel's program
 * items, positioned horizontally by time. setData and reloadData record the time window and width,
 * build every row on a background thread, then install a new TVGuideEPGAdapter on the UI thread.
 * Item widths and offsets convert seconds to pixels as mEPGWidth / SECOND_IN_DAY.
 * updateOnNowForRow, called by the adapter and on time changes, restyles items as past, on now or
 * future against the current clock.
 */
package com.garrano.customcontrols.TVGuideEPGControl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.utils.DateUtil;
import com.garrano.utils.ListViewUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TVGuideEPGListView extends ListView{
	static final String LOG_TAG = TVGuideEPGListView.class.getSimpleName();

	/**
	 * Static and set at class load, so MainActivity must already have an instance; setStyle
	 * changes it for every list.
	 */
	static int sRowHeight = Util.convertDpToPixel(60, MainActivity.getInstance());

	public TVGuideEPGListView(Context context) {
		super(context);
	}

	public TVGuideEPGListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVGuideEPGListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	LayoutInflater mInflater = MainActivity.getInstance().getLayoutInflater();
	TVGuideEPGView.TVGuideEPGViewListener mListenter;
	TVGuideEPGListViewListener mListViewListener;
	long mDateToLoadInSecond;
	long mCurrentDate;
	int mEPGWidth;
	/**
	 * Length of the visible window; reloadData replaces both values with a span chosen by the
	 * caller.
	 */
	int MINUTE_IN_DAY = 1 * 24 * 60;
	int SECOND_IN_DAY = MINUTE_IN_DAY * 60;
	TVGuideEPGAdapter mAdapter;
	int mReloadGeneration;

	public void setListener(TVGuideEPGView.TVGuideEPGViewListener listenter) {
		this.mListenter = listenter;
	}
	public void setListViewListener(TVGuideEPGListViewListener listViewListener) {
		this.mListViewListener = listViewListener;
	}
	public void setStyle (int rowHeight) {
		sRowHeight = rowHeight;
	}
	long mCurrentSecond;

	public void setData(final Poster[] posters, Date dateToLoad) {
		mEPGWidth = getWidth();
        mCurrentDate = dateToLoad.getTime() / 1000;
        mDateToLoadInSecond = mCurrentDate;
        mCurrentSecond = new Date().getTime()/1000;
        // Each load takes a new number, and its rows are installed only if no later setData or
        // reloadData has started since, so stale rows never replace newer ones.
        final int generation = ++mReloadGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
        		final List<View> rows = createRows(posters);
        		// When wasDestroy is set, the built rows are dropped without touching the UI.
        		if (!wasDestroy) {
	                MainActivity.getInstance().runOnUiThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			if (generation != mReloadGeneration) {
		        				return;
		        			}
		        			mAdapter = new TVGuideEPGAdapter(rows, TVGuideEPGListView.this);
		        			setAdapter(mAdapter);
		        			setVisibility(View.VISIBLE);
		        		}
	        		});
        		}
            }
        });
        thread.start();
	} 
	
	public interface TVGuideEPGListViewListener {
		void finishReloadData();
	}

	/**
	 * Unlike setData, this takes the window length and width from the caller and calls
	 * finishReloadData after the rows are installed. Example: minuteInDay 180 gives SECOND_IN_DAY
	 * 10800, so a one-hour program spans a third of EPGWidth.
	 */
	public void reloadData(final Poster[] posters, Date dateToLoadInSeCond, final int minuteInDay, int EPGWidth) {
			MINUTE_IN_DAY = minuteInDay;
	        SECOND_IN_DAY = MINUTE_IN_DAY*60;
	        mEPGWidth = EPGWidth;
	        final int generation = ++mReloadGeneration;
	        mDateToLoadInSecond = dateToLoadInSeCond.getTime() / 1000;
	        // mCurrentDate, which isCurrentDate reads, moves only for a full-day window.
	        if (minuteInDay == 1*24*60) {
	        	mCurrentDate = mDateToLoadInSecond;
	        }
	        
	        Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	        		final List<View> rows = createRows(posters);
	        		if (!wasDestroy) {
	        			MainActivity.getInstance().runOnUiThread(new Runnable() {
	        				@Override
	        				public void run() {
	    	        			if (generation != mReloadGeneration) {
	    	        				return;
	    	        			}
	    	        			mAdapter = new TVGuideEPGAdapter(rows, TVGuideEPGListView.this);
	    	        			setAdapter(mAdapter);
	    	        			setVisibility(View.VISIBLE);
	    	        			if (mListViewListener != null) {
	    	        				mListViewListener.finishReloadData();
	    	        			}
	        				}
	        			});
	        		}
	            }
	        });
	        thread.start();
	}
	
	/**
	 * Posters must be grouped by channel in the order of mChannels. A poster whose liveChannelPid
	 * differs from the current channel starts a new row and advances to the next channel. The
	 * first row exists before the loop, so an empty array yields one empty row.
	 */
	private List<View> createRows(Poster[] posters) {
		 Log.d(LOG_TAG, "START createRows of items:" + posters.length);
		 List<View> rows = new ArrayList<View>();
		 FrameLayout row = new FrameLayout(MainActivity.getInstance());
		 row.setLayoutParams(new AbsListView.LayoutParams(mEPGWidth , sRowHeight));
		 rows.add(row);
		 Channel[] mChannels = WebCMSDataManager.getInstance().mChannels;
		 int nextIndex = 0;
		 Channel channel = mChannels[nextIndex++];
		 for (final Poster poster : posters) {
			 if (channel.pid.equalsIgnoreCase(poster.liveChannelPid)) {
				createAItemView(poster, row);
			 }  else {
				row = new FrameLayout(MainActivity.getInstance());
			 	row.setLayoutParams(new AbsListView.LayoutParams(mEPGWidth  , sRowHeight));
			 	createAItemView(poster, row);
			 	rows.add(row);
				channel = WebCMSDataManager.getInstance().mChannels[nextIndex++];
			 }
		}
		 Log.d(LOG_TAG, "END createRows");
		 return rows;
	}

	public boolean wasDestroy;
	/**
	 * Example: with mEPGWidth 1440 and SECOND_IN_DAY 86400, a 3600-second program starting 7200
	 * seconds after mDateToLoadInSecond gets width 60 px and left margin 120 px.
	 */
	private void createAItemView(final Poster poster, final FrameLayout row) {
		int itemW = (int) ((poster.end - poster.start) * mEPGWidth / SECOND_IN_DAY) ;
		int leftMargin = (int) ((poster.start - mDateToLoadInSecond) * mEPGWidth / SECOND_IN_DAY) ;
		
		final View itemView = mInflater.inflate(R.layout.epg_item_view, null);
		// The tag carries the poster so updateOnNowForRow can later read its start and end.
		itemView.setTag(poster);
		row.addView(itemView);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemView.getLayoutParams();
		lp.width = itemW;
		lp.leftMargin = leftMargin;

		TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
		txtTitle.setText(poster.title);
		TextView txtStartTime = (TextView) itemView.findViewById(R.id.txtStartTime);
		
		txtStartTime.setText(DateUtil.getDate(poster.start, "HH:mm"));

		// Returning true consumes the gesture so ACTION_UP reaches this listener. DOWN records
		// this list as the click source, and UP reports the poster.
		itemView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(LOG_TAG, "onTouch on ItemView");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ListViewUtil.clickSource = TVGuideEPGListView.this;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(mListenter != null) {
						Log.d(LOG_TAG, "clickedOnPoster");
						mListenter.clickedOnPoster(poster);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Every child's tag must be a Poster from createAItemView. On-now items are restyled only
	 * while their overlay is hidden, and future items only while it still shows, which avoids
	 * repeat work. Past items are restyled on every call.
	 */
	public void updateOnNowForRow(ViewGroup row) {
		mCurrentSecond = new Date().getTime()/1000;
		for (int j = 0; j < row.getChildCount(); j++) {
			View itemView = row.getChildAt(j);
			Poster poster = (Poster) itemView.getTag();
			FrameLayout onNowFutureBg = (FrameLayout) itemView.findViewById(R.id.frameBgOnNowFuture);
			if (poster.start < mCurrentSecond && mCurrentSecond  < poster.end) {
				if (onNowFutureBg.getVisibility() != View.VISIBLE) {
					setStyleForEPGItem(itemView, true, false);
				}
				// The overlay's left margin marks elapsed time as minutes since start times width,
				// divided by minutes in the window. Example: 30 minutes in, width 1440,
				// 1440-minute window gives 30 px.
				int currentMinute = (int) (mCurrentSecond - poster.start) / (60);
				int lefMarginOfFuture = currentMinute* mEPGWidth  / (SECOND_IN_DAY/60);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) onNowFutureBg.getLayoutParams();
				lp.leftMargin = lefMarginOfFuture;
				onNowFutureBg.requestLayout();
			} else if(poster.end < mCurrentSecond) {
				setStyleForEPGItem(itemView, false, true);
			} else if (onNowFutureBg.getVisibility() == View.VISIBLE) {
				setStyleForEPGItem(itemView, false, false);
			}
		}
	}
	public void updateOnNowRowsWhenTimeChanged() {
		// Only visible positions are refreshed, and mAdapter must already be set by a completed
		// load.
		for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
			ViewGroup row = (ViewGroup) mAdapter.getItem(i);
			updateOnNowForRow(row);
		}
	}




	/**
	 * isOnNow wins over isPassed; with both false the item gets the future style. Only the on-now
	 * style shows the frameBgOnNowFuture overlay.
	 */
	private void setStyleForEPGItem(View itemView, boolean isOnNow, boolean isPassed) {
		View onNowFutureBg = itemView.findViewById(R.id.frameBgOnNowFuture);
		View contentView = itemView.findViewById(R.id.frameContent);
		TextViewCustom txtTitle = (TextViewCustom) itemView.findViewById(R.id.txtTitle);
		TextView txtStartTime = (TextView) itemView.findViewById(R.id.txtStartTime);

		if (isOnNow) {
			onNowFutureBg.setVisibility(View.VISIBLE);
			contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.epg_bg_program_onnow_past));
			txtTitle.setFontFamilyCustom(getContext().getResources().getString(R.string.font_App_Normal));
			txtTitle.setTextColor(Color.BLACK);
			txtStartTime.setTextColor(Color.WHITE);
		} else if (isPassed) {
			onNowFutureBg.setVisibility(View.GONE);
			contentView.setBackgroundColor(getResources().getColor(R.color.home_bg));
			txtTitle.setFontFamilyCustom(getContext().getResources().getString(R.string.font_App_Normal));
			txtTitle.setTextColor(getResources().getColor(R.color.tv_guide_header_time_color));
			txtStartTime.setTextColor(getResources().getColor(R.color.tv_guide_header_time_color));
		} else {
			onNowFutureBg.setVisibility(View.GONE);
			contentView.setBackgroundColor(getResources().getColor(R.color.home_bg));
			txtTitle.setFontFamilyCustom(getContext().getResources().getString(R.string.font_App_Normal));
			txtTitle.setTextColor(Color.WHITE);
			txtStartTime.setTextColor(getResources().getColor(R.color.blue_program_time));
		}
	}

	/**
	 * True when mCurrentDate, in seconds, equals the day that getDayOfDate returns for now.
	 */
	private boolean isCurrentDate() {
		Date currentDay =  com.garrano.api.utils.DateUtil.getDayOfDate(new Date());
		if (mCurrentDate == currentDay.getTime()/1000) {
			return true;
		} else {
			return false;
		}
	}
}
