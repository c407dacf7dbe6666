/*
 * A LinearLayout that shows one poster carousel with a header, spinner and empty-message panel,
 * created through a subclass that binds its views and then calls afterViews. The owner calls
 * setMetaData to store the tag and headers and draw the header, then calls loadData with posters.
 * loadData picks a poster style from the carousel tag and CMS config, trims long lists, reuses one
 * adapter across calls and shows a no-data message on an empty result. Swipes on the title bar
 * move between pages through ScreenNavigation.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.horizontallistview.CarouselHorizontalListAdapter;
import com.garrano.customcontrols.horizontallistview.CustomHorizontalListView;
import com.garrano.listeners.OnSwipeTouchListener;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Carousel view
 */
@EViewGroup(R.layout.carousel_view)
public class CarouselView extends LinearLayout {
    static final String LOG_TAG = CarouselView.class.getSimpleName();

	Context context = null;

    // Controls
	@ViewById(R.id.fra_carousel_title_nav)
	TextView txtHeaderNav;

	@ViewById(R.id.fra_carousel_nav_right_img)
	TextView txtHeaderRightImage;

	@ViewById(R.id.fra_carousel_nav_right_text)
	TextView txtHeaderRightNav;

	@ViewById(R.id.fra_carousel_nav_right)
	LinearLayout linearLayoutHeaderRightNave;

	@ViewById(R.id.customProgressBar)
	RelativeLayout customProgressBar;

	@ViewById(R.id.vLine)
	public View vLine;
	
	@ViewById(R.id.relativeLayout_message)
	RelativeLayout relativeLayoutMessage;

	@ViewById(R.id.txtcustom_watchlist_img)
	TextView txtCustomWatchListImg;

	@ViewById(R.id.textView_message)
	TextView txtMessage;

	@ViewById(R.id.linearLayout_carousel_title_nav)
	LinearLayout linearLayoutCarouselTitle;

	@ViewById(R.id.list_carousel)
	public CustomHorizontalListView carouselListView;

	CarouselHorizontalListAdapter mCarouselAdapter;
	CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate mOnUpdateReminderInfoPosterDelegate;

	String mHeader;
	boolean mEnableLoadMore;
	String mNavHeader;
	public String mCarouselTag;
	/**
	 * The untrimmed array from the latest loadData, read by firstSpecialPosterEnable on the adult
	 * page.
	 */
	private Poster[] mPosters;
    /**
     * Set by loadData, so callers can tell whether posters were ever delivered.
     */
    public boolean dataLoaded;

	public CarouselView(Context context) {
		super(context);
		this.context = context;

	}

	@AfterViews
	public void afterViews () {
		// Binding happens once here, so the delegate must be set before the views are bound;
		// setting it later only updates the field.
		carouselListView.setOnUpdateReminderInfoPosterDelegate(mOnUpdateReminderInfoPosterDelegate);
		initGesture();
	}

	/**
	 * Needs bound views because setCarouselHeader writes into them. Load-more is turned on for the
	 * catalog, adult and recorded-TV pages and for MyTV carousels other than on-now; this method
	 * only ever sets it to true.
	 */
	public void setMetaData(String tag, String header, String navHeader){
		mCarouselTag = tag;
		mHeader = header;
		mNavHeader = navHeader;
        String currentPage = ScreenNavigation.getInstance().mSelectedPageTag;
        if(Constant.PAGES.CATALOG .equals(currentPage) ||
             (Constant.PAGES.MYTV .equals(currentPage) && !Constant.ON_NOW_TAG .equals(mCarouselTag)) ||
                Constant.PAGES.ADULT .equals(currentPage) || Constant.PAGES.RECORDED_TV.equals(currentPage))
            mEnableLoadMore = true;
		setCarouselHeader();
	}
	/**
	 * Set delegate passed to the carousel list view
	 *
	 * @param onUpdateReminderInfoPosterDelegate
	 */
	public void setOnUpdateReminderInfoPosterDelegate(CustomHorizontalListView.OnUpdateReminderInfoPosterDelegate onUpdateReminderInfoPosterDelegate) {
		mOnUpdateReminderInfoPosterDelegate = onUpdateReminderInfoPosterDelegate;
	}
	
