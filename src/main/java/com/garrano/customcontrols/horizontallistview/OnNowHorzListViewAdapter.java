/*
 * Shows on-now posters as OnNowItemView_v2 rows sized from dimension resources, with a divider
 * after every item except the last. The owning list swaps the array through setListData, and a
 * null array gives zero items.
 */
package com.garrano.customcontrols.horizontallistview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrano.api.data.Poster;
import com.garrano.fragments.tvguide.OnNowItemView_v2;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

public class OnNowHorzListViewAdapter extends BaseAdapter {
	
    private final String LOG_TAG = "OnNowHorzListViewAdapter";
    private Poster[] mPosters;
    private Context mContext;

    public OnNowHorzListViewAdapter(Context context , Poster[] posters){
        this.mPosters = posters;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPosters != null ? mPosters.length : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return mPosters != null ? mPosters[i] : null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int index, View convertView, final ViewGroup parent) {
		View view = convertView;

		// Views are built and filled only when convertView is null. A recycled view is returned as
		// it is, still holding the content it was first loaded with.
		if (view == null) {

			OnNowItemView_v2 itemView = new OnNowItemView_v2(mContext);
			view = itemView.mainView;
			itemView.llTitle.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.home_page_on_now_item_desc_width);
			itemView.llTitle.setPadding(Util.convertDpToPixel(5, mContext), Util.convertDpToPixel(5, mContext), mContext.getResources().getDimensionPixelSize(R.dimen.home_page_item_desc_padding_right), 0);
			itemView.mainView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.home_page_on_now_item_width);
			//Progress width
			itemView.rlProgressTime.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.home_page_on_now_item_progress_width);
			view.setTag(itemView);

			// A position beyond the array end gets a sized but empty row.
			if (index < mPosters.length) {
				
				itemView.loadData(mPosters[index]);

				//channel image width
				itemView.ivChannel.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.home_page_on_now_item_image_width);
			}
			
			// Example: with 4 posters, positions 0–2 get a divider and position 3 does not.
			if(index < mPosters.length - 1){
				itemView.showDivider();
			}

		}

		return view;

	}

	public Poster[] getListData(){
		 return mPosters;
	}
	
	public void setListData(Poster[] posters){
		Log.i(LOG_TAG, "setListData");
		// Observers are not notified here. Callers call notifyDataSetChanged themselves when they
		// want a redraw.
		mPosters = posters;
	}
	
	
}
