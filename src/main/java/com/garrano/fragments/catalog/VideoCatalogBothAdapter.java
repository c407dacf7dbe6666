/*
 * Extends the catalog adapter so that, when the filter bar's current genre equals the configured
 * VOD root channel, the list shows one carousel row per recorded channel instead of poster rows.
 * isSelectedAll decides the mode on each getCount and getView call, and loadData ignores new
 * posters while it holds. Carousels are filled from mPostersOfRecordedChannels, matched to
 * mRecordedChannels by index, once setPostersOfRecordedChannels supplies it.
 */
package com.garrano.fragments.catalog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garrano.activities.MainActivity;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CarouselView;
import com.garrano.customcontrols.CarouselView_;
import com.garrano.utils.Util;

public class VideoCatalogBothAdapter extends VideoCatalogAdapter {
    final String TAG = VideoCatalogBothAdapter.class.getSimpleName();
    AbstractModel[] mRecordedChannels;
    PosterGenre[] mPostersOfRecordedChannels;

    public VideoCatalogBothAdapter(Context context, Poster[] posters, View additionFirstItemView, CatalogFilterBar catalogFilterBar, AbstractModel[] recordedChannels) {
        super(context, posters, additionFirstItemView, catalogFilterBar);
        mRecordedChannels = recordedChannels;
    }

    @Override
    public void loadData(Poster[] posters, boolean loadMore) {
        Log.d(TAG, "[loadData] length:" + mPosters.length);
        if(!isSelectedAll())
            super.loadData(posters, loadMore);
    }

    public void setPostersOfRecordedChannels(PosterGenre[] postersOfRecordedChannels) {
        mPostersOfRecordedChannels = postersOfRecordedChannels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int posterRow = (int) Math.ceil((float) mPosters.length / (float) Util.getNumberItemInScreen());
        // In carousel mode the row count is one per recorded channel, whatever posters are held.
        if (isSelectedAll())
            posterRow = mRecordedChannels.length;
        return posterRow + additionViews.size();
    }

    @Override
    public View getView(int rowIdx, View convertView, ViewGroup parent) {
        View view;
        if (rowIdx < additionViews.size())
            view = additionViews.get(rowIdx);
        else {
            rowIdx -= additionViews.size();
            if (isSelectedAll())
                convertView = makeRowWithCarousel(convertView, rowIdx);
            else
                convertView = (convertView == null || !Integer.valueOf(mDataVersion).equals(convertView.getTag())) ? makeRowWithPoster(rowIdx) : convertView;
            view = convertView;
        }
        return view;
    }


    protected View makeRowWithCarousel(View convertView, int rowIdx) {
        Log.d(TAG, "[makeRowWithCarousel] rowIdx: " + rowIdx);
        AbstractModel recordedChannel =mRecordedChannels[rowIdx];
        CarouselView carouselView;
        // A poster row left at this position from poster mode is not a CarouselView and is
        // replaced.
        if (convertView != null && convertView instanceof CarouselView) {
            carouselView = (CarouselView) convertView;
        } else {
            carouselView = CarouselView_.build(MainActivity.getInstance());
            // Id and title are set only when the carousel is built; a recycled one keeps them,
            // which holds because the per-position view type returns the carousel made for the
            // same channel.
            carouselView.setMetaData(recordedChannel.pid, recordedChannel.title, null);

        }

        // Until the poster lists arrive, carousels stay empty; the notifyDataSetChanged in
        // setPostersOfRecordedChannels brings them back here, and dataLoaded keeps a filled
        // carousel from loading twice.
        if (mPostersOfRecordedChannels != null && !carouselView.dataLoaded)
            carouselView.loadData(mPostersOfRecordedChannels[rowIdx].posters);

        // Hides the divider line on the first carousel when the filter bar sits above it;
        // INVISIBLE keeps its space.
        if(rowIdx==0 && mCatalogFilterBar!=null)
            carouselView.vLine.setVisibility(View.INVISIBLE);

        return carouselView;
    }


    public boolean isSelectedAll() {
        // Without a filter bar this is false; otherwise currentGenre must be set. getCount and
        // getView call this on every pass.
        return mCatalogFilterBar != null && mCatalogFilterBar.currentGenre.equals(WebCMSDataManager.getInstance().getConfig().apiVodRootChannel);
    }
}
