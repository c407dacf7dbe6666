/*
 * Shows a catalog page driven by a filter bar of genres and filters, loading posters in pages of
 * 50. After genres load, it builds the CatalogFilterBar and requests the first page for the bar's
 * current genre and filter. It also hooks list scrolling both to promoDelegate and to a load-more
 * check. A first-page response replaces the adapter through DeviceFactory, while a paged response
 * appends to it. offset, isLoadMore and offsetGeneration keep paging in order: offset grows after
 * each response, isLoadMore blocks overlapping page requests, and the generation counter drops
 * offset updates from an earlier selection.
 */
package com.garrano.fragments.catalog;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.factories.DeviceFactory;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.talrimex.mytv.R;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_catalog_v2)
public class CatalogFragment_v2 extends AbstractCatalogFragment implements ContentDataManagerDelegate.CatalogDataDelegate{

	private static final String TAG = "CatalogFragment_v2";

	@ViewById
	public ListView catalogListView;

	/**
	 * True while a next-page request is outstanding; it also makes the next response append to the
	 * adapter instead of replacing it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Number of posters already counted, sent as the paging offset; it is updated 500 ms after
	 * each successful response.
	 */
	private int offset = 0;
	/**
	 * Incremented on each new genre or filter selection, so that delayed offset updates from older
	 * responses are dropped.
	 */
	private int offsetGeneration = 0;
	private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
	String selectedFilterId = "";
	private Genre[] mGenre;
	
	private VideoCatalogAdapter mVideoCatalogAdapter;
	private CatalogFilterBar mCatalogFilterBar;

