/*
 * Base class for the search screens. It runs a delayed auto-suggest request and a full search
 * through one SearchDataManager, and receives their results as that manager's delegate.
 * Suggestions reach finishAutoSuggestSearch, which hides the shared spinner and hands them to the
 * subclass's createAutoSearchLayout. Full results reach finishSearch, which replaces the screen
 * with a result list. The mIsSearchAll flag is shared state: once searchAll sets it, both the
 * delayed suggestion request and any late suggestion result are skipped.
 */
package com.garrano.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.SearchDataManager;
import com.garrano.api.datamanager.SearchDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.AbstractFragment;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.talrimex.mytv.R;

import java.util.List;

public abstract class AbstractSearchFragment extends AbstractFragment implements
        SearchDataManagerDelegate {
	protected Handler mHandler;
	protected int inputCount = 0;
	protected Runnable doSearchRunnable;
	protected SearchDataManager mSearchDataManager = new SearchDataManager();
	/**
	 * Set by searchAll; while true, the suggestion runnable sends nothing and
	 * finishAutoSuggestSearch ignores results.
	 */
	protected boolean mIsSearchAll;

	protected CustomSpinner mSpinner;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The spinner belongs to the main activity's layout, so it is looked up through that
		// singleton rather than among this fragment's views.
		mSpinner = ((CustomSpinner) MainActivity.getInstance().findViewById(R.id.spinner));
		// The delegate is registered here, before any request can be made, so the finish callbacks
		// reach this fragment.
		mSearchDataManager.setSearchDelegate(this);
		doTrackingInOpening();
	}
	
	public void close() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			inputCount = 0;
		}
		GAFlurryHandler.getInstance().analyticsLogEvent("Search Page",
				"SearchPage: Click on Back", "");
		ScreenNavigation.getInstance().closeSearchFragment();
	}

	protected abstract void createAutoSearchLayout(List<Poster> results);

	@Override
	public void finishAutoSuggestSearch(boolean isSuccess, List<Poster> results) {
		if(!mIsSearchAll){
			mSpinner.hide();
			createAutoSearchLayout(results);
		}
	}

	void searchAll(String txtSearch) {
		mIsSearchAll = true;
		// Cancels in-flight suggestion and result requests so that a late response cannot land on
		// top of the full search.
		mSearchDataManager.cancelAll(APIConstant.REQUEST_TAG.SEARCH_AUTO_SUGGEST);
		mSearchDataManager.cancelAll(APIConstant.REQUEST_TAG.SEARCH_RESULT);
		
		mSpinner.show();
		Poster item = new Poster();
		item.title = txtSearch;    
		mSearchDataManager.searchAll(item);
	}

	// debounced auto-suggest: each keystroke shortens the delay slightly
	protected void searchAutoSuggest(final SearchView searchView) {
		if (mHandler == null) {
			mHandler = new Handler();
			doSearchRunnable = new Runnable() {
				public void run() {
					inputCount = 0;
					String query = searchView.getQuery().toString().trim();
					if (query.length() > 0 && !mIsSearchAll) {
						// open spinner
						mSpinner.show();
						mSearchDataManager.autoSuggestSearch(query);
					}
					mHandler.removeCallbacksAndMessages(null);
				}
			};
		}
		// Each earlier keystroke cuts 10 ms: 1000 ms on the first, 990 ms on the second and 960 ms
		// on the fifth. Every call posts another copy of the runnable. Whichever copy runs first
		// reads the current query, resets the count and removes the rest, so a burst of typing
		// sends one request about a second after its first keystroke.
		long delay = 1000 - inputCount * 10;
		inputCount++;
		mHandler.postDelayed(doSearchRunnable, delay);
	}

	@Override
	public void finishSearch(boolean isSuccess, AbstractModel[] pPosters) {
		// The delegate is cleared first, so no further callback reaches this fragment once it is
		// closed below.
		mSearchDataManager.setSearchDelegate(null);
		
		mSpinner.hide();

		// Closes the search, detail, data plan and subscription screens, then opens the result
		// list with the returned models.
		ScreenNavigation.getInstance().closeSearchFragment();
		ScreenNavigation.getInstance().closeDetailFragment(false);
		ScreenNavigation.getInstance().closeDataPlanFragment();
		ScreenNavigation.getInstance().closeContentSubscriptionFragment();

		ScreenNavigation.getInstance().openSearchResultFragment(pPosters);

	}

	private void doTrackingInOpening() {
		if (WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			GAFlurryHandler.getInstance().analyticsLogEvent("Adult",
					"User taps on Search icon in Adult mode", "");
		} else {
			GAFlurryHandler.getInstance().analyticsLogScreen(
					"Search page loaded");
		}
	}

	void clickOnSearchItem(Poster item) {
		// Person and genre items start a relation search with the spinner showing. Any other type
		// closes search and opens the item's detail screen, and both paths log the click with the
		// item's pid.
		if ("Person".equals(item.searchType)
				|| "genre".equals(item.searchType)) {
			// open spinner
			mSpinner.show();
			mSearchDataManager.searchRelation(item, null);
		} else {
			close();
			ScreenNavigation.getInstance().closeDetailFragment(false);
			GAFlurryHandler.getInstance().setmTrackingOn(0);
			ScreenNavigation.getInstance().openDetailFragment(item, true);
		}
		GAFlurryHandler.getInstance().analyticsLogEvent("Search Page",
				"SearchResults: Item clicked", "Click_" + item.pid);
	}

	protected void hideSoftKeyboard(View v) {
		InputMethodManager im = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
