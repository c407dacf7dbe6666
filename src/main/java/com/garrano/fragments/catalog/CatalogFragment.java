/*
 * Shows the catalog page. On view creation it shows the shared spinner, picks an optional promo
 * slide header, registers itself as the catalog data delegate and requests the genre list. When
 * genres arrive it builds a RecordedTVAdapter over them and, on the catalog page, adds a
 * scrollable grid of genre buttons as a further header. It then requests posters for all genres
 * and hands them to the adapter when they return. A genre selection stored in selectedGenreId is
 * applied by scrolling the list to that genre's row, either at once or one second after genres
 * load. List scroll offsets are relayed to promoDelegate.
 */
package com.garrano.fragments.catalog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Genre;
import com.garrano.api.data.Poster;
import com.garrano.api.data.PosterGenre;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.PromoSlide.AbstractPromoSlideFragment;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.fragments.RecordedTVAdapter;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EFragment(R.layout.fragment_catalog)
public class CatalogFragment extends AbstractCatalogFragment implements ContentDataManagerDelegate.CatalogDataDelegate
{
	private static final String TAG = "CatalogFragment";

	@ViewById
	public ListView catalogListView;

	RecordedTVAdapter mRecordedTVAdapter;
	public View genreButtonListView;
	
	/**
	 * Genres from the last successful load; while null or empty, genre lookups return -1.
	 */
	private Genre[] mGenres;

	/**
	 * Kept so onDestroyView can unregister this same listener instance.
	 */
	private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
	
	@AfterViews
	public void initLayout()
	{
		mSpinner = (CustomSpinner) MainActivity.getInstance().findViewById(R.id.spinner);
		mSpinner.show();
		// On the adult page no promo slide is created, and mPromoSlideView is not assigned here.
		if (!Constant.PAGES.ADULT.equalsIgnoreCase(ScreenNavigation.getInstance().mSelectedPageTag)) {
			CMSConfig config = WebCMSDataManager.getInstance().getConfig();
			promoSlide = new PromoSlide_v2(OTTApplication.sContext);
			// The slide is always constructed, but it becomes the list header only when the config
			// enables it and adult mode is off.
			mPromoSlideView = config.promoSlideEnabled && !config.isAdultMode ? promoSlide : null;
			
		}
		
		// Start time for the load-time event that sendAnalytics sends once genres arrive.
		mStartTimeMilisecond = new Date().getTime();

		// The delegate is set before the request so that finishLoadCatalogGenres reaches this
		// fragment.
		mContentDataManager.setCatalogDelegate(this);
		mContentDataManager.loadCatalogGenres();
	}

