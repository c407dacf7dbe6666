/*
 * Wraps a ListView so that callers pass a channel array and a row height, and it builds a
 * ChannelListAdapter from them.
 */
package com.garrano.customcontrols.ChannelListControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garrano.api.data.Channel;
import com.garrano.utils.Util;

public class ChannelListControl extends ListView {

	public ChannelListAdapter mAdapter;
	/**
	 * Default row height is 60 dp converted to pixels for this view's context.
	 */
	int sRowHeight = Util.convertDpToPixel(60, getContext()); //60 is default
	boolean mShowChannelName;
	
	public ChannelListControl(Context context) {
		super(context);
	}

	public ChannelListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelListControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The height is copied into the adapter only in setData, so calling this after setData leaves
	 * the current rows unchanged.
	 */
	public void setStyle(int rowHeight) {
		sRowHeight = rowHeight;
	}
	
	public void setData(Channel[] channels, boolean showChannelName) {
		mShowChannelName = showChannelName;
		mAdapter  = new ChannelListAdapter(channels, showChannelName, sRowHeight);
		super.setAdapter(mAdapter);
	}
}
