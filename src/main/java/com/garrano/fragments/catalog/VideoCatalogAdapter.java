/*
 * Lays posters out as list rows of Util.getNumberItemInScreen() each, after fixed header views
 * such as the filter bar. getView maps positions to headers first, then to poster rows built by
 * makeRowWithPoster. loadData either replaces the data, bumping mDataVersion so recycled rows are
 * rebuilt, or appends, topping up the partial last row in place through lastRow.
 */
package com.garrano.fragments.catalog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrano.api.data.Poster;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class VideoCatalogAdapter extends BaseAdapter {
    final String TAG = VideoCatalogAdapter.class.getSimpleName();
    ArrayList<View> additionViews = new ArrayList<>();
    Context mContext;
    Poster[] mPosters;
    View mAdditionFirstItemView;
    CatalogFilterBar mCatalogFilterBar;
    /**
     * Row holding the final poster, kept while it may still have empty slots for loadData to fill.
     */
    LinearLayout lastRow;
    int mPaddingLeft;
    int mDataVersion;

    public VideoCatalogAdapter(Context context, Poster[] posters, View additionFirstItemView, CatalogFilterBar catalogFilterBar) {
        super();
        mPosters = posters;
        mContext = context;

        mAdditionFirstItemView = additionFirstItemView;
        mCatalogFilterBar = catalogFilterBar;

        // Used on both sides of each row; because the multiplication runs before the integer
        // division, a resource of 10 and 5 items gives 50 / 2 = 25.
        mPaddingLeft= mContext.getResources().getInteger(R.integer.image_with_small) * Util.getNumberItemInScreen()/2;

        if(mAdditionFirstItemView != null) additionViews.add(mAdditionFirstItemView );
        if(catalogFilterBar!= null) additionViews.add(mCatalogFilterBar);
    }

    public void loadData(final Poster[] posters, boolean loadMore) {
        if (loadMore && !ArrayUtils.isEmpty(mPosters) && !ArrayUtils.isEmpty(posters)) {
            //if filling up
            int column = Util.getNumberItemInScreen();
            // Empty slots in the last row: 4 columns and 10 posters give (4 - 10 % 4) % 4 = 2;
            // with 12 posters the outer modulo turns 4 into 0.
            int missItem = (column - mPosters.length % column) % column;
            for (int i = 0; i < missItem; i++){
                PosterView posterView = new PosterView(mContext, null);
                if (i < posters.length && lastRow != null) {
                    posterView.loadData(posters[i]);
                    lastRow.addView(posterView.mMainView);
                }
            }
            // The old last row is now full; with fewer new posters than slots it stays, and the
            // next call recomputes the gap from the new length.
            if (posters.length >= missItem) lastRow = null;

            mPosters = ArrayUtils.addAll(mPosters, posters);
        } else {
            mPosters = posters;
            mDataVersion++;
            lastRow = null;
        }
        Log.d(TAG, "[loadData] length:" + mPosters.length);

        notifyDataSetChanged();
    }

    public int getLengthOfPosters() {
        return (ArrayUtils.isEmpty(mPosters)) ? 0 : mPosters.length;
    }

    @Override
    public int getCount() {
        // Rounds up so a partial row counts: 10 posters in 4 columns give 3 rows.
        int posterRow = (int) Math.ceil((float) mPosters.length / (float) Util.getNumberItemInScreen());
        return posterRow + additionViews.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return 500;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so the list only offers back the view built at
        // that position and the version tag alone decides reuse; the list does not recycle views
        // at position 500 and beyond.
        return (position < getViewTypeCount()) ? position : IGNORE_ITEM_VIEW_TYPE;

    }


    @Override
    public View getView(int rowIdx, View convertView, ViewGroup parent) {
        View view;
        if (rowIdx < additionViews.size())
            view = additionViews.get(rowIdx);
        else {
            rowIdx -= additionViews.size();
            view = (convertView == null || !Integer.valueOf(mDataVersion).equals(convertView.getTag())) ? makeRowWithPoster(rowIdx) : convertView;
        }

        return view;
    }

    protected LinearLayout makeRowWithPoster(int rowIdx) {
        LinearLayout llItem = new LinearLayout(mContext);
        llItem.setOrientation(LinearLayout.HORIZONTAL);
        llItem.setPadding(mPaddingLeft, 0, mPaddingLeft, 0);
        llItem.setTag(mDataVersion);

        for (int i = 0; i < Util.getNumberItemInScreen(); i++) {
            PosterView posterView = new PosterView(mContext, null);
            int posterIdx = rowIdx * Util.getNumberItemInScreen() + i;
            posterView.loadData(mPosters[posterIdx]);
            if (mCatalogFilterBar != null) posterView.mHeaderTitle=mCatalogFilterBar.getSelectedGenreTitle();

            llItem.addView(posterView.mMainView);

            // Stops on a partial final row and records it for loadData.
            if (posterIdx == mPosters.length - 1) {
                //END
                lastRow = llItem;
                break;
            }

        }

        return llItem;
    }
}
