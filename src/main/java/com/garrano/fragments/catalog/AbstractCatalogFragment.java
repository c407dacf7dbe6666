/*
 * Shared base for catalog screens that holds the content data manager, the selected genre id, the
 * promo slide and a loading spinner, and leaves genre selection to subclasses. selectedGenreId
 * starts from the CMS config default and is replaced through setSelectedGenre. onDestroyView tears
 * down in a fixed order: it hides the spinner, cancels catalog-genre requests and clears the
 * manager's delegates before dropping it, destroys child fragments and promo slide views, then
 * calls the superclass. getScroll estimates a list's vertical scroll offset from row heights
 * recorded on earlier calls.
 */
package com.garrano.fragments.catalog;

import android.view.View;
import android.widget.ListView;

import com.garrano.activities.MainActivity;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.customcontrols.PromoSlide.AbstractPromoSlideFragment;
import com.garrano.customcontrols.PromoSlide_v2.PromoSlide_v2;
import com.garrano.fragments.AbstractFragment;

import java.util.Dictionary;
import java.util.Hashtable;

public abstract class AbstractCatalogFragment extends AbstractFragment {
	/**
	 * These field initialisers run when the fragment object is constructed, so MainActivity and
	 * the CMS config must already be available by then.
	 */
	protected PromoSlide_v2.PromoSlide_v2Delegate promoDelegate = MainActivity
			.getInstance().promoslideDelegate;
	public ContentDataManager mContentDataManager = new ContentDataManager();

	String selectedGenreId = WebCMSDataManager.getInstance()
			.getConfig().catalogpageShowDefault;
	protected PromoSlide_v2 promoSlide;
	protected View mPromoSlideView;

	CustomSpinner mSpinner;

	long mStartTimeMilisecond;

	public void setSelectedGenre(String genreId) {
		selectedGenreId = genreId;
	}

	@Override
	public void onDestroyView() {
		// destroy the pbloading
		mSpinner.hide();
		// After teardown the spinner and the data manager are null, so nothing may use them until
		// the view is created again.
		mSpinner = null;

		// Pending catalog genre requests are cancelled and both delegates are unhooked before the
		// manager reference is dropped, which detaches this fragment from requests still in
		// flight.
		mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_CATALOG_GENRE);
		mContentDataManager.setCatalogDelegate(null);
		mContentDataManager.setPosterDataDelegate(null);
		mContentDataManager = null;

		destroyChildrenFragments();

		if (promoSlide != null) {
			promoSlide.onDestroyView();
		}

		if (mPromoSlideView != null && mPromoSlideView instanceof AbstractPromoSlideFragment) {
            ((AbstractPromoSlideFragment) mPromoSlideView).onDestroyView();
        }

		super.onDestroyView();
	}

    /**
     * Height of each list row by adapter position. An entry is recorded only when that row is the
     * first visible one during a getScroll call.
     */
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

	/**
	 * The list must have at least one visible child. For example, if rows 0 and 1 were recorded at
	 * 200 and 150 px and row 2 is now first visible with its top at -30, the result is 30 + 200 +
	 * 150 = 380. Rows that were never first visible add nothing.
	 */
	public int getScroll(ListView listView) {
		View c = listView.getChildAt(0); // this is the first visible row
		int scrollY = -c.getTop();
		listViewItemHeights.put(listView.getFirstVisiblePosition(),
				c.getHeight());
		for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
			if (listViewItemHeights.get(i) != null) // (this is a sanity
													// check)
				scrollY += listViewItemHeights.get(i);
		}

		return scrollY;
	}

	public abstract void selectGenre(String genreName);
	
}
