/*
 * Adapter that fills a grid with one PosterView per Poster and tags each cell view with its
 * PosterView so it can be reused. It holds the caller's list by reference, so the owner appends to
 * that list and calls notifyDataSetChanged to show new items.
 */
package com.garrano.fragments.newcategory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrano.api.data.Poster;
import com.garrano.customcontrols.poster.PosterView;

import java.util.List;

/***
 * NewCategoryAdapter: is implementation of BaseAdapter to parse and init all
 * posters into grid view.
 * 
 */
public class NewCategoryAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Shared with the caller, not copied; items the owner appends show up after the next notify.
	 */
	private List<Poster> mPosters;
	PosterView.PosterViewDelegate mPosterCallback;

	private String mHeaderTitle;


	public NewCategoryAdapter(Context context, List<Poster> posters, PosterView.PosterViewDelegate posterCallback) {
		mPosters = posters;
		mContext = context;
		mPosterCallback = posterCallback;
	}

	public NewCategoryAdapter(Context context, List<Poster> posters, PosterView.PosterViewDelegate posterCallback,String headerTitle) {
		mPosters = posters;
		mContext = context;
		mPosterCallback = posterCallback;
		mHeaderTitle=headerTitle;
	}

	@Override
	public int getCount() {
		return this.mPosters.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.mPosters.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Each position is its own view type, so a recycled convertView only comes from the same
	 * position. The max keeps the count at least 1 even for an empty list; 120 posters give 120
	 * types.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(getCount(), 1);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosterView posterView;
		if (convertView == null) {
			posterView = new PosterView(mContext, mPosterCallback);
			convertView = posterView.mMainView;
			// The PosterView goes in the tag so the reuse branch can get it back from the recycled
			// view.
			convertView.setTag(posterView);
		} else {
			posterView = (PosterView) convertView.getTag();
		}
		// Parse data model to view
		posterView.loadData(mPosters.get(position));
		// The header title is set on every bind, whether the cell is new or recycled.
		posterView.mHeaderTitle=mHeaderTitle;

		return convertView;
	}
}