	/**
	 * Load data for Carousel view
	 *
	 * @param posters
	 */
	public void loadData(Poster[] posters) {
        Log.d(LOG_TAG, "[loadData][size]: " + posters.length + " [header]: " + mHeader);
        dataLoaded = true;
        // Stored before trimming and before firstSpecialPosterEnable runs, since that check reads
        // the first element of this field.
        mPosters = posters;
        Constant.POSTER_TYPE posterViewType = Constant.POSTER_TYPE.DEFAULT;

        // Recently watched takes precedence over the special style. Both cut a list longer than
        // paginationLimit to limit + 1 posters, e.g. limit 20 and 30 posters leaves 21; otherwise
        // the default style and the full array are used.
        if(Constant.MYTV_CAROUSEL_TAG.RECENTLY_WATCHED.equals(mCarouselTag)) {
            CMSConfig config = WebCMSDataManager.getInstance().getConfig();
            int limit = config.paginationLimit;
            if (posters.length > limit) {
                posters = removePoster(posters, limit + 1);
            }
            posterViewType = Constant.POSTER_TYPE.RECENTLY_WATCHED;
        } else if (firstSpecialPosterEnable()) {
            CMSConfig config = WebCMSDataManager.getInstance().getConfig();
            int limit = config.paginationLimit;
            if (posters.length > limit) {
                posters = removePoster(posters, limit + 1);
            }
            posterViewType = Constant.POSTER_TYPE.SPECIAL;
        }

        // The adapter, and with it the poster style, is fixed by the first call; later calls only
        // swap in data and notify, so a style chosen on a later call does not reach the view.
        if(mCarouselAdapter == null) {
            mCarouselAdapter = new CarouselHorizontalListAdapter(context, carouselListView, posterViewType);
            mCarouselAdapter.setData(posters, mEnableLoadMore, mHeader, mCarouselTag);
            carouselListView.setAdapter(mCarouselAdapter);
        } else {
            mCarouselAdapter.setData(posters, mEnableLoadMore, mHeader, mCarouselTag);
            mCarouselAdapter.notifyDataSetChanged();
        }

		// A zero-length result shows the configured no-data text with no icon text.
		if(ArrayUtils.isEmpty(posters)) {
			showMessageEmpty(MessageUtil.getMessage("no_data_found_msg"), null);
		}
		hideLoading();
	}

    /**
     * Returns the CMS flag for the current page: MyTV only for the carousel whose tag equals the
     * default catalog subnav id, catalog and recorded TV unconditionally, and adult by content
     * type; any other page yields false.
     */
    private boolean firstSpecialPosterEnable() {
        boolean isEnable = false;
        CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        String currentPage = ScreenNavigation.getInstance().mSelectedPageTag;
        if(Constant.PAGES.MYTV.equals(currentPage)) {
            if(mCarouselTag.equals(config.mytvCatalogDefaultSubnavId))  {
                isEnable = config.specialposterRecommendedEnable;
            }
        } else if(Constant.PAGES.CATALOG.equals(currentPage)) {
            isEnable = config.specialposterCatalogEnable;
        } else if(Constant.PAGES.RECORDED_TV.equals(currentPage)) {
            isEnable = config.specialposterCutvEnable;
        } else if(Constant.PAGES.ADULT.equals(currentPage)) {
            if(!ArrayUtils.isEmpty(mPosters)) {
                // The first poster's pid decides between the adult VOD and catch-up flags; an
                // empty or null list leaves the style off.
                APIConstant.ContentType contentType = APIUtil.getContentType(mPosters[0].pid);
                if (APIConstant.ContentType.MOVIE.equals(contentType) ) {
                    isEnable = config.specialposterAdultVodEnable;
                } else {
                    isEnable = config.specialposterAdultCutvEnable;
                }
            }
        }
        return isEnable;
    }
    
