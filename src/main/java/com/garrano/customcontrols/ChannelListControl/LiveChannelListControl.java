/*
 * Wraps a ListView for live channels. setData builds a LiveChannelListAdapter from the given
 * entries and the current channel pid, then scrolls to the first entry whose pid matches.
 */
package com.garrano.customcontrols.ChannelListControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.utils.Util;

public class LiveChannelListControl extends ListView{
	
	/**
	 * Default item height is 60 dp converted to pixels.
	 */
	private int mItemHeight = Util.convertDpToPixel(60, getContext());
	private String mCurrentChannel;
	private LiveChannelListAdapter mAdapter;
	
	public LiveChannelListControl(Context context) {
		super(context);
	}

	public LiveChannelListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveChannelListControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemHeight( int height){
		this.mItemHeight = height;
	}
	
	/**
	 * The adapter captures this pid when setData creates it, so call this first for the highlight
	 * and the selection to use it.
	 */
	public void setCurrentChannel( String channelPID){
		this.mCurrentChannel = channelPID;
	}
	
	public void setData(ExoChannel[] channels){
		mAdapter = new LiveChannelListAdapter(getContext(), channels, mCurrentChannel);
		super.setAdapter(mAdapter);
		int channelLength = channels.length;
		// The first case-insensitive pid match is selected and the search stops. If nothing
		// matches, the selection is left alone.
		for(int i = 0 ; i < channelLength ; i++){
			if( channels[i].pid.equalsIgnoreCase(mCurrentChannel)){
				setSelection(i);
				break;
			}
		}
	}
}
