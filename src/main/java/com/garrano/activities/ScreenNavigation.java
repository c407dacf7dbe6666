/*
 * Decides which fragments the main activity shows: it adds, removes and remembers page, overlay,
 * side-menu, detail and player fragments, keeping each one in its own field. Open methods use that
 * field to skip a screen that is already open, and close methods set it back to null. Most page
 * changes go through initPage, which clears the page fields, removes the current page and adds a
 * new one chosen by its page tag. The detail, side-menu, search, registration and subscription
 * screens are layered above the page in their own containers. One shared instance, built from
 * MainActivity.sInstance on the first getInstance call, carries this state; the side menu and
 * search hide the player while open, and the activity resume and stop events start and cancel a
 * static token refresh task.
 */
package com.garrano.activities;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.garrano.OTTApplication;
import com.garrano.api.data.AbstractModel;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Channel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Subscription;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.RefreshTokenTask;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.ChangePasswordFirstFragment;
import com.garrano.fragments.ChangePasswordFirstFragment_;
import com.garrano.fragments.ForgotPasswordFragment_;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.fragments.HeaderFragment_v2;
import com.garrano.fragments.HeaderFragment_v2_;
import com.garrano.fragments.MyAccountFragment;
import com.garrano.fragments.MyAccountFragment_;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.MyTVFragment_;
import com.garrano.fragments.catalog.AbstractCatalogFragment;
import com.garrano.fragments.detail.DetailFragment_v2;
import com.garrano.fragments.detail.DetailFragment_v2_;
import com.garrano.fragments.login.LoginBUS;
import com.garrano.fragments.login.LoginFragment_;
import com.garrano.fragments.newcategory.NewCategoryFragment;
import com.garrano.fragments.search.AbstractSearchFragment;
import com.garrano.fragments.search.SearchLandscapeFragment_v2_;
import com.garrano.fragments.search.SearchResultFragment;
import com.garrano.fragments.search.SearchResultFragment_;
import com.garrano.fragments.sidemenu.SideMenuChangePasswordFragment;
import com.garrano.fragments.sidemenu.SideMenuChangePasswordFragment_V2;
import com.garrano.fragments.sidemenu.SideMenuChangePasswordFragment_V2_;
import com.garrano.fragments.sidemenu.SideMenuFragment;
import com.garrano.fragments.sidemenu.SideMenuFragment_;
import com.garrano.fragments.sidemenu.SideMenuSettingFragment;
import com.garrano.fragments.sidemenu.SideMenuSettingsFragment_V2;
import com.garrano.fragments.sidemenu.SideMenuSettingsFragment_V2_;
import com.garrano.fragments.subscription_v2.ContentPackageFragment;
import com.garrano.fragments.subscription_v2.ContentPackageFragment_;
import com.garrano.fragments.subscription_v2.DataPlanFragment;
import com.garrano.fragments.subscription_v2.DataPlanFragment_;
import com.garrano.fragments.tvarchive.AbstractRecordedTVFragment;
import com.garrano.fragments.tvguide.DateSelectionItem;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.fragments.tvguide.OnNowFragment_;
import com.garrano.fragments.tvguide.TVAbstractFragment;
import com.garrano.listeners.ExoPlayerListener;
import com.garrano.modules.adult.AdultBUS;
import com.garrano.modules.adult.AdultFragment;
import com.garrano.modules.adult.AdultFragment_;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.applink.AppLinkFactory;
import com.garrano.modules.applink.AppLinkHelper;
import com.garrano.modules.applink.AppLinkListener;
import com.garrano.modules.chromecast.VideoCastControllerHelper;
import com.garrano.modules.registration.AbstractRegistrationFragment;
import com.garrano.modules.registration.NewRegistrationFragment;
import com.garrano.modules.registration.OnBackPressedListener;
import com.garrano.modules.registration.RegistrationFragment;
import com.garrano.modules.reminder.fragments.ReminderFragment;
import com.garrano.modules.subscription.OrderSubscriptionFragment;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.modules.subscription.SubscriptionPopup;
import com.garrano.utils.AppRater;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.FragmentUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;
import com.syvolio.fragments.PasswordResetFragmentTennis;
import com.syvolio.fragments.PasswordResetFragmentTennis_;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Control to navigate screen
 */
public class ScreenNavigation implements FragmentDelegate {
	private final static String LOG_TAG = "ScreenNavigation";
	/**
	 * The activity whose views and fragment manager every operation uses; clearInstance sets it to
	 * null on the instance being dropped.
	 */
	private MainActivity mActivity;
	
	// Pages
	MyTVFragment mMyTVFragment;
	/**
	 * Set only when initPage builds the catalog page, and set back to null by every later initPage
	 * call. mRecordedFragment below is never reset there, so it keeps the last recorded-TV page
	 * that was created.
	 */
	public AbstractCatalogFragment mCatalogFragment;
	public AbstractRecordedTVFragment mRecordedFragment;
	SearchResultFragment mSearchResultFragment;
	/**
	 * Non-null from openChangePasswordFirstFragment until closeChangePasswordFirstFragment removes
	 * it.
	 */
	ChangePasswordFirstFragment mChangePassFirstFragment;
	MyAccountFragment mMyAccountFragment;
	DataPlanFragment mDataPlanFragment;
	ContentPackageFragment mContentSubscriptionFragment;
	/**
	 * The V2 side-menu screens are opened full screen and take back presses while open; they are
	 * separate from the older side-menu overlays below.
	 */
	SideMenuChangePasswordFragment_V2 mSideMenuChangePasswordFragment_V2;
	SideMenuSettingsFragment_V2 mSideMenuSettingsFragment_V2;
	// common
	public AbstractSearchFragment mSearchFragment;
	/**
	 * The page fragment currently in main_layout. initPage removes it before adding the next page
	 * and also reads it to choose between the two TV pages.
	 */
	public AbstractFragment mSelectedFragment;
	public OrderSubscriptionFragment mOrderSubscription;
	/**
	 * Non-null while a registration screen is open; openRegistrationFragment checks it so a second
	 * call adds nothing.
	 */
	AbstractRegistrationFragment mRegistrationFragment;
	/**
	 * Tag of the current page as passed to initPage. The side menu receives it, swipe navigation
	 * uses it to find neighbouring pages, and closeDetailFragment checks it before reloading the
	 * watch list.
	 */
	public String mSelectedPageTag;
	/**
	 * Non-null from openDetailFragment until it is removed. On phones that removal happens only
	 * when the exit animation ends, so the field stays set while the screen slides out.
	 */
	public DetailFragment_v2 mDetailFragment;
	AdultFragment mAdultFragment;
	/**
	 * Set by initPage for the TV guide page and replaced by switchTVGuideByModeCarouselView.
	 */
	public TVAbstractFragment mTVFragment;
	public PasswordResetFragmentTennis mPasswordResetFragmentTennis;
	public boolean isShowRegisterPopup = false;
	OnNowFragment mOnNowFragment;
	/**
	 * Non-null while the reminder screen is open; refreshReminderFragment checks it on the UI
	 * thread.
	 */
	public ReminderFragment mReminderFragment;

	// Page: Side Menu
	public SideMenuFragment mSideMenuFragment;
	/**
	 * Older side-menu overlays, toggled by openCloseSideMenuFragment with the CHANGE_PASS and
	 * SETTING types.
	 */
	SideMenuSettingFragment mSideMenuSettingFragment;
	SideMenuChangePasswordFragment mSideMenuChangePasswordFragment;
	