    /** 
     * Init swipe gesture on the carousel title to go to the previous or next page
     */
    private void initGesture () {       

    	System.out.println("[initGesture]");
    	// A right swipe on the title bar goes to ScreenNavigation's right-swipe handler and a left
    	// swipe to its left-swipe handler.
    	linearLayoutCarouselTitle.setOnTouchListener(new OnSwipeTouchListener (OTTApplication.sContext, 50, 50) {

    		@Override
    		public void onSwipeRight() {
    			super.onSwipeRight();
    			ScreenNavigation.getInstance().onSwipeRightByGesture();
    		}
    		@Override
    		public void onSwipeLeft() {
    			super.onSwipeLeft();
    			ScreenNavigation.getInstance().onSwipeLeftByGesture();
    		} 		
    	});
    }

	/**
	 * Does nothing but show the title view when mHeader is empty; otherwise the nav header chooses
	 * between a tagged shortcut and a generic see-all link.
	 */
	private void setCarouselHeader() {
		if (TextUtils.isEmpty(mHeader) == false) {
			txtHeaderNav.setText(mHeader);

			if (TextUtils.isEmpty(mNavHeader) == false) {
				txtHeaderRightNav.setText(mNavHeader);
	            if(mCarouselTag.equalsIgnoreCase(Constant.ON_NOW_TAG)){
	                txtHeaderRightImage.setText(OTTApplication.getInstance().getResources().getString(R.string.fa_live_icon));
	            }else if(WebCMSDataManager.getInstance().getConfig().mytvCatalogDefaultSubnavId.equalsIgnoreCase(mCarouselTag)){
	                txtHeaderRightImage.setText(OTTApplication.getInstance().getResources().getString(R.string.fa_vod_icon));
	            }

				// On-now clears the selected TV guide style before opening the TV page; the
				// default catalog subnav opens the catalog and selects this tag as its genre.
				linearLayoutHeaderRightNave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
	                    if(mCarouselTag.equalsIgnoreCase(Constant.ON_NOW_TAG)){
	                        WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "";
	                        ScreenNavigation.getInstance().initPage(Constant.PAGES.TV);
	                    }else if(WebCMSDataManager.getInstance().getConfig().mytvCatalogDefaultSubnavId.equalsIgnoreCase(mCarouselTag)){
	                        ScreenNavigation.getInstance().initPage(Constant.PAGES.CATALOG);
	                        // Relies on mCatalogFragment being non-null once initPage returns.
	                        ScreenNavigation.getInstance().mCatalogFragment.setSelectedGenre(mCarouselTag);
	                    }
	                    txtHeaderNav.setClickable(false);
					}
				});
			} else {
				// Without a nav header, the icon's margins are zeroed and the link shows the
				// localized see_all text; the cast needs the icon's parent to be a LinearLayout. A
				// tap opens a category screen for this tag and header.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtHeaderRightImage.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				txtHeaderRightImage.setLayoutParams(lp);
				txtHeaderRightNav.setText(MessageUtil.getMessage("see_all"));
				linearLayoutHeaderRightNave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigation.getInstance().openNewCategoryFragment(mCarouselTag, mHeader);
					}
				});
			}
		}
		txtHeaderNav.setVisibility(View.VISIBLE);
	}
	
    /**
     * Hide loading
     */
    public void hideLoading () {
   	
       	// new Handler() needs a Looper on the calling thread; a showLoading made within the 500 ms
       	// delay is undone when the hide runs.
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
     * Show empty message
     * 
     * @param message
     */
    public void showMessageEmpty (String message, String imgNA) {

        hideLoading();
        txtMessage.setText( Html.fromHtml( message) );
        
        relativeLayoutMessage.setVisibility( View.VISIBLE );
        
        // imgNA is written into the icon view only when it is not null; loadData passes null.
        if(imgNA != null) {
        	txtCustomWatchListImg.setVisibility(View.VISIBLE);
        	txtCustomWatchListImg.setText(imgNA);
        } else txtCustomWatchListImg.setVisibility(View.VISIBLE);
    }
    
 
    /**
     * Hide empty message
     */
    public void hideMessageEmpty () {
        relativeLayoutMessage.setVisibility( View.GONE );
    }

    /**
     * Copies the first limit entries; loadData passes limit + 1 only when the array holds more
     * than limit entries, so every index stays in bounds.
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
}