	@AfterViews
	public void initLayout()
	{
		mSpinner = (CustomSpinner) MainActivity.getInstance().findViewById(R.id.spinner);
		mSpinner.show();
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		promoSlide = new PromoSlide_v2(OTTApplication.sContext);
		// The slide is used as the list header only when the config enables it and adult mode is
		// off.
		mPromoSlideView = config.promoSlideEnabled && !config.isAdultMode ? promoSlide : null;

		mStartTimeMilisecond = new Date().getTime();

		mContentDataManager.setCatalogDelegate(this);
		mContentDataManager.loadCatalogGenres();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mPromoSlideView != null)
		{
		}
	}

	@Override
	public void onDestroyView()
	{
		// removeOnScrollChangedListener throws on an observer that is no longer alive, hence the
		// isAlive check.
		if (mScrollChangedListener != null && catalogListView != null && catalogListView.getViewTreeObserver().isAlive())
			catalogListView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		super.onDestroyView();
	}

	/**
	 * Empties the current adapter, resets offset to 0 and starts a new generation before
	 * requesting page one. mVideoCatalogAdapter must already exist.
	 */
	private void loadCatalogData(String currentGenre, String currentFilter){
		Log.d(TAG, "[loadCatalogData] " + currentGenre + " - " + currentFilter);
		
		selectedGenreId = currentGenre;
		selectedFilterId = currentFilter;
		
		mVideoCatalogAdapter.loadData(new Poster[0], false);

		offset = 0;
		offsetGeneration++;
		loadPostersByGenreAndFilter(currentGenre, currentFilter);
	}

	private void initFilterBar(Genre[] genres){

		mCatalogFilterBar = new CatalogFilterBar(MainActivity.getInstance());
		mCatalogFilterBar.setEventListener(new CatalogFilterBar.CatalogFilterBarListener() {

			
			// The request for the previous genre is cancelled before the new selection is loaded.
			public void clickedOnItem(String currentGenre, String currentFilter) {
				mContentDataManager.cancelRequest(selectedGenreId);
				Log.v(TAG, "[clickedOnItem] " + currentGenre + " - " + currentFilter);
				selectGenre(currentGenre);
			}
		});
		mCatalogFilterBar.loadGenreList(genres);
		mCatalogFilterBar.loadFilterList();
		// Applies the inherited selectedGenreId as the bar's initial genre.
		mCatalogFilterBar.setSelectedGenre(selectedGenreId);

	}

	public boolean isShowingDropDown(){
		return mCatalogFilterBar.isShowingDropDown();
	}

	@Override
	public void finishLoadCatalogGenres(boolean success, Genre[] genres)
	{

		if (success && !ArrayUtils.isEmpty(genres))
		{
			initFilterBar(genres);
			
			mGenre = genres;
			// First page, so offset is still 0 here.
			loadPostersByGenreAndFilter(mCatalogFilterBar.currentGenre, mCatalogFilterBar.currentFilter);

			mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener(){

				public void onScrollChanged() {
					View c = catalogListView.getChildAt(0);
					if(c != null){
						int scrolly = getScroll(catalogListView);
						if(promoDelegate != null){
							promoDelegate.onPageScrollTop(scrolly);
						}
					}
				}
			};
			catalogListView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);


			catalogListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					
					// Loads another page only when all of these hold: no page is pending, at least
					// one page has been counted, the posters fill whole pages of 50, and the bar
					// is not in its all-genres mode. After pages of 50 and 30 the length is 80, so
					// paging stops.
					if(!isLoadMore && offset != 0 && mVideoCatalogAdapter.getLengthOfPosters()%50 == 0
							&& !mCatalogFilterBar.isBothAndSelecedAll() && mVideoCatalogAdapter.getLengthOfPosters() != 0){
						
						int lastInScreen = firstVisibleItem + visibleItemCount;
						// load the next page once the last item is visible
						if((lastInScreen > 0) && (lastInScreen == totalItemCount)) {
							isLoadMore = true;
							Log.d(TAG, "[onLoadMore] ");
							loadPostersByGenreAndFilter(mCatalogFilterBar.currentGenre, mCatalogFilterBar.currentFilter);
						}

					}
				}
			});


			sendAnalytics();
		}
	}

	private void loadPostersByGenreAndFilter(String currentGenre, String currentFilter) {		
		Log.d(TAG, "[loadPostersByGenreAndFilter] " + currentGenre + " - " + currentFilter + " - " + offset);
		// The page size is 50, matching the multiple-of-50 check in onScroll.
		mContentDataManager.loadCatalogDataByGenreWithOrder(currentGenre, currentFilter, offset,50);
	}

	@Override
	public void finishLoadCatalogDataByGenreWithOrder(boolean success, final Poster[] posters, String genreId, String orderBy) {

		mSpinner.hide();
		// On failure only isLoadMore is reset, so further scrolling can request the same page
		// again.
		if(!success){
			isLoadMore = false;
		} else {
			if(promoDelegate != null){
				promoDelegate.onPromoSlideInitiated();
			}
			
			if (isLoadMore) {
				Log.v(TAG, "[finishLoadCatalogDataByGenreWithOrder] - Load more");
				mVideoCatalogAdapter.loadData(posters, true);

				// isLoadMore stays true for 2 more seconds after appending, which blocks further
				// page requests until then.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isLoadMore = false;
					}
				}, 2000);

			} else {
				Log.v(TAG, "[finishLoadCatalogDataByGenreWithOrder] - Change filter");
				// Every first-page response installs a new adapter in place of the old one.
				mVideoCatalogAdapter = DeviceFactory.createVideoCatalogAdapter(MainActivity.getInstance(), posters, mPromoSlideView,
						mCatalogFilterBar, mGenre);
				catalogListView.setAdapter(mVideoCatalogAdapter);
				// In the all-genres mode of VideoCatalogBothAdapter, per-genre posters are
				// requested and the filter drop-down is disabled. This is the only path that
				// requests them.
				if (mVideoCatalogAdapter instanceof VideoCatalogBothAdapter && ((VideoCatalogBothAdapter)mVideoCatalogAdapter).isSelectedAll()) {
					mContentDataManager.loadCatalogDataForGenres(mGenre, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);

					mCatalogFilterBar.enableFilterDropDown(false);
				} else {
					mCatalogFilterBar.enableFilterDropDown(true);
				}
			}


			// Captures the generation so that, 500 ms later, offset grows by this page's size only
			// if no new selection has reset it. For example, after a 50-poster first page, offset
			// goes from 0 to 50.
			final int generation = offsetGeneration;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (generation == offsetGeneration) {
						offset += posters.length;
					}
				}
			}, 500);

		}
	}

	@Override
	public void finishLoadCatalogDataForAllGenre(boolean success, PosterGenre[] posterGenres) {
		// Per-genre posters are requested only while a VideoCatalogBothAdapter is installed, and
		// the cast below relies on that.
		if (success && !ArrayUtils.isEmpty(posterGenres))
		{
			Log.d(TAG, "[finishLoadCatalogDataForAllGenre] posterGenres = " + posterGenres.length);
			((VideoCatalogBothAdapter) mVideoCatalogAdapter).setPostersOfRecordedChannels(posterGenres);
		}
	}

	@Override
	public void finishLoadCatalogDataForGenre(boolean success, Poster[] posters, String genreId) {

	}

	private void sendAnalytics()
	{
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			GAFlurryHandler.getInstance().analyticsLogScreen("ADULT content CRSL is loaded");
		} else {
			GAFlurryHandler.getInstance().analyticsLogScreen("CAT content CRSL is loaded");
		}

		// Milliseconds from initLayout to the arrival of genres, logged with an " ms" suffix.
		long loadTime = new Date().getTime() - mStartTimeMilisecond;
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			GAFlurryHandler.getInstance().analyticsLogEvent("Adult", "Load time Adult Page", String.valueOf(loadTime) + " ms");
		} else {
			GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page", "Load time Catalog Page", String.valueOf(loadTime) + " ms");
		}
	}

	@Override
	public void selectGenre(String genreId) {
		// The bar resolves the genre into currentGenre and currentFilter, which are then reloaded
		// from offset 0. The bar exists only after genres load.
		mCatalogFilterBar.setSelectedGenre(genreId);
		loadCatalogData(mCatalogFilterBar.currentGenre, mCatalogFilterBar.currentFilter);
		mSpinner.show();
	}
}