	// Header
	public HeaderFragment_v2 mHeaderFragment;
	/**
	 * Header shown inside the anonymous login overlay, kept apart from mHeaderFragment so that the
	 * main header stays in place.
	 */
	public HeaderFragment_v2 mHeaderAnonymouseFragment;
	/**
	 * Null whenever no inline player is shown. openNexPlayer sets it, removeNexPlayer clears it,
	 * and hidePlayer and showPlayer act only when it is present.
	 */
	public ExoPlayerFragment mExoPlayerFragment = null;
	
	
	// Background Refresh Token Task
	private static RefreshTokenTask sRefreshTokenTask;
	
	public Constant.TV_GUIDE_TIMELINE_ACTION_CLICK mTVGuideTimeLineActionClick;
 
	/**
	 * Static, so it stays alive after the activity goes away until clearInstance drops it.
	 */
	private static ScreenNavigation sInstance = null;
	/**
	 * Non-null while the new-category overlay is open; closeDetailFragment also reloads it when it
	 * shows the watch list.
	 */
	NewCategoryFragment mNewCategoryFragment;
	
	/**
	 * Holds the one screen that currently handles back presses. It is set by the selection-variant
	 * registration, data-plan, content-package and V2 side-menu screens and cleared by their close
	 * methods, so opening a second such screen replaces the first one here.
	 */
	private OnBackPressedListener onBackPressListener;
	
	public OnBackPressedListener getOnBackPressListener(){
		return onBackPressListener ; 
	}

	/**
	 * Create a singleton instance
	 */
	public static ScreenNavigation getInstance() {
		// Built on the first call from MainActivity.sInstance. Later calls return the same object
		// even if that static has since changed, until clearInstance is called.
		if (sInstance == null) {
			sInstance = new ScreenNavigation(MainActivity.sInstance);
		}
		return sInstance;
	}
	
	/**
	 * Drops both the activity reference and the shared instance, so the next getInstance builds a
	 * new one around the current MainActivity.sInstance.
	 */
	public static void clearInstance(){
		if(sInstance != null){
			sInstance.mActivity = null;
			sInstance = null;
		}
	}

	/**
	 * Create a new instance
	 * 
	 * @param activity
	 *            The delegate
	 */
	public ScreenNavigation(MainActivity activity) {
		mActivity = activity;
	}


