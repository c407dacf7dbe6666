/*
 * Full-screen grid for one carousel tag that loads posters in pages of 50 and appends each page as
 * the user scrolls to the end. initContent resets the offset and list, registers this fragment as
 * the data manager's delegates and asks for the first page. After that, the scroll listener asks
 * for more, and isLoadMore blocks a second request while one is pending. Watch-list and
 * recently-watched pages return through finishLoadData, other tags through
 * finishLoadCatalogDataForGenre; both append to the list the adapter shares. As poster delegate it
 * also fetches a poster's channel and draws the logo on the visible cell showing that poster.
 */
package com.garrano.fragments.newcategory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.utils.APIConstant;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.fragments.AbstractFragment;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/***
 * NewCategoryFragment: display category item in full grid view screen
 */

@SuppressLint ("ValidFragment")
public class NewCategoryFragment extends AbstractFragment implements ContentDataManagerDelegate.CatalogDataDelegate, ContentDataManagerDelegate,PosterView.PosterViewDelegate {
	private static final String TAG = "NewCategoryFragment";

	private NewCategoryAdapter categoryAdapter;

	private GridView gridViewCategory;

	private ContentDataManager mContentDataManager;

	private List<Poster> mPosters;

	private CustomSpinner mSpinner;

	private int mOffset = 0;

	private TextViewCustom closeButton;

	private boolean isLoadMore = false;

	private TextView titleFragment;

	// Shown as the top-bar title and passed to the adapter for every cell.
	private String mHeader;

	// This variable used to store carousel tag of current page
	public String mCarouselTag;

