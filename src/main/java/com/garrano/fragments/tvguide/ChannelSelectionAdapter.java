/*
 * Spinner adapter that shows each channel's title in a row and reports every row it builds, with
 * its position and the channel count, to a ProgramAdapter.ScrollEvent.
 */
package com.garrano.fragments.tvguide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrano.api.data.Channel;
import com.talrimex.mytv.R;

public class ChannelSelectionAdapter extends ArrayAdapter<Channel> {

	Activity context;
	/**
	 * Kept alongside the ArrayAdapter's own list so rows index it directly.
	 */
	public Channel[] arr;
	
	public ProgramAdapter.ScrollEvent scrollEvent;
	
	public ChannelSelectionAdapter(Activity context, int textViewResourceId, Channel[] arr, ProgramAdapter.ScrollEvent scrollEvent) {
		super(context, textViewResourceId, arr);
		this.context = context;
		this.arr = arr;
		this.scrollEvent = scrollEvent;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a new row on every call without reusing convertView, for both the closed and
	 * drop-down views; scrollEvent must be non-null.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		Channel c = arr[position];

		LayoutInflater inflater = context.getLayoutInflater();
		View row = inflater.inflate(R.layout.date_selection_spinner_item, parent, false);

		TextView label = (TextView) row.findViewById(R.id.txt_date);
		label.setText(c.title);
		
		scrollEvent.scrollToPosition(position, arr.length, row);

		return row;
	}
}