	/**
	 * Adds a new header and the login fragment to their layouts and shows the login layout. The
	 * header goes into mHeaderFragment, which initPage, the side menu and initHomePage use later.
	 * No fragment is added once the activity is finishing, but the header field is still replaced.
	 */
	@Override
	public void initLoginFragment() {
		Log.d(LOG_TAG, "[initLoginFragment]");
		mHeaderFragment = new HeaderFragment_v2_();
		if (!mActivity.isFinishing()) {
			Util.addFragment(R.id.header_layout, mHeaderFragment, false, false, "HEADER");
			Util.addFragment(R.id.login_layout, new LoginFragment_(), false, false, "LOGIN");
			mActivity.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the anonymous login overlay with its own header and login fragment, then removes any
	 * inline player, which also marks playback as paused. Returns early while the activity is
	 * finishing.
	 */
	public void initLoginAnonymousFragment(){
	    Log.d(LOG_TAG, "[initLoginAnonymousFragment]");
        if (mActivity.isFinishing()) {
			return;
		}
        // Show layout
		((ViewGroup) mActivity.findViewById(R.id.anonymousLoginLayout)).setVisibility(View.VISIBLE);
		mHeaderAnonymouseFragment = new HeaderFragment_v2_();
		Util.addFragment(R.id.header_layout_anonymous , mHeaderAnonymouseFragment, true, true, "HEADER_ANONYMOUS");
		Util.addFragment(R.id.login_layout_anonymous, new LoginFragment_(), true, true, "LOGIN_ANONYMOUS");
		
		// remove player view if it exists
		ScreenNavigation.getInstance().removeNexPlayer();
				
	}
	
	/**
	 * Only hides the overlay layout and forgets its header field; the fragments added inside it
	 * stay attached.
	 */
	public void closeLoginAnonymousFragment(){
		Log.d(LOG_TAG, "[closeLoginAnonymousFragment]");
        mHeaderAnonymouseFragment = null;
        mActivity.findViewById(R.id.anonymousLoginLayout).setVisibility(View.GONE);
	}
	
	/**
	 * This function is used to init pages
	 * 
	 * @param pageTag
	 *            A tag of page which will be displayed
	 *            
	 * @param posters
	 *            A list of posters
	 */
	private void initPage(String pageTag, AbstractModel[] posters) {
		// Updates the header first, then adjusts adult mode, clears the page fields, removes the
		// old page and adds the page chosen by pageTag into main_layout under that tag. Any tag
		// not matched below, SEARCH_RESULT included, builds a search-results page from posters,
		// which is null when the call comes through initPage(String).
		Log.d(LOG_TAG, "[initPage] " + pageTag);
		// Read before mSelectedPageTag is overwritten, so analytics can record which page the user
		// entered search results from.
		String previousPageTag = mSelectedPageTag;
		
		if ( Constant.PAGES.SEARCH_RESULT.equals(pageTag) ){
			GAFlurryHandler.getInstance().setmPageBeforeEnteredSearchPage(previousPageTag);
		}
		
		// Update header
		mHeaderFragment.updateHeader(pageTag, null);
		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		
		// Check Data if page is Adult or Search Results (which is reached from Adult)
		if (Constant.PAGES.ADULT.equals(pageTag) 
				|| (config.isAdultMode && Constant.PAGES.SEARCH_RESULT.equals(pageTag))) {
			// Adult mode stays on for the adult page and for search results opened while already
			// in adult mode. For example, searching from the adult page keeps isAdultMode true,
			// while searching from the catalog leaves it false.
			config.isAdultMode = true;
		}else{
			// if page is not ADULT & ADULT mode is active --> uncheck isAdultMode
			if(config.isAdultMode == true){
				// adult mode will be unchecked. 
				config.isAdultMode = false;
				// Do tracking
				GAFlurryHandler.getInstance()
				.analyticsLogEvent("Adult", "US_LEAVE_2: Leaving Adult Mode from side menu", "");
				
				// Leaving adult mode also removes the inline player and stops any cast playback.
				// Cast exceptions are only printed, so the page switch goes on.
				removeNexPlayer();
				if (mActivity.mCastManager != null) {
					// stop Chromecast instead of only disconnecting it
					try {
						mActivity.mCastManager.stop();
					} catch (CastException e) {
						e.printStackTrace();
					} catch (TransientNetworkDisconnectionException e) {
						e.printStackTrace();
					} catch (NoConnectionException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Destroy all pages (it will be re-created on demand)
		mMyTVFragment = null;
		// Most page fields are reset here, so after this call only the field of the page built
		// below is non-null. closeDetailFragment relies on mMyTVFragment being set while MyTV is
		// current.
		mOnNowFragment = null;
		mCatalogFragment = null;
		mTVFragment = null;
		mAdultFragment = null;
		mSearchFragment = null;
		mSideMenuFragment = null;
		mMyAccountFragment = null;
		mDataPlanFragment = null;

		// Remove the old page
		if (mSelectedFragment != null) {
			// The old page is removed before the new one is added, so it does not stay in
			// main_layout next to the new page.
			FragmentUtil.removeFragmentFromActivity(mSelectedFragment);
		}

		if (Constant.PAGES.MYTV.equals(pageTag)) {
			mMyTVFragment = new MyTVFragment_();
			mSelectedFragment = mMyTVFragment;
		} else if (Constant.PAGES.CATALOG.equals(pageTag)) {
			mCatalogFragment = DeviceFactory.createCatalogFragment();
			mSelectedFragment = mCatalogFragment;
		}else if(Constant.PAGES.TV.equals(pageTag)){
			// TV alternates between two pages. If the current page is the on-now list, the guide
			// is built in the configured style; otherwise the on-now list is built. For example,
			// choosing TV from MyTV shows on-now, and choosing TV again while on-now shows the
			// guide.
			if(mSelectedFragment instanceof OnNowFragment_){
				mTVFragment  = DeviceFactory.getTVFragment(Util.getTVGuideStyle());
				mSelectedFragment = mTVFragment;
			}else{
				mOnNowFragment = new OnNowFragment_();
				mSelectedFragment = mOnNowFragment;
			}
		} else if (Constant.PAGES.ADULT.equals(pageTag)) {
			mAdultFragment = new AdultFragment_();
			mSelectedFragment = mAdultFragment;
		} else if (Constant.PAGES.RECORDED_TV.equals(pageTag)) {
			mRecordedFragment = DeviceFactory.createRecordedTVFragment();
			mSelectedFragment = mRecordedFragment;
		} else if (Constant.PAGES.MY_ACCOUNT.equals(pageTag)) {
		    mMyAccountFragment = new MyAccountFragment_();
		    mSelectedFragment = mMyAccountFragment;
		} else if (Constant.PAGES.DATA_PLAN.equals(pageTag)){
			mDataPlanFragment = new DataPlanFragment_();
			mSelectedFragment = mDataPlanFragment;
		}else if(Constant.PAGES.SUBSCRIPTION_PACKAGE.equals(pageTag)){
		    // do nothing
		} else { /* else, set page = search page */
			// Reached for SEARCH_RESULT and for any other tag not matched above.
			mSearchResultFragment = new SearchResultFragment_();
			mSearchResultFragment.setSearchResults(posters);
			mSelectedFragment = mSearchResultFragment;                                                                                       
		}
		
		mSelectedPageTag = pageTag;
		// The page tag also serves as the fragment tag in the fragment manager.
		Util.addFragment(R.id.main_layout, mSelectedFragment, true, false, pageTag);
		
		boolean mTriggerRaterPopup = WebCMSDataManager.getInstance().getConfig().triggerRaterPopup;
		// When the rater popup is enabled and TIME_SESSION_POPUP is still zero, entering any page
		// other than MyTV records the current time through DateUtil.
		if(mTriggerRaterPopup && Constant.TIME_SESSION_POPUP == 0 && !pageTag.equals(Constant.PAGES.MYTV)){
			DateUtil.setCurrentSeconds();
		}
	}
	
	/**
	 * Replaces the TV guide with one in the given style and gives it the channel and date to
	 * restore. It does not go through initPage, so the header and mSelectedPageTag stay unchanged.
	 * The new fragment becomes mSelectedFragment at once, but it is added to main_layout only 300
	 * ms later through a Handler on the calling thread's looper.
	 */
	public void switchTVGuideByModeCarouselView(String tvGuideStyle,DateSelectionItem dateSelectionSelected,Channel channelDataLoadedSelected){
		mTVFragment   = DeviceFactory.getTVFragment(tvGuideStyle);
		mTVFragment.channelSelectedToLoad = channelDataLoadedSelected;
		mTVFragment.dateSelectionItemSelectedToLoad = dateSelectionSelected;
		mSelectedFragment =  mTVFragment ; 
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
			  Util.addFragment(R.id.main_layout, mSelectedFragment , true, false, Constant.PAGES.TV);
		  }
		}, 300);      
	}
	

	/**
	 * This function is used to init pages.
	 * 
	 * @param pageTag
	 *            A tag of page which will be displayed
	 */
	public void initPage(String pageTag) {
		initPage(pageTag,null);
	}     

	/**
	 * This function is used to init the home page after login or close detail. It will
	 * update the header and body.
	 */
	@Override
	public void initHomePage() {
		closeDetailFragment(false);
		getInstance().closeLoginAnonymousFragment();
		getInstance().closeNewCategoryFragment();
		closeDataPlanFragment();
		closeContentSubscriptionFragment();
		closeReminderFragment();
		
		// Preload subscription data after login successful and expecting data is loaded successfully
		SubscriptionBUS.preloadSubscriptionData(true);
		// Preload subscription (my subscription) data
		SubscriptionBUS.loadUserSubscriptionData();
		// The config's homepageDefault is turned into a page tag by Util.getHomePage; it is
		// computed here, before the delayed runnable runs.
		final String homePageTag = Util.getHomePage(
				WebCMSDataManager.getInstance().getConfig().homepageDefault);

		int delay = 0;
		if (OTTApplication.sMySubcriptionPids == null){
			delay = 1000;
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Hide the screens
				mActivity.findViewById(R.id.login_layout).setVisibility(View.GONE);
				// The login layout is hidden and the main layout shown inside the runnable, so
				// both change together with the page switch.
				mActivity.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				
				// Init default page
				initPage(homePageTag);
				
				// check Applink after init page
				String appLink = SharedPreferencesUtil.getStringStore(OTTApplication.sContext, "APP_LINK", "");
				// A stored app link is opened only after the home page has been built, so the
				// content it opens sits on top of a page.
				if (!StringUtils.isEmpty(appLink)) {
				    AppLinkListener appLinkObj = AppLinkFactory.createAppLink(Uri.parse(appLink));
				    appLinkObj.openContent();
				    AppLinkHelper.saveDataForDeepLink("");
				}
				
				// Touch Load announcement at first time
				mHeaderFragment.takeoverAnnoucementAtFirstTime();
				
				// Close reset password first screen
				closeChangePasswordFirstFragment();
			}
		}, delay);
		
		// Discover Chromecast
		discoverChromecast();
	}
	
	/**
	 * Method to discover device of chromecast for show Mediarouteraction icon if support it 
	 */
	private void discoverChromecast(){
		// Needs a cast manager. It asks for a session reconnect, then starts a one-shot
		// CountDownTimer whose interval equals its 5000 ms duration, so onTick has no work. When
		// the timer finishes, the header's media-route button is shown if it is enabled. The cast
		// to HeaderFragment_v2_ assumes mHeaderFragment was built as that subclass, which
		// initLoginFragment does.
		if(mActivity.mCastManager != null){
			// Make a short reconnection after launch for chrome cast icon show and play content
			mActivity.mCastManager.reconnectSessionIfPossible(mActivity, false, 20);

			// Show the cast button after a delay if it has become enabled
			new CountDownTimer(5000, 5000) {
				public void onTick(long millisUntilFinished) {
					;
				}

				public void onFinish() {
					MediaRouteButton mediaRtouteBtn = ((HeaderFragment_v2_)mHeaderFragment).mediaRouteButton; 
					if(mediaRtouteBtn != null){
						if(mediaRtouteBtn.isEnabled()){
							mediaRtouteBtn.setVisibility(View.VISIBLE);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Can be called from any thread, because the deletion is posted to the UI thread. It is
	 * skipped if the activity reference is null at call time, or if the reminder screen is closed
	 * by the time the runnable runs.
	 */
	public void refreshReminderFragment(final int position)
	{
		if(mActivity!=null)
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mReminderFragment !=null)
						mReminderFragment.onDeleteReminder(position);
				}
			});
		}
	}

	/**
	 * Resets the detail layout's alpha and position, which a drag in animateDetail may have
	 * changed. It then adds a new detail fragment into main_layout_detail and stores it in
	 * mDetailFragment.
	 */
	@Override
	public void openDetailFragment(Poster poster, boolean loadAllEpisodes) {
		initLayoutDetail();
		
		mDetailFragment = new DetailFragment_v2_();
		mDetailFragment.mPoster = poster;
		mDetailFragment.mLoadAllEpisodes = loadAllEpisodes;
		FragmentUtil.addFragmentToActivity(R.id.main_layout_detail, mDetailFragment,
                Constant.PAGES.DETAIL, true);
	}



    /**
     * Same as the two-argument form, plus a header title handed to the detail fragment.
     */
    @Override
    public void openDetailFragment(Poster poster,
            boolean loadAllEpisodes, String headerTitle) {
        initLayoutDetail();

        mDetailFragment = new DetailFragment_v2_();
        mDetailFragment.mPoster = poster;
        mDetailFragment.mLoadAllEpisodes = loadAllEpisodes;
        mDetailFragment.mHeaderTitle = headerTitle;
        FragmentUtil.addFragmentToActivity(R.id.main_layout_detail, mDetailFragment,
                Constant.PAGES.DETAIL, true);
    }

	/**
	 * Does nothing when no detail screen is open. Otherwise it hides the spinner, refreshes the
	 * watch-list views if the detail screen changed the watch list, and removes the fragment:
	 * animated on phones, at once on tablets. It may then trigger the app rating dialog once.
	 */
	@Override
	public void closeDetailFragment(boolean isFromGesture) {
		if (mDetailFragment != null) {
			mActivity.mSpinner.hide();
			
			// On layouts that are not portrait the container is hidden at once; in portrait the
			// exit animation hides it when it ends.
			if(Constant.SCREENMODE != DeviceFactory.SCREEN_MODE.PORTRAIT){
				mActivity.detailLayout.setVisibility(View.GONE);
			}
			
			// Notify WatchList tab (if being current selected) to update list as we have added/removed a program in Detail screen.
			boolean clickedAddRemoveWatchList = false;
			if(mDetailFragment.isAddRemoveWatchlist){
				clickedAddRemoveWatchList = true;
				// The watch list is reloaded only while MyTV is the current page, where
				// mMyTVFragment is the page initPage built. An open new-category screen showing
				// the watch list is reloaded as well.
				if (Constant.PAGES.MYTV.equals(mSelectedPageTag)) {
					mMyTVFragment.reloadWatchlist();
					
					// If current New Category Fragment is Watch List (belongs to MyTV screen)
					if(mNewCategoryFragment != null){
						if(Constant.MYTV_CAROUSEL_TAG.WATCH_LIST.equals(mNewCategoryFragment.mCarouselTag)){
							mNewCategoryFragment.initContent();
						}
					}
				}
			}
			
			// The choice between phone and tablet behaviour follows the screen mode, not the
			// device type.
			if(Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT){
				closeDetailFragmentOnPhone(isFromGesture);
			}else{
				closeDetailFragmentOnTablet();
			}
			
			// The flag was copied into a local before closing, because the tablet path sets
			// mDetailFragment to null at once.
			if(clickedAddRemoveWatchList){
				boolean mTriggerRaterPopup = WebCMSDataManager.getInstance().getConfig().triggerRaterPopup;
				if(mTriggerRaterPopup){
					Log.d(LOG_TAG, "[closeDetailFragment] HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE : "
							+Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE);
					// HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE is a static flag set right after the first
					// trigger, so later watch-list changes skip the rating check while the flag
					// stays true.
					if(!Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE){
						AppRater.getInstance().isShowRateDialog();				      				  
						Constant.HAVE_TRIGGER_POPUP_FOR_ONE_MINUTE = true ;
						GAFlurryHandler.getInstance().analyticsLogEventForGA("Rater popup", "MyTV trigger popup", "");
					}
				}
			}
		}
	}


	/**
	 * Close Detail screen on Phone (using animation)
	 * 
	 * @param isFromGesture
	 */
	private void closeDetailFragmentOnPhone(boolean isFromGesture){
		Log.d(LOG_TAG, "[closeDetailFragment] isFromGesture: "+isFromGesture);
		if(mDetailFragment != null){
			// A swipe close uses its own exit animation. For example, animateDetail passes true
			// when a drag is released past 40%.
			int animationID = R.anim.detail_exit;
			if(isFromGesture){
				animationID = R.anim.detail_exit_gesture;
			}
			Animation animation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), animationID);
			mActivity.detailLayout.startAnimation(animation);
			// The fragment is removed only in onAnimationEnd, so the view stays on screen while it
			// animates out.
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				    // Any exception thrown while hiding or removing is swallowed.
				    try {
				        mActivity.detailLayout.setVisibility(View.GONE);
    				    if(mDetailFragment != null){
    				        FragmentUtil.removeFragmentFromActivity(mDetailFragment);
    				        mDetailFragment = null;
    				    }
				    } catch (Exception e) {}
				}
			});
		}
	}

	
	/**
	 * Close Detail screen on Tablet
	 */
	private void closeDetailFragmentOnTablet(){
		// Tablets remove the fragment at once, with no animation.
		if(mDetailFragment != null){
			FragmentUtil.removeFragmentFromActivity(mDetailFragment);
			mDetailFragment = null;
		}
	}
	
	/**
	 * Toggles one of three overlays by type. CHANGE_PASS and SETTING, compared ignoring case,
	 * toggle their own fragment. Any other type toggles the main side menu, after first closing
	 * those two sub-screens if they are open. Opening adds the fragment with the side-menu
	 * animation and hides the player; closing the main menu shows the player again and updates
	 * tracking and the header icon.
	 */
	@Override
	public void openCloseSideMenuFragment(String type) {
		Log.d(LOG_TAG,"[openCloseSideMenuFragment] type:"+type);
		if (type.equalsIgnoreCase(Constant.SIDE_MENU_PAGES.CHANGE_PASS)){
			if (mSideMenuChangePasswordFragment == null) {
				mSideMenuChangePasswordFragment  = new SideMenuChangePasswordFragment();
				animationSideMenu("CHANGE_PASS",
						mSideMenuChangePasswordFragment);
				hidePlayer();
			    
			}else {
				// Closing the change-password overlay also hides the soft keyboard, which its
				// input field may have opened.
				FragmentUtil.removeFragmentFromActivity(mSideMenuChangePasswordFragment);
			    mSideMenuChangePasswordFragment = null;
			    // force hide the soft key board
				Util.hideSoftKeyboard(mActivity);
			}
		} else if (type.equalsIgnoreCase(Constant.SIDE_MENU_PAGES.SETTING)){
			if (mSideMenuSettingFragment == null) {
				mSideMenuSettingFragment  = new SideMenuSettingFragment();
				animationSideMenu("SETTING",
						mSideMenuSettingFragment);
				hidePlayer();
			}else {
			    FragmentUtil.removeFragmentFromActivity(mSideMenuSettingFragment);
			    mSideMenuSettingFragment = null;
			}
		} else{
			if(mSideMenuChangePasswordFragment != null){
				// Recursing with the sub-screen types closes them, since their fields are non-null
				// at this point.
				openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.CHANGE_PASS);
			}
			if(mSideMenuSettingFragment != null){
				openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.SETTING);
			}
			if (mSideMenuFragment == null) {
				// Close the Detail screen before opening the side menu
				if(mDetailFragment != null){
					closeDetailFragment(false);
				}
				
				mSideMenuFragment = new SideMenuFragment_();
				mSideMenuFragment.mSelectedPage = mSelectedPageTag;
				animationSideMenu("SIDE_MENU", mSideMenuFragment);
				hidePlayer();
				// Do tracking
				doTrackingInOpenedSideMenu();
				// The header icon shows the open state; the close branch below sets it back.
				mHeaderFragment.updateMenuIcon(true);
			} else {
				FragmentUtil.removeFragmentFromActivity(mSideMenuFragment);
				mSideMenuFragment = null;
				showPlayer();
				// Do tracking
				doTrackingInClosedSideMenu();
				mHeaderFragment.updateMenuIcon(false);
			}
		}
	}
	
	/**
	 * Open Side Menu from Header
	 */
	public void openSideMenu(){
		// The open-only counterpart of the default branch of openCloseSideMenuFragment. It does
		// nothing if the menu is already open, and unlike that branch it leaves the
		// change-password and settings overlays as they are.
		if (mSideMenuFragment == null) {
			if(mDetailFragment != null){
				closeDetailFragment(false);
			}
			mSideMenuFragment = new SideMenuFragment_();
			mSideMenuFragment.mSelectedPage = mSelectedPageTag;
			animationSideMenu("SIDE_MENU", mSideMenuFragment);
			hidePlayer();
			// Do tracking
			doTrackingInOpenedSideMenu();
			mHeaderFragment.updateMenuIcon(true);
		}
	}
	
	/**
	 * Close Side Menu from Header
	 */
	public void closeSideMenu(){
		// The close-only counterpart; it does nothing when the menu is not open.
		if (mSideMenuFragment != null) {
			FragmentUtil.removeFragmentFromActivity(mSideMenuFragment);
			mSideMenuFragment = null;
			showPlayer();
			// Do tracking
			doTrackingInClosedSideMenu();
			mHeaderFragment.updateMenuIcon(false);
		}
	}

	/**
	 * Adds a device-specific search overlay into container_layout once; a second call while search
	 * is open does nothing. The landscape variant is added without animation, other variants slide
	 * down, and the player is hidden while search is open.
	 */
	@Override
	public void openSearchFragment() {
		Log.d(LOG_TAG, "[openSearchFragment]");
		if (mSearchFragment == null) {
			mSearchFragment = DeviceFactory.createSearchFragment();
			// some type of search fragment have animation, some don't
			if (mSearchFragment instanceof SearchLandscapeFragment_v2_) {
				FragmentUtil.addFragmentToActivity(R.id.container_layout, mSearchFragment,
                        Constant.PAGES.SEARCH, true);
			} else {
			    FragmentUtil.addFragmentToActivity(R.id.container_layout, mSearchFragment,
                        Constant.PAGES.SEARCH, true, R.anim.slide_down, R.anim.slide_up);
			}
			
			hidePlayer();
		}
	}

	/**
	 * Same as the form with no arguments, but the landscape variant also tracks the given search
	 * field.
	 */
	@Override
	public void openSearchFragment(EditTextCustom etSearch) {
		Log.d(LOG_TAG, "[openSearchFragment]");
		if (mSearchFragment == null) {
			mSearchFragment = DeviceFactory.createSearchFragment();
			// the landscape search fragment tracks the given search field and has no animation
			if (mSearchFragment instanceof SearchLandscapeFragment_v2_) {
				((SearchLandscapeFragment_v2_)mSearchFragment).setEditTextSearchToTrack(etSearch);
				FragmentUtil.addFragmentToActivity(R.id.container_layout, mSearchFragment,
                        Constant.PAGES.SEARCH, true);
			} else {
				FragmentUtil.addFragmentToActivity(R.id.container_layout, mSearchFragment,
                        Constant.PAGES.SEARCH, true, R.anim.slide_down, R.anim.slide_up);
			}
			hidePlayer();
		}
	}
	
	/**
	 * Removes the search overlay and shows the player again; does nothing when search is already
	 * closed.
	 */
	@Override
	public void closeSearchFragment() {
		Log.d(LOG_TAG, "[closeSearchFragment]");
		if (mSearchFragment != null) {
			FragmentUtil.removeFragmentFromActivity(mSearchFragment);
			mSearchFragment = null;
			showPlayer();
		}
	}
	
	/**
	 * Adds the forgot-password screen into the login layout that matches the user mode, anonymous
	 * or normal. The analytics event is logged even when the activity is finishing and nothing is
	 * added.
	 */
	@Override
	public void openForgotPasswordFragment() {
	    Log.d(LOG_TAG, "[openForgotPasswordFragment]");
		if (!mActivity.isFinishing()) {
			Util.addFragment(
					Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS ? R.id.login_layout_anonymous : R.id.login_layout,
							new ForgotPasswordFragment_(),
					false, true, "FORGOT_PASS");
	    }
		GAFlurryHandler.getInstance().analyticsLogEvent("Forgot Password", "User clicks on \"Forgot PW\" link on Login Page", "");
	}
	
	@Override
	public void closeForgotPasswordFragment() {
	    Log.d(LOG_TAG, "[closeForgotPasswordFragment]");
	    // Closes by popping the top back-stack entry; no reference to this screen is kept.
	    mActivity.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Adds the first-time change-password screen full screen and tells it whether it follows a
	 * successful registration. The field is replaced even when the activity is finishing.
	 */
	@Override
	public void openChangePasswordFirstFragment(boolean isRegistrationSuccess) {
	    Log.d(LOG_TAG, "[openChangePasswordFirstFragment]");
		mChangePassFirstFragment = new ChangePasswordFirstFragment_();
		if (!mActivity.isFinishing()) {
			mChangePassFirstFragment.isRegistrationSuccess = isRegistrationSuccess;
			Util.addFragment(R.id.fullscreen_layout, mChangePassFirstFragment, true, false, "CHANGE_PASS");
	    }
	}

	/**
	 * Hides the spinner through MainActivity.getInstance() and removes the screen if present. It
	 * also runs at the end of the delayed home-page switch in initHomePage.
	 */
	@Override
	public void closeChangePasswordFirstFragment() {
		MainActivity.getInstance().mSpinner.hide();
		Log.d(LOG_TAG, "[closeChangePasswordFirstFragment]");
		if(mChangePassFirstFragment != null){
			FragmentUtil.removeFragmentFromActivity(mChangePassFirstFragment);
		}
		mChangePassFirstFragment = null;
	}
	
	/**
	 * Clears the overlays that could cover the results (new category, detail, side menu and
	 * reminder) before initPage switches to the search-results page with the given posters.
	 */
	@Override
	public void openSearchResultFragment(AbstractModel[] posters) {
	    Log.d(LOG_TAG, "[openSearchResultFragment]");
		closeNewCategoryFragment();
		
		// Close Detail Screen if necessary (when Search Results is opened from Detail screen)
		if(mDetailFragment != null){
			closeDetailFragment(false);
		}
		
		// Close Side Menu screen if necessary
		if(mSideMenuFragment != null){
			openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
		}
		
		// Close reminder screen if necessary
		closeReminderFragment();
		
		initPage(Constant.PAGES.SEARCH_RESULT, posters);
	}

	/**
	 * Toggles the side menu with the default type, which closes it when it is open, then switches
	 * page. Entering the adult page while adult mode is off goes through AdultBUS verification
	 * with the user's token, and the page changes only in the shouldEnterAdultMode callback; a
	 * cancel leaves the current page. Any other tag, or the adult page when adult mode is already
	 * on, switches at once.
	 */
	@Override
	public void sideMenuItemSelected(String pageTag) {
		Log.d(LOG_TAG, "[sideMenuItemSelected] pageTag:"+pageTag);
		openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
		
		if (Constant.PAGES.ADULT.equals(pageTag) 
				&& !WebCMSDataManager.getInstance().getConfig().isAdultMode) {
			AdultBUS adultBUS = new AdultBUS(mActivity, new AdultBUS.AdultModeDelegate() {
				
				@Override
				public void shouldShowProgressBar() {
					mActivity.mSpinner.show();
				}
				
				@Override
				public void shouldHideProgressBar() {
					mActivity.mSpinner.hide();
				}
				
				@Override
				public void shouldEnterAdultMode() {
					initPage(Constant.PAGES.ADULT, null);
				}

				@Override
				public void didCancelEnterAdultMode() {
					/**
					 * Do nothing
					 */
				}
			});
			adultBUS.verifyEnterAdultMode(OTTApplication.sToken.token);
		} else {
			initPage(pageTag, null);
		}

	}

	/**
	 * Adds the reminder screen full screen once and logs an analytics event. Unlike search and the
	 * side menu, it calls showPlayer instead of hiding the player.
	 */
	@Override
	public void openReminderFragment() {
		Log.d(LOG_TAG, "[openReminderFragment]");
		if (mReminderFragment == null) {
			mReminderFragment = new ReminderFragment();
			FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mReminderFragment,
                    Constant.FRAGMENT_TAG.REMINDER, true);
			showPlayer();
			
			GAFlurryHandler.getInstance().analyticsLogEvent("Reminder page", "Opens reminder page in sidemenu", "");
		}

	}

	/**
	 * Does nothing when the reminder screen is not open; initHomePage and openSearchResultFragment
	 * call it without checking first.
	 */
	@Override
	public void closeReminderFragment() {
		Log.d(LOG_TAG, "[closeReminderFragment]");
		if(mReminderFragment != null){
			FragmentUtil.removeFragmentFromActivity(mReminderFragment);
			mReminderFragment = null;
		}

	}
	
	/**
	 * Adds registration only if none is open. With registrationSelectionEnabled, the newer screen
	 * goes into container_layout with slide animations and receives back presses. Otherwise the
	 * older screen goes into the anonymous login layout when that layout is visible, and into the
	 * normal login layout when it is not.
	 */
	@Override
	public void openRegistrationFragment() {
		Log.d(LOG_TAG, "[openRegistrationFragment]");		
		if (mActivity.isFinishing()) {
			return;
		}
		
		if (mRegistrationFragment == null) {
			if(WebCMSDataManager.getInstance().getConfig().registrationSelectionEnabled){
				mRegistrationFragment = new NewRegistrationFragment();
				onBackPressListener = (OnBackPressedListener) mRegistrationFragment ;
				FragmentUtil.addFragmentToActivity(R.id.container_layout, mRegistrationFragment,
                        Constant.FRAGMENT_TAG.REGISTRATION, true, R.anim.slide_up_enter,
                        R.anim.slide_down_exit);
			}
			else{
				mRegistrationFragment = new RegistrationFragment();
				FragmentUtil.addFragmentToActivity(
						(mActivity.findViewById(R.id.anonymousLoginLayout).getVisibility() == View.VISIBLE) ?
								R.id.login_layout_anonymous : R.id.login_layout, mRegistrationFragment, 
								Constant.FRAGMENT_TAG.REGISTRATION, true);		
			}
		}
	}

	/**
	 * Removes registration and clears the back-press listener.
	 */
	@Override
	public void closeRegistrationFragment() {

		Log.d(LOG_TAG, "[closeRegistrationFragment]");
		if (mRegistrationFragment != null) {
			FragmentUtil.removeFragmentFromActivity(mRegistrationFragment);
			mRegistrationFragment = null;
			onBackPressListener = null ; 
		}
	}
	
	/**
	 * Adds the data-plan screen full screen and makes it the back-press listener. It does nothing
	 * while the activity is finishing or the screen is open. initPage uses the same field for the
	 * DATA_PLAN page, so while that page is shown this call also does nothing.
	 */
	@Override
	public void openDataPlanFragment(){
	    Log.d(LOG_TAG, "[openDataPlanFragment]");
	    if (mActivity.isFinishing()) {
	        return;
	    }


		if (mDataPlanFragment == null){
			mDataPlanFragment = new DataPlanFragment_();              
			onBackPressListener = (OnBackPressedListener)mDataPlanFragment;
			FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mDataPlanFragment,
                    Constant.FRAGMENT_TAG.DATA_PLAN, true, R.anim.slide_up_enter, R.anim.slide_down_exit);
		}
	}
	
	/**
	 * Also called by initHomePage, so the data-plan screen never stays above the home page.
	 */
	@Override
	public void closeDataPlanFragment(){
	    Log.d(LOG_TAG, "[closeDataPlanFragment]");
	    if (mDataPlanFragment != null) {
	        FragmentUtil.removeFragmentFromActivity(mDataPlanFragment);
	        mDataPlanFragment = null;
	        onBackPressListener = null;
	    }
	}

	/**
	 * Makes the player view INVISIBLE, which keeps its layout space and leaves mPlaybackState
	 * unchanged. Skipped when there is no player or its view has not been created.
	 */
	public void hidePlayer() {
		Log.d(LOG_TAG, "[hidePlayer]");
		
		if (mExoPlayerFragment != null) {
			if(mExoPlayerFragment.getView() != null){
				mExoPlayerFragment.getView().setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sets visibility only when the view is not already visible.
	 */
	public void showPlayer() {
		Log.d(LOG_TAG, "[showPlayer]");
		
		if (mExoPlayerFragment != null) {
			if(mExoPlayerFragment.getView() != null && mExoPlayerFragment.getView().getVisibility() != View.VISIBLE){
				mExoPlayerFragment.getView().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This function is used to make fragments (side menu,...) animation.
	 * 
	 * @param tag
	 *            A tag of fragment.
	 * @param fragment
	 *            A fragment.
	 */
	private void animationSideMenu(String tag, Fragment fragment) {
		Log.d(LOG_TAG, "[animationSideMenu] tag: "+tag);
		// Any fragment already registered under the same tag is removed first, so the new fragment
		// does not sit above an old copy. The new one is then added to main_layout with the
		// side-menu enter and exit animations.
		removeSideMenu(tag);
        FragmentUtil.addFragmentToActivity(R.id.main_layout, fragment, tag, true, R.anim.sidemenu_enter,
                R.anim.sidemenu_exit);
	}
	
	/**
	 * Looks the tag up in the support fragment manager and removes a match. Exceptions during
	 * lookup or removal are swallowed.
	 */
	private void removeSideMenu(String tag) {
	    Log.d(LOG_TAG, "[removeSideMenu] tag: "+tag);
	    try {

	        Fragment fragmentRemove = mActivity.getSupportFragmentManager()
	                .findFragmentByTag(tag);
	        if (fragmentRemove != null) {
	            FragmentUtil.removeFragmentFromActivity(fragmentRemove);
	        }
	    } catch (Exception e) {}
	}
  
	/**
	 * Removes the inline player fragment if present and marks playback paused. With no player, the
	 * playback state is left unchanged.
	 */
	public void removeNexPlayer() {
		Log.d(LOG_TAG, "[removeExoPlayer] will be removed: " + (mExoPlayerFragment != null));
		if (mExoPlayerFragment != null) {
		    FragmentUtil.removeFragmentFromActivity(mExoPlayerFragment);
		    mExoPlayerFragment = null;
			mActivity.mPlaybackState = MainActivity.PlaybackState.PAUSED;
		}
	}

	/**
	 * Starts playback of mediaUrl; does nothing when it is null. Any current player is removed
	 * first and the media is stored on the activity. mediaUrl.url is overwritten, so the caller's
	 * object changes. In every case that gets past the null check, mPlaybackState ends as PLAYING.
	 */
	@Override
	public void openNexPlayer(MediaUrl mediaUrl) {
		if(mediaUrl == null){
			return;
		}

		Log.d(LOG_TAG, "[openNexPlayer] media:"+mediaUrl.url);
		removeNexPlayer();
		mActivity.mSelectedMedia = mediaUrl;
		
		if (mActivity.mCastManager != null && mActivity.mCastManager.isConnected()) {
			// With a connected cast session, the mediaUrl_SS value is used and casting starts at
			// playbackOffset converted from seconds to milliseconds; for example, 90 becomes
			// 90000.
			mediaUrl.url = mediaUrl.mediaUrl_SS;
        	VideoCastControllerHelper.startChromecast(mediaUrl, mediaUrl.playbackOffset * 1000, true);
		} else {
			// Change URL to play HLS
			mediaUrl.url = mediaUrl.mediaUrl_HLS;
			// Without casting, the HLS URL is used, and the channel logo is looked up from the
			// channel name for the inline player.
			String channelLogo = Channel.getImageFromChannelName(mediaUrl.chanelName);
			
			// For the brand matched here no inline player is created, although the playback state
			// below is still set to PLAYING.
			boolean isTennisBrand = "technetennis".equalsIgnoreCase(Util.getBrand());
			if (!isTennisBrand) {
				// The raw cast treats the episode list as Episode elements without checking each
				// element.
				List<Episode> episodes = (List)mediaUrl.episodes;
				ExoMediaUrl nexMedia = new ExoMediaUrl(mediaUrl.pid,
						mediaUrl.contentId, 
						channelLogo, 
						mediaUrl.programName, 
						mediaUrl.url, 
						mediaUrl.playbackOffset, 
						episodes);
				// The player receives the fixed size from Constant.SIZE and, from the CMS config,
				// the tokenize server, the current adult mode and the hideAfterXsecs value.
				Pair<Integer,Integer> playerSize = Pair.create(Constant.SIZE.PLAYER_W, Constant.SIZE.PLAYER_H);
				String tokenizeServer = WebCMSDataManager.getInstance().getConfig().tokenizeServer;
				boolean isAdult = WebCMSDataManager.getInstance().getConfig().isAdultMode;
				mExoPlayerFragment =  new ExoPlayerFragment(playerSize, nexMedia, tokenizeServer, isAdult, 
						ExoPlayerListener.sInstance, WebCMSDataManager.getInstance().getConfig().hideAfterXsecs);
				
				mExoPlayerFragment.mIsAppPortrait = (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.PORTRAIT) ? true : false;
				// The player goes into player_layout under the "PLAYER" tag, using the detail
				// enter and exit animations.
				FragmentUtil.addFragmentToActivity(R.id.player_layout, mExoPlayerFragment, "PLAYER", false,
                        R.anim.detail_enter, R.anim.detail_exit);
			}
		}
		
		mActivity.mPlaybackState = MainActivity.PlaybackState.PLAYING;
	}

	/**
	 * This function is used to animate detail fragment.
	 * 
	 * @param touchType
	 *            A touch type.
	 * @param distanceY
	 *            A Y coordinate.
	 */
	public void animateDetail(int touchType, int distanceY) {

		Log.d(LOG_TAG, "[animateDetail] touchType:" + touchType + " distanceY:" + distanceY);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int intHeight = size.y;
		int intWidth = size.x;
		// The drag distance is turned into a percentage of screen height, a matching horizontal
		// shift and a fading alpha. For example, with height 1920 and width 1080, distanceY 480
		// gives percent 25, distanceX 270 and alpha 0.75. Integer division truncates percent.
		int percent = Math.abs(distanceY) * 100 / intHeight;
		int distanceX = percent * intWidth / 100;
		float alphaPercent = (float) 1 - (float) percent / 100;

		switch (touchType) {

		case MotionEvent.ACTION_UP:
			// Releasing past 40% of the screen height closes the detail with the gesture
			// animation. For example, 800 px on a 1920 px screen is 41% and closes, while 700 px
			// is 36% and snaps back through initLayoutDetail.
			if (percent > 40) {
				closeDetailFragment(true);
			} else {
				initLayoutDetail();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// While moving, the layout follows only once the drag is more than 44 dp converted to
			// pixels. Since distanceY is compared without abs, only downward drags move it.
			if (distanceY > Util.convertDPIToPixel(44, mActivity.getApplicationContext())) {
				mActivity.detailLayout.setAlpha(alphaPercent);
				mActivity.detailLayout.setY(distanceY);
				mActivity.detailLayout.setX(distanceX);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Restores full opacity and the origin position, undoing any partial drag.
	 */
	protected void initLayoutDetail() {
	    Log.d(LOG_TAG, "[initLayoutDetail]");
		mActivity.detailLayout.setAlpha(1);
		mActivity.detailLayout.setY(0);
		mActivity.detailLayout.setX(0);
	}
	
	/**
	 * Moves to the previous visible page, wrapping from the first page to the last; it does
	 * nothing on the adult page. A current tag missing from the list has index -1 and also lands
	 * on the last page.
	 */
	public void onSwipeRightByGesture() {
		if (Constant.PAGES.ADULT.equalsIgnoreCase(getInstance().mSelectedPageTag)) {
			return;
		}
		
		List<String> visiblePages = Util.getVisiblePages();
		int currentPageIdx = visiblePages.indexOf(getInstance().mSelectedPageTag);
		int prevPageIdx = currentPageIdx - 1;
		
		if (prevPageIdx < 0) {
			prevPageIdx = visiblePages.size() - 1;
		}
		//If user swipe at tvguide screen, the next page is tvguide.
		//We have to refresh the page
		WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "";
		String prevPage = visiblePages.get(prevPageIdx);
		
		// An adult page is skipped one more step back, but when that step would go below index 0
		// nothing happens. For example, with [ADULT, MYTV, CATALOG], swiping right on MYTV reaches
		// ADULT at index 0 and returns without switching.
		if (Constant.PAGES.ADULT.equalsIgnoreCase(prevPage)) {
			int indexTemp = prevPageIdx - 1;
			if (indexTemp < 0) {
				return;
			}
			prevPage = visiblePages.get(indexTemp) ;
		}
		getInstance().initPage(prevPage);	
		
	}

	/**
	 * Moves to the next visible page, wrapping from the last page to the first; it does nothing on
	 * the adult page. A current tag missing from the list has index -1 and goes to index 0.
	 */
	public void onSwipeLeftByGesture() {
		if (Constant.PAGES.ADULT.equalsIgnoreCase(getInstance().mSelectedPageTag)) {
			return;
		}
		
		List<String> visiblePages = Util.getVisiblePages();
		int currentPageIdx = visiblePages.indexOf(getInstance().mSelectedPageTag);
		int nextPageIdx = currentPageIdx + 1;
		
		if (nextPageIdx >= visiblePages.size()) {
			nextPageIdx = 0;
		}
		//If user swipe at tvguide screen, the next page is tvguide.
		//We have to refresh the page
		WebCMSDataManager.getInstance().getConfig().selectedTVGuideStyle = "";
		String nextPage = visiblePages.get(nextPageIdx);
		
		// An adult next page is stepped over, wrapping to index 0 when adult is last. For example,
		// with [MYTV, CATALOG, ADULT], swiping left on CATALOG skips ADULT and goes to MYTV.
		if (Constant.PAGES.ADULT.equalsIgnoreCase(nextPage)) {
			int indexTemp = nextPageIdx + 1;
			
			if (nextPageIdx >= visiblePages.size() - 1 ) {
				indexTemp = 0;
			}
			nextPage = visiblePages.get(indexTemp) ;
		}
		getInstance().initPage(nextPage);
	}

	/**
	 * Do tracking for opening side menu
	 */
	private void doTrackingInOpenedSideMenu(){
		// Do tracking
		GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User clicks on Sidemenu icon", " ");
		
		// Mark current status of side menu: OPENED
		GAFlurryHandler.getInstance().setmTrackingOn(1);
	}
	
	/**
	 * Do tracking for closing Side Menu fragment
	 */
	private void doTrackingInClosedSideMenu(){
		// mark status of side menu: CLOSED
		GAFlurryHandler.getInstance().setmTrackingOn(0);
	}
	
	/**********  NEW CATEGORY SCREEN ***************/
	
	/**
	 * Open New CATEGORY screen
	 * 
	 * @param carouselTag the carousel category
	 * @param header the title will be displayed 
	 */
	public void openNewCategoryFragment(String carouselTag, String header) {
		// Opens the screen only when none is open, so a second call is ignored even with a
		// different carousel. It is added full screen under the ANNOUNCEMENT page tag with
		// slide-from-right animations.
		if (mNewCategoryFragment == null) {
			mNewCategoryFragment = new NewCategoryFragment(carouselTag, header);
            FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mNewCategoryFragment,
                    Constant.PAGES.ANNOUNCEMENT, true, R.anim.slide_in_from_right, R.anim.slide_out_to_right);
		}
	}
	
	/**
	 * Close NEW CATEGORY screen
	 */
	public void closeNewCategoryFragment() {
		// Also called by initHomePage and openSearchResultFragment, so the category screen never
		// stays above a new page.
		if (mNewCategoryFragment != null) {
			FragmentUtil.removeFragmentFromActivity(mNewCategoryFragment);
            mNewCategoryFragment = null;
		}
	}
	
	public void openSubscriptionFragment(
			Subscription subscription, SubscriptionBUS subscriptionCallback) {
		// Opens the buy flow for one subscription in container_layout and passes it the callback
		// object; ignored while an order screen is already open.
		if (mOrderSubscription == null) {
			mOrderSubscription = new OrderSubscriptionFragment(
					subscription, SubscriptionPopup.SUBCRIPTION_TYPE.BUY, subscriptionCallback);
			FragmentUtil.addFragmentToActivity(R.id.container_layout, mOrderSubscription,
                    Constant.PAGES.ORDER_SUBSCRIPTION, true, R.anim.slide_up_enter,
                    R.anim.slide_down_exit);
		}
	}
	
	public void closeSubscriptionFragment(){
	    if (mOrderSubscription != null) {
	        FragmentUtil.removeFragmentFromActivity(mOrderSubscription);
	        mOrderSubscription = null;
	    }

	}
	
	@Override
	public void openPasswordResetFragmentTennis(){
	    Log.d(LOG_TAG, "[openPasswordResetFragmentTennis]");
		mPasswordResetFragmentTennis = new PasswordResetFragmentTennis_();
		// Adds the password-reset screen to the login layout that matches the user mode, tagged
		// with its class's simple name, and logs the same event as openForgotPasswordFragment.
		FragmentUtil.addFragmentToActivity(
		        (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) ? R.id.login_layout_anonymous : R.id.login_layout,
                mPasswordResetFragmentTennis, PasswordResetFragmentTennis.class.getSimpleName(), false);
		GAFlurryHandler.getInstance().analyticsLogEvent("Forgot Password", 
				"User clicks on \"Forgot PW\" link on Login Page", "");
	}  
	
	@Override
	public void closePasswordResetFragmentTennis() {
	 // Does nothing when the screen is not open.
	 if (mPasswordResetFragmentTennis != null) {
	     Log.d(LOG_TAG, "[closePasswordResetFragmentTennis]");
	     FragmentUtil.removeFragmentFromActivity(mPasswordResetFragmentTennis);
	     mPasswordResetFragmentTennis = null;
	 }
	}
	
	@Override
	public void openContentSubscriptionFragment(){
	    Log.d(LOG_TAG, "[openContentSubscriptionFragment]");
	    if (mActivity.isFinishing()) {
	        return;
	    }
	    
	    // Adds the content-package screen full screen and makes it the back-press listener. It
	    // uses the DATA_PLAN fragment tag, the same tag as the data-plan screen.
	    if (mContentSubscriptionFragment == null){
	        mContentSubscriptionFragment = new ContentPackageFragment_();              
	        onBackPressListener = (OnBackPressedListener)mContentSubscriptionFragment; 
	        FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mContentSubscriptionFragment,
                    Constant.FRAGMENT_TAG.DATA_PLAN, true, R.anim.slide_up_enter, R.anim.slide_down_exit);
	    }
	}
	
	@Override
	public void closeContentSubscriptionFragment(){
	    Log.d(LOG_TAG, "[closeContentSubscriptionFragment]");
	    if (mContentSubscriptionFragment != null) {
	        FragmentUtil.removeFragmentFromActivity(mContentSubscriptionFragment);
	        mContentSubscriptionFragment = null;
	        onBackPressListener = null;
	    }
	}

	
	public void openSideMenuChangePasswordFragment() {
		Log.d(LOG_TAG, "[openChangePasswordFragment]");
		if (mActivity.isFinishing()) {
			return;
		}
		
		// Added full screen under the DATA_PLAN tag and given back presses. It is assigned to
		// onBackPressedListener without a cast, so its type implements OnBackPressedListener.
		if (mSideMenuChangePasswordFragment_V2 == null) {
			mSideMenuChangePasswordFragment_V2 = new SideMenuChangePasswordFragment_V2_();			
			onBackPressListener = mSideMenuChangePasswordFragment_V2 ; 
			FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout,
                    mSideMenuChangePasswordFragment_V2, Constant.FRAGMENT_TAG.DATA_PLAN, true,
                    R.anim.slide_up_enter, R.anim.slide_down_exit);
			
		}
	}
	
	public void closeSideMenuChangePasswordFragment(){
		Log.d(LOG_TAG, "[closeChangePasswordFragment]");
		if (mSideMenuChangePasswordFragment_V2 != null) {
		    FragmentUtil.removeFragmentFromActivity(mSideMenuChangePasswordFragment_V2);
		    mSideMenuChangePasswordFragment_V2 = null;
		    onBackPressListener = null ; 
		}
	}
	
	public void openSideMenuSettingsFragment() {
		Log.d(LOG_TAG, "[openSideMenuSettingsFragment]");
		if (mActivity.isFinishing()) {
			return;
		}
		
		// Follows the same pattern as the V2 change-password screen, for settings.
		if (mSideMenuSettingsFragment_V2 == null) {
			mSideMenuSettingsFragment_V2 = new SideMenuSettingsFragment_V2_();
			onBackPressListener = mSideMenuSettingsFragment_V2 ; 
			FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout,
                    mSideMenuSettingsFragment_V2, Constant.FRAGMENT_TAG.DATA_PLAN, true,
                    R.anim.slide_up_enter, R.anim.slide_down_exit);
		}
	}
	
	public void closeSideMenuSettingsFragment(){
		Log.d(LOG_TAG, "[closeSideMenuSettingsFragment]");
		if (mSideMenuSettingsFragment_V2 != null) {
		    FragmentUtil.removeFragmentFromActivity(mSideMenuSettingsFragment_V2);
			mSideMenuSettingsFragment_V2 = null;
			onBackPressListener = null ; 
		}
	}
	
	public void showPopup(Context context, String message) {
		// Shows a popup with one button, whose text comes from the "ok" message key; the button
		// only closes the popup. 1234 is the id passed to CustomPopup.getInstance.
		final CustomPopup customPopup = CustomPopup.getInstance(context, 1234);
		
		View.OnClickListener[] listeners = new View.OnClickListener[] {
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customPopup.closePopup();
				}
			}
		};
		customPopup.showPopup("", message, 1, 
					new String[] {MessageUtil.getMessage("ok")},
							listeners, null);
	}

	public void onActivityResumeEvent() {
        // Each call creates a new refresh task with the config's refreshtoken_frequency and stores
        // it in sRefreshTokenTask. The task is posted to the calling thread's looper, and
        // onActivityStopEvent cancels and clears it.
        sRefreshTokenTask = new RefreshTokenTask(OTTApplication.sContext, "anonymous_refresh_token",
                WebCMSDataManager.getInstance().getConfig().refreshtoken_frequency, new LoginBUS());
        new Handler().post(sRefreshTokenTask);
	}
	
	public void onActivityStopEvent() {
		if (sRefreshTokenTask != null) {
			sRefreshTokenTask.cancel();
			sRefreshTokenTask = null;
		}
	}
}
