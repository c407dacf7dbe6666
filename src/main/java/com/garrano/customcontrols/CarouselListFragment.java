/*
 * Hosts one horizontal poster carousel inside a fragment, set up from its arguments. onCreateView
 * reads the header, nav header, MyTV flag, catalog flag and carousel tag, binds the views and
 * draws the header; posters arrive later through loadData. loadData trims recently-watched lists,
 * then feeds either the on-now box list or a new carousel adapter, and hides the spinner after a
 * delay. mapXMLLayout picks the visible list once from the same tag, MyTV flag and CMS on-now
 * layout that loadData checks, so the two must agree. Lifecycle callbacks are forwarded to the
 * on-now list.
 */
package com.garrano.customcontrols;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.horizontallistview.CarouselHorizontalListAdapter;
import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.garrano.customcontrols.horizontallistview.OnNowHorzListView;
import com.garrano.customcontrols.horizontallistview.OnNowHorzListViewAdapter;
import com.garrano.fragments.AbstractFragment;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Carousel list view
 */
public class CarouselListFragment extends AbstractFragment {
    static final String LOG_TAG = CarouselListFragment.class.getSimpleName();

	/**
	 * Argument keys read in onCreateView; the catalog flag and carousel tag come under keys from
	 * Constant instead.
	 */
	public static final String EXTRA_HEADER = "header";
	public static final String EXTRA_NAV_HEADER = "nav_header";
	public static final String EXTRA_IS_MYTV_PAGE = "is_mytv_page";
	String header;
	String navHeader;
	boolean isMyTVPage = false;
	boolean isCatalogCarousel;

    // Controls
	TextViewCustom txtHeaderNav;
	TextView txtHeaderRightImage;
	TextView txtHeaderRightNav;
	LinearLayout linearLayoutHeaderRightNave;
	LinearLayout linearLayoutScrollView;
	LinearLayout linearLayoutCarouselTitle;
	RelativeLayout customProgressBar;
	RelativeLayout relativeLayoutMessage;
	ImageView imgMessage;
	TextViewCustom txtMessage;

    public CustomHorizontalListView carouselListView;
	CarouselHorizontalListAdapter mCarouselAdapter;
	String carouselTag;
	private int mOffset = 0;
	
	public int getOffset() {
		return mOffset;
	}

    OnNowHorzListView onNowCarouselView;
    OnNowHorzListViewAdapter onNowAdapter;

    /**
     * The setter only stores this; it reaches the carousel list in mapXMLLayout, so it must be set
     * before onCreateView runs to have any effect.
     */
    CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate mOnUpdateReminderInfoPosterDelegate;

    public void setOnUpdateReminderInfoPosterDelegate(CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate onUpdateReminderInfoPosterDelegate) {
        mOnUpdateReminderInfoPosterDelegate = onUpdateReminderInfoPosterDelegate;
    }