	public NewCategoryFragment(String carouselTag, String header) {
		mCarouselTag = carouselTag;
		mHeader = header;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_category_layout, container, false);
		// The spinner lives in the host activity's layout, not in this fragment's view.
		mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);

		mapLayout(view);
		// Set all click, scroll listener for grid view
		setEventListeners();
		// Must run after mapLayout, since it uses the grid and title views found there.
		initContent();
		return view;
	}

	@Override
	public void onDestroyView() {
		mSpinner.hide();
		// Clears both delegates that initContent registered on the manager.
		mContentDataManager.setCatalogDelegate(null);
		mContentDataManager.setDelegate(null);
		super.onDestroyView();
	}

	// Method used to map view from fragment layout xml
	private void mapLayout(View view) {
		gridViewCategory = (GridView) view.findViewById(R.id.new_category_gridView);
		closeButton = (TextViewCustom) view.findViewById(R.id.new_category_btn_close);
		titleFragment = (TextView) view.findViewById(R.id.new_category_lbl_top_bar);
	}

	// Method used to init the click, on scroll listener
	private void setEventListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes an open detail screen first if one exists; otherwise closes this category
				// screen.
				if (ScreenNavigation.getInstance().mDetailFragment != null) {
					ScreenNavigation.getInstance().closeDetailFragment(false);
				} else {
					ScreenNavigation.getInstance().closeNewCategoryFragment();
				}
			}
		});

		gridViewCategory.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell is the last item: first 0, 12 visible, 12 total
				// gives 12 == 12. The lastInScreen > 0 test skips an empty grid, where 0 == 0.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen > 0) && (lastInScreen == totalItemCount) && !isLoadMore) {
					loadMoreData();
				}
			}

		});
	}

	public void initContent() {
		mSpinner.show();
		// Restarts paging from the first page; the list and adapter are rebuilt below.
		mOffset = 0;
		mContentDataManager = new ContentDataManager();
		mContentDataManager.setCatalogDelegate(this);
		mContentDataManager.setDelegate(this);
		gridViewCategory.setNumColumns(Util.getNumberItemInScreen());
		mPosters = new ArrayList<Poster>();
		categoryAdapter = new NewCategoryAdapter(getActivity(), mPosters, this, mHeader);
		gridViewCategory.setAdapter(categoryAdapter);
		titleFragment.setText(mHeader);
		// First request at offset 0; it also sets isLoadMore until a reply arrives.
		loadMoreData();
	}

	@Override
	public void finishLoadCatalogGenres(boolean success, Genre[] genres) {
	}

	// Call back method when finish loading data
	@Override
	public void finishLoadCatalogDataForGenre(boolean success, Poster[] posters, String genreId) {
		mSpinner.hideAfterDelay(500);
		isLoadMore = false;
		if (success && !ArrayUtils.isEmpty(posters)) {
			// Here the offset moves only when a successful, non-empty page arrives; a failed or
			// empty reply leaves it, so the next scroll asks for the same page.
			mOffset += 50;
			updateGridView(posters);
		}
	}

	// Update new data to the grid view
	private void updateGridView(Poster[] posters) {
		// Appends to the same list instance the adapter holds, so notifyDataSetChanged is enough
		// to show it.
		Collections.addAll(mPosters, posters);
		categoryAdapter.notifyDataSetChanged();
	}

	// Method used to check current poster is exist in master list or not
	private boolean isPostersContains( Poster poster) {
		for (final Poster p : mPosters) {
			if (p.pid.equalsIgnoreCase(poster.pid)) {
				return true;
			}
		}
		return false;
	}

	// Does nothing until a manager exists. The endpoint is chosen by carousel tag, and the page
	// size of 50 matches the offset step in the finish callbacks. The two personal lists need
	// OTTApplication.sToken to be set.
	private void loadMoreData() {
		if (mContentDataManager != null) {
			Log.d(TAG, "[loadMoreData][offset]: " + mOffset);
			isLoadMore = true;
			if (Constant.MYTV_CAROUSEL_TAG.WATCH_LIST.equals(mCarouselTag)) {
				mContentDataManager.loadWatchList(OTTApplication.sToken.token,
						Constant.MYTV_CAROUSEL_TAG.WATCH_LIST, mOffset, 50);
			} else if (Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equals(mCarouselTag)) {
				mContentDataManager.loadRecentlyWatched(
						OTTApplication.sToken.token, Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED, mOffset, 50);
			} else {
				mContentDataManager.loadCatalogDataForGenre(mCarouselTag, mOffset, 50);
			}
		}
	}

	@Override
	public void finishLoadData(Poster[] posters, String tag) {
		mSpinner.hideAfterDelay(500);
		isLoadMore = false;
		// Unlike the genre callback, the offset moves by 50 on every reply here, even an empty
		// one.
		mOffset += 50;
		if (!ArrayUtils.isEmpty(posters)) {
			if (Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equals(mCarouselTag)) {
				List<Poster> filterList = new ArrayList<>();
				for (int i = 0; i < posters.length; i++) {
					// For recently watched, posters whose pid starts with "LCH_" are dropped and
					// the rest are tagged with this carousel. Fifty returned with three such
					// posters append 47 while the offset still moves 50.
					if (!posters[i].pid.startsWith("LCH_")) {
						posters[i].parentTag = mCarouselTag;
						filterList.add(posters[i]);
					}

				}
				Poster[] newPosters = new Poster[filterList.size()];
				posters = filterList.toArray(newPosters);
			}

			updateGridView(posters);
		}
	}

	@Override
	public void failLoadData(String tag) {
		// Hides the spinner at once and clears the flag so a later scroll can retry; the offset is
		// left as it was.
		mSpinner.hide();
		isLoadMore = false;
	}

	@Override
	public void finishLoadCatalogDataForAllGenre(boolean success, PosterGenre[] posters) {
	}

	@Override
	public void finishLoadMoreDataForEPG(Poster[] posters, String tag, APIConstant.DIRECTION direction) {
	}

	@Override
	public void showOrHidePlayButton(PosterView posterView) {
	}

	@Override
	public void showOrHideReminderIcon(PosterView posterView) {

	}

	@Override
	public void loadChannelOfPoster(Poster poster) {
		// Creates a manager if none exists yet, for example before initContent has run.
		if (mContentDataManager == null)
			mContentDataManager = new ContentDataManager();
		mContentDataManager.setPosterDataDelegate(new ContentDataManagerDelegate.PosterDataDelegate() {

			@Override
			public void finishLoadChannelOfPoster(boolean success, Channel channel, Poster poster) {
				if (success && channel != null) {
					int first = gridViewCategory.getFirstVisiblePosition();
					int last = gridViewCategory.getLastVisiblePosition();
					// The visible count comes from the first and last visible positions: 10 to 21
					// gives 12. getChildAt counts from the first visible child, so i starts at 0.
					int numberOfVisible = last - first + 1;
					View v;
					PosterView posterView;
					for (int i = 0; i < numberOfVisible; i++) {
						v = gridViewCategory.getChildAt(i);
						if (v == null)
							continue;
						posterView = (PosterView) v.getTag();
						// Compares object identity, not pid, so only the cell bound to this exact
						// Poster instance matches. If that cell has scrolled off, no logo is
						// drawn.
						if (posterView == null || posterView.mPoster != poster) {
							continue;
						} else {
							posterView.displayChannelLogo(channel);
							break;
						}
					}
				}
			}
		});
		mContentDataManager.loadChannelOfPoster(poster);
	}

	@Override
	public void finishLoadCatalogDataByGenreWithOrder(boolean success, Poster[] posters, String genreId,String orderId) {

	}
}
