/*
 * Serves prebuilt EPG row views to a ListView. Before returning a row, it asks the owning
 * TVGuideEPGListView to refresh that row's on-now styling; setData swaps the list and notifies
 * observers.
 */
package com.garrano.customcontrols.TVGuideEPGControl;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TVGuideEPGAdapter extends BaseAdapter {

	static final String LOG_TAG = TVGuideEPGAdapter.class.getSimpleName();
	TVGuideEPGListView mGridView;

	public TVGuideEPGAdapter(List<View> rows, TVGuideEPGListView gridView) {
		super();
		this.mRows = rows;
		this.mGridView = gridView;
	}
	
	public void setData(List<View> rows) {
		this.mRows = rows;
		this.notifyDataSetChanged();
	}

	List<View> mRows;
	
	@Override
	public int getCount() {
		Log.d(LOG_TAG, "getCount = " + mRows.size());
		return mRows.size();
	}

	@Override
	public View getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   // Rows are built ahead of time, so convertView is never reused, and each stored row must be
	   // a ViewGroup for this cast.
	   ViewGroup row =  (ViewGroup)this.mRows.get(position);
	   mGridView.updateOnNowForRow(row);
	   return row;
	}
}
