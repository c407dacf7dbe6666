/*
 * Adapts a list of genres to drop-down rows, showing each title in upper case. The row at
 * mCurrentPosition gets a highlight background and a visible check mark. A fresh row is inflated
 * on every getView call, and the context must be an Activity for its layout inflater.
 * getPositionFromGenreId maps a genre pid to its row index for setCurrentPosition.
 */
package com.garrano.fragments.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrano.api.data.Genre;
import com.talrimex.mytv.R;

import java.util.ArrayList;

public class GenreDropBoxAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Genre> mGenres;
	private int mCurrentPosition = 0;
	
	public GenreDropBoxAdapter(Context context, ArrayList<Genre> genres){
		this.mContext = context;
		this.mGenres = genres;
	}


	public int getCount() {
		return mGenres.size();
	}


	public Object getItem(int position) {
		return mGenres.get(position);
	}


	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}


	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater  inflater = ((Activity) mContext).getLayoutInflater();
		view = inflater.inflate(R.layout.item_genre_drop_box, parent, false);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(mGenres.get(position).title.toUpperCase());
		
		
		TextView tvCheckIcon = (TextView) view.findViewById(R.id.tvCheckIcon);
		tvCheckIcon.setText("\u2713");
		
		if(position == mCurrentPosition){
			view.setBackgroundColor(mContext.getResources().getColor(R.color.drop_down_selected));
			tvCheckIcon.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	public void setCurrentPosition(int currentPosition){
		this.mCurrentPosition = currentPosition;
	}
	
	/**
	 * Returns the index of the first genre whose pid matches ignoring case. When none matches, the
	 * loop runs to the end and the result equals getCount().
	 */
	public int getPositionFromGenreId(String genreId){
		int position = 0;
	    for(Genre genre : mGenres){
	    	if(genre.pid.equalsIgnoreCase(genreId)){
	    		break;
	    	} else {
	    		position++;
	    	}
	    }
	    return position;
	}

}