    /**
     * True on the catalog, adult and recorded-TV pages, and on MyTV for every carousel except
     * on-now; passed to the adapter as the second setData argument.
     */
    private boolean isEnableLimitCarousel;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_carousel_list, container, false);
		// Arguments must be present and should carry a carousel tag, because mapXMLLayout and
		// updateHeader call methods on carouselTag and would throw on null.
		Bundle params = getArguments();
		header = params.getString(EXTRA_HEADER);
		navHeader = params.getString(EXTRA_NAV_HEADER);
		isMyTVPage = params.getBoolean(EXTRA_IS_MYTV_PAGE);
		isCatalogCarousel = getArguments().getBoolean(Constant.CATALOG_TAG, false);
		carouselTag = getArguments().getString(Constant.CAROUSEL_TAG);
        // The current page is read once at creation, so a later page change does not alter the
        // limit flag.
        String currentPage = ScreenNavigation.getInstance().mSelectedPageTag;
        if(Constant.PAGES.CATALOG .equals(currentPage) ||
                (Constant.PAGES.MYTV .equals(currentPage) && !Constant.ON_NOW_TAG .equals(carouselTag)) ||
                Constant.PAGES.ADULT .equals(currentPage) || Constant.PAGES.RECORDED_TV.equals(currentPage)) {
            isEnableLimitCarousel = true;
        }
        // Views are bound before updateHeader because it writes into them.
        mapXMLLayout(v);
		updateHeader(header);

		return v;
	}
	
	private void mapXMLLayout(View v) {
		txtHeaderNav = (TextViewCustom) v.findViewById(R.id.fra_carousel_title_nav);
		txtHeaderRightImage = (TextViewCustom) v.findViewById(R.id.fra_carousel_nav_right_img);
		txtHeaderRightNav =  (TextViewCustom) v.findViewById(R.id.fra_carousel_nav_right_text);
		linearLayoutHeaderRightNave = (LinearLayout) v.findViewById(R.id.fra_carousel_nav_right);
		customProgressBar =  (RelativeLayout) v.findViewById(R.id.customProgressBar);
		relativeLayoutMessage = (RelativeLayout) v.findViewById(R.id.relativeLayout_message);
		imgMessage =  (ImageView) v.findViewById(R.id.img_message);
		txtMessage =  (TextViewCustom) v.findViewById(R.id.textView_message);
		carouselListView = (CustomHorizontalListView) v.findViewById(R.id.list_carousel);
        carouselListView.setOnUpdateReminderInfoPosterDelegate(mOnUpdateReminderInfoPosterDelegate);

        onNowCarouselView = (OnNowHorzListView)v.findViewById(R.id.list_on_now_carousel);
        // The on-now layout is a CMS setting compared case-insensitively; only the on-now carousel
        // on the MyTV page in box layout uses the dedicated list, and every other case keeps the
        // ordinary carousel.
        boolean isBoxLayout = "box".equalsIgnoreCase(WebCMSDataManager.getInstance().getConfig().onNowCarouselLayout);

        if(carouselTag.equals(Constant.ON_NOW_TAG) && isBoxLayout && isMyTVPage){
            carouselListView.setVisibility(View.GONE);
            onNowCarouselView.setVisibility(View.VISIBLE);
        } else {
            carouselListView.setVisibility(View.VISIBLE);
            onNowCarouselView.setVisibility(View.GONE);
        }
	}

    /**
     * Expects the views to be bound. For recently watched, a list longer than paginationLimit is
     * cut to its first limit + 1 posters, e.g. limit 10 and 15 posters leaves 11.
     */
    public void loadData(Poster[] posters){
        Log.d(LOG_TAG, "[loadData][size]: " + posters.length + " [header]: " + header);
        if(Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equals(carouselTag)) {
            CMSConfig config = WebCMSDataManager.getInstance().getConfig();
            int limit = config.paginationLimit;
            if(posters.length > limit) {
                posters = removePoster(posters, limit + 1);
            }
        }

        boolean isBoxLayout = "box".equalsIgnoreCase(WebCMSDataManager.getInstance().getConfig().onNowCarouselLayout);
        if(Constant.ON_NOW_TAG.equals(carouselTag) && isBoxLayout && isMyTVPage){
            // The on-now list shows the posters filtered for the user and turns auto refresh on
            // only when that filtered array is non-empty; the unfiltered array is handed over as
            // refresh data.
            Poster[] lsPoster = Util.filterOnNowPosterForUser(posters);

            onNowAdapter = new OnNowHorzListViewAdapter(getActivity(), lsPoster);
            onNowCarouselView.setAdapter(onNowAdapter);
            if(lsPoster != null && lsPoster.length > 0)
                onNowCarouselView.setAutoRefreshListView(true); // Set auto refresh
            onNowCarouselView.setDataToRefresh(posters);
        } else {
            // Ordinary carousels get a new adapter on each call rather than an update to the
            // previous one.
            mCarouselAdapter = new CarouselHorizontalListAdapter(getActivity(), carouselListView, Constant.POSTER_TYPE.DEFAULT);
            mCarouselAdapter.setData(posters, isEnableLimitCarousel, header, carouselTag);
            carouselListView.setAdapter(mCarouselAdapter);
        }
        hideLoading();
    }

	/**
	 * Sets the title only when it is non-empty; the right-hand nav block appears only when a nav
	 * header is given as well, with a live icon for on-now and a VOD icon for catalog carousels.
	 */
	private void updateHeader(String title) {

		if (TextUtils.isEmpty(title) == false) {
			txtHeaderNav.setText(title);

			if (TextUtils.isEmpty(navHeader) == false) {

				txtHeaderRightNav.setText(navHeader);
				linearLayoutHeaderRightNave.setVisibility(View.VISIBLE);
				if(carouselTag.equalsIgnoreCase(Constant.ON_NOW_TAG)){
					txtHeaderRightImage.setText(OTTApplication.getInstance().getResources().getString(R.string.fa_live_icon));
				}else if(isCatalogCarousel){
					txtHeaderRightImage.setText(OTTApplication.getInstance().getResources().getString(R.string.fa_vod_icon));
				}

				// On-now clears the selected TV guide style before opening the TV page and catalog
				// carousels open the catalog page; for other tags the tap changes no page.
				linearLayoutHeaderRightNave.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
	                    if(carouselTag.equalsIgnoreCase(Constant.ON_NOW_TAG)){
	                        WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "";
	                        ScreenNavigation.getInstance().initPage(Constant.PAGES.TV);
	                    }else if(isCatalogCarousel){
	                        ScreenNavigation.getInstance().initPage(Constant.PAGES.CATALOG);
	                    }
	                    txtHeaderNav.setClickable(false);

					}
				});

				txtHeaderNav.setVisibility(View.VISIBLE);
			}else{
				linearLayoutHeaderRightNave.setVisibility(View.GONE);
			}
		}

		// The title view is made visible in every case, even when the title is empty.
		txtHeaderNav.setVisibility(View.VISIBLE);

	}

	
    /**
     * Hide loading
     */
    public void hideLoading () {
    	// new Handler() binds to the calling thread's Looper, so this must be called on a thread
    	// that has one. The hide lags by 500 ms, so a showLoading made within that window is
    	// undone when the delayed hide runs.
    	new Handler().postDelayed(new Runnable() {
    		public void run() {
    			customProgressBar.setVisibility(View.GONE);
    		}
    	}, 500);
    }

    public void showLoading () {
    	customProgressBar.setVisibility(View.VISIBLE);
    }
	

    /**
     * Show empty message with an image
     * 
     * @param message
     */
    
    public void showMessageEmpty (String message, Drawable img) {
        // The message is parsed as HTML, so markup in it renders as formatting; the given image is
        // shown beside it.
        hideLoading();
        txtMessage.setText( Html.fromHtml( message) );
        imgMessage.setVisibility(View.VISIBLE);
        imgMessage.setImageDrawable(img);
        relativeLayoutMessage.setVisibility( View.VISIBLE );
    }
    
    /**
     * Same as the version above, but hides the image.
     */
    public void showMessageEmpty (String message) {
        hideLoading();
        txtMessage.setText( Html.fromHtml( message) );
        imgMessage.setVisibility(View.GONE);
        relativeLayoutMessage.setVisibility( View.VISIBLE );
    }
    
 
    /**
     * Hide empty message
     */
    public void hideMessageEmpty () {
        relativeLayoutMessage.setVisibility( View.GONE );
    }
    
    public void initEmptyLayout () {   
    	hideMessageEmpty ();
    }
	
    
    /**
     * Copies the first limit entries into a new array; callers pass limit + 1 only when the array
     * holds more than limit entries, so every index stays in bounds.
     */
    private Poster[] removePoster(Poster[] posters, int limit) {
        ArrayList<Poster> temp = new ArrayList<Poster>(Arrays.asList(posters));
        ArrayList<Poster> newArray = new ArrayList<Poster>();
        for(int i = 0; i < limit; i++) {
            newArray.add(temp.get(i));
        }
        Poster[] newPosters = new Poster[limit];
        return newArray.toArray(newPosters);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onNowCarouselView is null until onCreateView runs, hence the checks in each lifecycle
        // callback.
        if(onNowCarouselView != null)
            onNowCarouselView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(onNowCarouselView != null)
            onNowCarouselView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(onNowCarouselView != null)
            onNowCarouselView.onDestroy();
    }

}
