/*
 * Feeds a ListView with up to two fixed header views followed by one carousel row per recorded
 * channel. Header positions come first, and each later position maps to mRecordedChannels[index -
 * headerCount]. Poster data arrives separately through setPostersOfRecordedChannels, which redraws
 * the list so carousels built earlier can load their posters. Each position reports its own view
 * type, so a view the list recycles for a position was built for that same position.
 */
package com.garrano.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.PosterGenre;
import com.garrano.customcontrols.CarouselView;
import com.garrano.customcontrols.CarouselView_;
import com.garrano.utils.Constant;

import java.util.ArrayList;

public class RecordedTVAdapter extends BaseAdapter {
	AbstractModel[] mRecordedChannels;
	PosterGenre[] mPostersOfRecordedChannels;
	/**
	 * Header views in display order: the first-item view, then the genre button list. Null ones
	 * are skipped, so the list holds zero to two views.
	 */
	ArrayList<View> additionViews = new ArrayList<View>();
	ListView mListView;
	View mAdditionFirstItemView;
	View mGenreButtonListView;

	public RecordedTVAdapter(final AbstractModel[] recordedChannels,
			ListView listView, View additionFirstItemView,
			View genreButtonListView) {
		mRecordedChannels = recordedChannels;
		mListView = listView;
		mAdditionFirstItemView = additionFirstItemView;
		mGenreButtonListView = genreButtonListView;
		if (mAdditionFirstItemView != null) {
			additionViews.add(mAdditionFirstItemView);
		}
		if (mGenreButtonListView != null) {
			additionViews.add(mGenreButtonListView);
		}
	}

	public void setPostersOfRecordedChannels(PosterGenre[] posterGenres) {
		mPostersOfRecordedChannels = posterGenres;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Headers count as rows. For example, 5 channels with both header views gives 7 rows.
		return mRecordedChannels.length + additionViews.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// There is one view type per row. Math.max keeps the count at 1 or more even when there
		// are no channels and no headers.
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, final ViewGroup parent) {
		// Header positions return the stored view directly and ignore convertView.
		if (index < additionViews.size()) {
			view = additionViews.get(index);
		} else {
			// For example, with two header views, index 2 maps to channel 0.
			int i = index - additionViews.size();
			AbstractModel recordedChannel = mRecordedChannels[i];
			CarouselView carouselView;

			// Metadata and the divider line are set only when a carousel is built, so a reused
			// carousel keeps the values from its creation.
			if (view == null || !(view instanceof CarouselView)) {
				carouselView = CarouselView_.build(MainActivity.getInstance());
				carouselView.setMetaData(recordedChannel.pid,
						recordedChannel.title, null);

				String currentPage = ScreenNavigation.getInstance().mSelectedPageTag;
				// The divider line is hidden only on the first channel row, except on the adult
				// and catalog pages, where every row shows it.
				if (i != 0 || Constant.PAGES.ADULT.equals(currentPage)
						|| Constant.PAGES.CATALOG.equals(currentPage)) {
					carouselView.vLine.setVisibility(View.VISIBLE);
				} else {
					carouselView.vLine.setVisibility(View.INVISIBLE);
				}
			} else {
				carouselView = (CarouselView) view;
			}

			// Posters load at most once per carousel. Loading waits until poster data has been
			// supplied and stops once the carousel reports dataLoaded. The poster array is indexed
			// like the channel array.
			if (mPostersOfRecordedChannels != null
					&& !carouselView.dataLoaded) {
				carouselView
						.loadData(mPostersOfRecordedChannels[i].posters);
			}
			view = carouselView;
		}
		return view;
	}
}
