package com.garrano.fragments.tvguide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talrimex.mytv.R;

public class DateSelectionAdapter extends ArrayAdapter<DateSelectionItem> {

	Activity context;
	/**
	 * Rows read the dates from here by position. Callers swap in a new array and call
	 * notifyDataSetChanged, so the count follows this array, not the one given to super.
	 */
	public DateSelectionItem[] arrDate;

	public ProgramAdapter.ScrollEvent scrollEvent;

	public DateSelectionAdapter(Activity context, int textViewResourceId, DateSelectionItem[] arrDate, ProgramAdapter.ScrollEvent scrollEvent) {
		super(context, textViewResourceId, arrDate);
		this.context = context;
		this.arrDate = arrDate;
		this.scrollEvent = scrollEvent;
	}

	@Override
	public int getCount() {
		return arrDate.length;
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
	 * A new row is inflated on every call. The label and icon are left to scrollEvent, which gets
	 * each row with its position and the date count.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View row = inflater.inflate(R.layout.date_selection_spinner_item, parent, false);

		scrollEvent.scrollToPosition(position, arrDate.length, row);

		return row;
	}
}