	private View makeGenreButtonListView(final Genre[] genres){
		// Buttons per row: 2 on phones, 3 on tablets.
		int rowSize = 2;
		if(Util.isTablet(OTTApplication.sContext))
			rowSize = 3;
		LinearLayout linearRow = new LinearLayout(OTTApplication.sContext);
		linearRow.setOrientation(LinearLayout.VERTICAL);
		int padding = OTTApplication.sContext.getResources().getDimensionPixelSize(R.dimen.item_vod_genre_button_padding);
		linearRow.setPadding(padding, 0, 0, 0);

		// Each pass builds one horizontal row. With 7 genres and rowSize 2, rows start at 0, 2, 4
		// and 6, and the last row holds genre 6 plus one filler.
		for (int i = 0; i < genres.length; i=i+rowSize) {
			LinearLayout llRowItem = new LinearLayout(OTTApplication.sContext);
			llRowItem.setOrientation(LinearLayout.HORIZONTAL);
			int paddingLeftRight = OTTApplication.sContext.getResources().getDimensionPixelSize(R.dimen.item_vod_genre_button_padding_left_right);
			llRowItem.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
			linearRow.addView(llRowItem);
			for(int j = 0; j < rowSize; j++){
				
				int index = i + j;

				if(index < genres.length){
					LayoutInflater inflater = (LayoutInflater) OTTApplication.sContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View btnGenre = inflater.inflate(R.layout.item_vod_genre_button, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					int margin = OTTApplication.sContext.getResources().getDimensionPixelSize(R.dimen.item_vod_genre_button_padding);
					
					params.rightMargin = margin;
					if(i < genres.length - 1){
						params.bottomMargin=margin;
					}
					// Equal weights split each row's width evenly among its buttons.
					params.weight=1.0f;
					btnGenre.setLayoutParams(params);
					llRowItem.addView(btnGenre);
					final TextViewCustom tvTitle = (TextViewCustom) btnGenre.findViewById(R.id.tvTitle);
					final Genre genre = genres[index];
					tvTitle.setText(genre.title.toUpperCase(Locale.getDefault()));
					btnGenre.setClickable(false);
					btnGenre.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ScreenNavigation.getInstance().openNewCategoryFragment(genre.pid, genre.title);
						}
					});
					// While a finger is on a button, catalogListView is kept from intercepting the
					// touch, so the inner ScrollView can scroll. The list may intercept again
					// after ACTION_UP, and returning false leaves click handling to the button.
					btnGenre.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							catalogListView.requestDisallowInterceptTouchEvent(true);
							int action = event.getActionMasked();
							switch(action) {
						    case (MotionEvent.ACTION_UP) :
							    catalogListView.requestDisallowInterceptTouchEvent(false);
							break;
							}
							return false;
						}
					});
				}
				else{
					// Cells past the last genre get an invisible button with the same weight, so
					// the real buttons in the last row keep the same width as those above.
					LayoutInflater inflater = (LayoutInflater) OTTApplication.sContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View btnGenre = inflater.inflate(R.layout.item_vod_genre_button, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight=1.0f;
					btnGenre.setLayoutParams(params);
					llRowItem.addView(btnGenre);
					btnGenre.setVisibility(View.INVISIBLE);
				}

			}
		}
		
		// The grid sits in a fixed-height ScrollView wrapped in a RelativeLayout, which is
		// returned as a single header view for the list.
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(linearRow);
		RelativeLayout itemView = new RelativeLayout(getActivity());
		itemView.addView(scrollView);
		// The layout params exist only after addView, so they are changed afterwards.
		scrollView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		scrollView.getLayoutParams().height = getActivity().getResources().getDimensionPixelSize(R.dimen.vod_list_genre_button_height);
		scrollView.setFillViewport(true);
		int paddingTop = Util.convertDpToPixel(12, getActivity());
		scrollView.setPadding(0,paddingTop,0,paddingTop);
		// Applies the same intercept handling as the buttons to touches on the grid's empty space.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				catalogListView.requestDisallowInterceptTouchEvent(true);
				int action = event.getActionMasked();
				switch(action) {
			    case (MotionEvent.ACTION_UP) :
				    catalogListView.requestDisallowInterceptTouchEvent(false);
				break;
				}
				return false;
			}
		});
		
		return itemView;
	}
	
	

	@Override
	public void onResume()
	{
		super.onResume();
		// Only slide implementations derived from AbstractPromoSlideFragment are asked to refresh
		// their data.
		if (mPromoSlideView != null && mPromoSlideView instanceof AbstractPromoSlideFragment)
		{
			((AbstractPromoSlideFragment) mPromoSlideView).checkAndReloadData();
		}
	}

	@Override
	public void finishLoadCatalogGenres(boolean success, Genre[] genres)
	{
		// The spinner is hidden on every callback, including failures and empty results; those
		// leave the list without an adapter.
		mSpinner.hide();
		if (success && !ArrayUtils.isEmpty(genres))
		{
			if(promoDelegate != null && !Constant.PAGES.ADULT.equalsIgnoreCase(ScreenNavigation.getInstance().mSelectedPageTag)){
				promoDelegate.onPromoSlideInitiated();
			}
			Log.d(TAG, "[finishLoadCatalogGenres] genres = " + genres.length);
			mGenres = genres;
			// The button grid is built only on the catalog page; elsewhere genreButtonListView
			// keeps its current value.
			if(Constant.PAGES.CATALOG.equalsIgnoreCase(ScreenNavigation.getInstance().mSelectedPageTag)){
				genreButtonListView =  makeGenreButtonListView(genres);
			}
			// The promo slide and button grid, when not null, occupy rows before the genres, which
			// scrollToCatalogGenre accounts for.
			mRecordedTVAdapter = new RecordedTVAdapter(genres, catalogListView, mPromoSlideView, genreButtonListView);
			catalogListView.setAdapter(mRecordedTVAdapter);

			// Posters for all genres are requested from offset 0, and the result arrives in
			// finishLoadCatalogDataForAllGenre.
			mContentDataManager.loadCatalogDataForGenres(genres, 0, WebCMSDataManager.getInstance().getConfig().paginationLimit + 1);

			// Applies a selection made before genres loaded, one second later on the looper of the
			// calling thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollToCatalogGenre(selectedGenreId);
				}
			}, 1000);

			// Relays the list's vertical scroll to promoDelegate; nothing is sent while the list
			// has no child views.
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


			sendAnalytics();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the scroll listener so it stops calling into this fragment once its view is
		// gone.
		if (mScrollChangedListener != null && catalogListView != null)
		{
			catalogListView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		}
		mScrollChangedListener = null;
		super.onDestroyView();
	}

	@Override
	public void finishLoadCatalogDataForGenre(boolean success, Poster[] posters, String genreId)
	{

	}

	@Override
	public void finishLoadCatalogDataForAllGenre(boolean success, PosterGenre[] posterGenres)
	{
		if (success && !ArrayUtils.isEmpty(posterGenres))
		{
			Log.d(TAG, "[finishLoadCatalogDataForAllGenre] posterGenres = " + posterGenres.length);
			// Relies on mRecordedTVAdapter, which finishLoadCatalogGenres creates before
			// requesting this data.
			mRecordedTVAdapter.setPostersOfRecordedChannels(posterGenres);

		}
	}
	
	private void scrollToCatalogGenre(String genreID) {
		// Empty or null ids scroll nothing and only clear the selection.
		if (!TextUtils.isEmpty(genreID)) {
			int positionCatalog = getPostionOfCatalog(genreID);
			Log.d(TAG, "[scrollToCatalog]: " + positionCatalog);
			if (positionCatalog >= 0) {
				// Each header row before the genres shifts the target. Genre index 2, with both
				// the promo slide and the button grid present, scrolls to list position 4.
				if(mPromoSlideView != null){
					positionCatalog++;
				}
				if(genreButtonListView != null){
					positionCatalog++;
				}
				
				catalogListView.smoothScrollToPositionFromTop(positionCatalog, 0);
			}
		}
 		
		
		// Cleared in every case, so a selection is applied only once even if both selectGenre and
		// the delayed scroll run.
		selectedGenreId = "";
	}

	/**
	 * Returns the index of the first genre whose pid matches ignoring case, or -1 when none
	 * matches or genres are not loaded. genreID must be non-null.
	 */
	private int getPostionOfCatalog(String genreID) {
		if (!ArrayUtils.isEmpty(mGenres)) {
			for (int i = 0; i < mGenres.length; i++) {
				if (genreID.equalsIgnoreCase(mGenres[i].pid)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void sendAnalytics()
	{
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			GAFlurryHandler.getInstance().analyticsLogScreen("ADULT content CRSL is loaded");
		} else {
			GAFlurryHandler.getInstance().analyticsLogScreen("CAT content CRSL is loaded");
		}

		// Milliseconds from initLayout to the arrival of genres, logged as text such as "1234 ms".
		long loadTime = new Date().getTime() - mStartTimeMilisecond;
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			GAFlurryHandler.getInstance().analyticsLogEvent("Adult", "Load time Adult Page", String.valueOf(loadTime) + " ms");
		} else {
			GAFlurryHandler.getInstance().analyticsLogEvent("CAT Page", "Load time Catalog Page", String.valueOf(loadTime) + " ms");
		}
	}

	@Override
	public void finishLoadCatalogDataByGenreWithOrder(boolean success, Poster[] posters, String genreId, String orderId) { }

	@Override
	public void selectGenre(String genreId) {
		// If genres have not loaded yet, the selection is kept for the delayed scroll after loading.
		selectedGenreId  = genreId;
		if (!ArrayUtils.isEmpty(mGenres)) {
			scrollToCatalogGenre(selectedGenreId);
		}
	}
}
