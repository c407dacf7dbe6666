/*
 * Drives the top header bar. It chooses which controls show for the current page, sends menu,
 * search, back and announcement taps to the ScreenNavigation singleton, and keeps the announcement
 * counter in step with the CMS data. onAttach reads the CMS config to decide whether a cast
 * manager exists and stores the navigation delegate, so it runs before layoutView, which wires the
 * cast button and puts the header in a login state. Callers then pass each new page key to
 * updateHeader, whose private updateMenuIcon maps the key to an icon and a label. onResume reloads
 * announcements once the refresh interval has passed, and the reload callback refreshes the
 * counter unless a login page is showing.
 */
package com.garrano.fragments;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.AnnouncementHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.announcement.AnnouncementFragment;
import com.garrano.utils.Constant;
import com.garrano.utils.FragmentUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_header_v2)
public class HeaderFragment_v2 extends AbstractFragment {
    @ViewById TextViewCustom btnMenu;
    @ViewById LinearLayout headerMenuIcon;
    @ViewById TextViewCustom tvPageIcon;
    @ViewById TextViewCustom btnBackAnonymous;

    @ViewById TextView txtTitle;
    @ViewById
    TextViewCustom tvAnnounce;

    @ViewById
    public TextViewCustom tvSearch;
    @ViewById RelativeLayout rlAnnounce;

    @ViewById
    public RelativeLayout rlSearchForTablet;
    @ViewById
    public EditTextCustom etSearch;
    @ViewById
    View backgroundOutSide;
	/* cast component */
    @ViewById
    public MediaRouteButton mediaRouteButton;

    @ViewById
    public FrameLayout flSearch;

    @ViewById
    RelativeLayout rlLogo, mainLayout;

    private static final String LOG_TAG = HeaderFragment.class.getSimpleName();

    /**
     * Navigation delegate set in onAttach; the menu and search handlers call through it, so they
     * depend on onAttach having run first.
     */
    private FragmentDelegate mDelegate;
    /**
     * Stays null when the CMS config is missing or casting is disabled, and layoutView then skips
     * the route button.
     */
    private VideoCastManager mCastManager;

    /**
     * Both fragment fields are non-null only while that fragment has been added. rlAnnounce and
     * the takeover check test them to avoid adding a second copy, and the close methods set them
     * back to null.
     */
    public AnnouncementFragment mAnnouncementFragment;
    public AnnouncementTakeOverFragment mAnnounTakeOverFragment;

    /**
     * Last page key passed to updateHeader. btnBackAnonymous and the announcement reload callback
     * read it to tell login pages from content pages; it stays empty until layoutView makes the
     * first updateHeader call.
     */
    private String currentPage = "";

    /******************************************************/
    /*                     Life Cycle                     */
    /******************************************************/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast manager is fetched only when the config has loaded and enables casting.
        if(WebCMSDataManager.getInstance().getConfig() != null) {
	        if(WebCMSDataManager.getInstance().getConfig().isChromecastEnabled)
	            mCastManager = OTTApplication.getCastManager(getActivity());
        }
        mDelegate = ScreenNavigation.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the message center flag is checked here; checkAndReloadAnnouncements then decides
        // from the stored timestamp whether a network load is due.
        if (WebCMSDataManager.getInstance().getConfig() != null
                && WebCMSDataManager.getInstance().getConfig().enableMessageCenter) {
            checkAndReloadAnnouncements();
        }
    }

    @AfterViews
    protected void layoutView() {
        // The header starts in the closed-menu state; updateMenuIcon(boolean) swaps in the close
        // glyph when told the menu is open.
        btnMenu.setText(getActivity().getResources().getString(R.string.telenor_icon_hamburger));
        showSearchLayout();//show search layout for tablet

        showNotifyIcon();
        //if - enable chromecast from CMS - show chromecast button
        //if - still have support chromecast - show chromecast button
        if(mCastManager != null) {
            // Uses mCastManager set in onAttach, which runs before the views are bound.
            mCastManager.addMediaRouterButton(mediaRouteButton);
        }
        // The first header is always a login layout, so menu and search stay hidden until a caller
        // passes a content page to updateHeader.
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            updateHeader(Constant.PAGES.LOGIN_ANONYMOUS, null);
        } else {
            updateHeader(Constant.PAGES.LOGIN, null);
        }
    }

    /******************************************************/
    /*                         CLICK                      */
    /******************************************************/
    @Click
    public void backgroundOutSide() {
        // A tap outside the inputs hides the keyboard and takes focus off the tablet search box.
        Util.hideSoftKeyboard(getActivity());
        etSearch.clearFocus();
    }

    @Click({R.id.btnMenu, R.id.headerMenuIcon})
    public void btnMenu() {
        // Both menu triggers are disabled for 300 ms, so a quick second tap cannot toggle the side
        // menu straight back.
        headerMenuIcon.setClickable(false);
        btnMenu.setClickable(false);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                headerMenuIcon.setClickable(true);
                btnMenu.setClickable(true);
            }
        }, 300);

        mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);

    }

    //update icon
    public void updateMenuIcon(boolean isOpen) {
        if (isOpen)
            btnMenu.setText(getActivity().getResources().getString(R.string.telenor_icon_close));
        else
            btnMenu.setText(getActivity().getResources().getString(R.string.telenor_icon_hamburger));
    }

    @Click
    public void btnBackAnonymous() {
        // The registration popup takes priority: if it is shown, back closes only the popup and
        // clears the flag, and the anonymous login stays until a later back tap.
        if(ScreenNavigation.getInstance().isShowRegisterPopup){
            ScreenNavigation.getInstance().closeRegistrationFragment();
            ScreenNavigation.getInstance().isShowRegisterPopup=false;
            return;
        }
        // On any other page the tap does nothing; updateHeader makes this button visible only for
        // LOGIN_ANONYMOUS.
        if (Constant.PAGES.LOGIN_ANONYMOUS.equals(currentPage)) {
            ScreenNavigation.getInstance().closePasswordResetFragmentTennis();
            ScreenNavigation.getInstance().closeLoginAnonymousFragment();
        }
    }

    @Click(R.id.tvSearch)
    public void tvSearch() {
        //Close side menu to open search fragment
        if (ScreenNavigation.getInstance().mSideMenuFragment!=null) {
            ScreenNavigation.getInstance().closeSideMenu();
        }
        mDelegate.openSearchFragment();
    }

    /**
     * Hides the logo and back button, then shows either the login layout (logo only, with the back
     * button for anonymous login) or the content layout (menu, search, page icon, and the
     * announcement badge when the message center is on). In both cases updateMenuIcon clears the
     * search text, and the keyboard is hidden.
     */
    public void updateHeader(String page, Poster poster) {
        currentPage = page;
        rlLogo.setVisibility(View.GONE);
        btnBackAnonymous.setVisibility(View.GONE);
        if (Constant.PAGES.LOGIN.equals(page) || Constant.PAGES.LOGIN_ANONYMOUS.equals(page))
        {
            btnMenu.setVisibility(View.GONE);
            flSearch.setVisibility(View.GONE);
            tvPageIcon.setVisibility(View.GONE);
            rlLogo.setVisibility(View.VISIBLE);

            // updateMenuIcon makes tvPageIcon visible again, but login keys match none of its
            // cases, so its else branch hides the icon and the null label key hides the title.
            updateMenuIcon(page);
            rlAnnounce.setVisibility(View.GONE);

            if (Constant.PAGES.LOGIN_ANONYMOUS.equals(page)) { // login in simulateANonymous mode
                btnBackAnonymous.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            // showAnnoucementIcon can only make the badge visible; on content pages it never hides
            // it.
            if(WebCMSDataManager.getInstance().getConfig().enableMessageCenter) {
                showAnnoucementIcon();
            }
            btnMenu.setVisibility(View.VISIBLE);
            flSearch.setVisibility(View.VISIBLE);

            tvPageIcon.setVisibility(View.VISIBLE);
            updateMenuIcon(page);
        }

        etSearch.clearFocus();
        Util.hideSoftKeyboard(getActivity());

    }

    /**
     * Maps a page key to an icon string and a message key for the label. For example, RECORDED_TV
     * gives the catch-up icon and "menu.recorded_tv". MY_ACCOUNT keeps the default icon and gets a
     * label. An unknown key hides the icon and the label. page must be non-null, because the first
     * comparisons call equals on it.
     */
    private void updateMenuIcon(String page) {
        headerMenuIcon.setVisibility(View.VISIBLE);
        tvPageIcon.setVisibility(View.VISIBLE);
        // Clearing the text fires the tablet watcher with an empty string, which it ignores, so no
        // search opens.
        etSearch.setText("");
        int imgIcon = R.string.telenor_icon_mytv;
        String txtKey = null;

        if (page.equals(Constant.PAGES.TV)) {
            imgIcon = R.string.telenor_icon_livetv;
            txtKey = "tv";
        } else if (page.equals(Constant.PAGES.RECORDED_TV)) {
            imgIcon = R.string.telenor_icon_cutv;
            txtKey = "menu.recorded_tv";
        } else if (page.equals(Constant.PAGES.MYTV)) {
            imgIcon = R.string.telenor_icon_mytv;
            txtKey = "my_tv";
        } else if (page.equals(Constant.PAGES.CATALOG)) {
            imgIcon = R.string.telenor_icon_vod;
            txtKey = "catalog";
        } else if (Constant.PAGES.ADULT.equals(page)) {
            imgIcon = R.string.telenor_icon_adult;
            txtKey = "adult";
        } else if (Constant.PAGES.MY_ACCOUNT.equals(page)) {
            txtKey = "navigation.myaccount.name";
        } else {
            tvPageIcon.setVisibility(View.GONE);
        }
        // Takes the label from the second child of headerMenuIcon, so the layout must keep a
        // TextView in that position.
        TextView txt = (TextView) headerMenuIcon.getChildAt(1);
        tvPageIcon.setText(getActivity().getResources().getString(imgIcon));
        if (txtKey == null) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setVisibility(View.VISIBLE);
            txt.setText(MessageUtil.getMessage(txtKey));
        }
    }

    /**
     * Counts the stored link announcements that pass Util's validity filter and shows the badge
     * with that number, for example "3" for three valid entries. With zero, the badge's visibility
     * is left as it was.
     */
    public void showAnnoucementIcon(){
        //Check Annoucements LNK
        List<CMSAnnoucementLNK> listAnnouns = Arrays.asList(Util.filterValidAnnoucementLNK(WebCMSDataManager.getInstance().mAnnouncementsLNK));
        int announceCount = listAnnouns.size();
        if(announceCount > 0){
            rlAnnounce.setVisibility(View.VISIBLE);
			
            if (AnnouncementHelper.isHasNewAnnoucementLNK()) {
                tvAnnounce.setText("" + announceCount);
            } else {
                tvAnnounce.setText("" + announceCount);
            }
        }
    }

    /**
     * Colours the count with an HTML font tag and stores the same "OK" marker through
     * AnnouncementHelper that rlAnnounce stores.
     */
    public void showBlueAnnouncement(int announceCount) {
        String announce = "<font color=\"#36c3f9\">" + announceCount + "</font>";
        tvAnnounce.setText(Html.fromHtml(announce));

        AnnouncementHelper.saveOldAnnoucementIcon("OK");
    }

    /******************************************************/
    /*               Announcement Event                 */
    /******************************************************/
    @Click
    public void rlAnnounce() {
        //Close side menu
        if (ScreenNavigation.getInstance().mSideMenuFragment!=null) {
            ScreenNavigation.getInstance().closeSideMenu();
        }

        //Close Detail fragment if needed
        if (ScreenNavigation.getInstance().mDetailFragment != null) {
            ScreenNavigation.getInstance().closeDetailFragment(false);
        }

        // Opens only when no announcement fragment is already shown. It hides the count, ignores
        // taps for 800 ms, then makes the badge clickable again.
        if (mAnnouncementFragment == null) {
            tvAnnounce.setVisibility(View.INVISIBLE);
            rlAnnounce.setClickable(false);

            mAnnouncementFragment = new AnnouncementFragment();
            FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mAnnouncementFragment,
                    Constant.PAGES.ANNOUNCEMENT, true, R.anim.slide_down,
                    R.anim.sidemenu_exit);

            GAFlurryHandler.getInstance().analyticsLogEvent("Announcements",
                    "User clicks on announcement counter", "" );

            AnnouncementHelper.saveOldAnnoucementIcon("OK");

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlAnnounce.setClickable(true);
                }
            }, 800);
        }
    }

    /**
     * Runs once from layoutView and shows the count only when AnnouncementHelper reports a new
     * link announcement.
     */
    private void showNotifyIcon() {
        if (AnnouncementHelper.isHasNewAnnoucementLNK()) {
            tvAnnounce.setVisibility(View.VISIBLE);
        } else {
            tvAnnounce.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tablets get an inline search box and phones get the search icon. The watcher opens the
     * search fragment on the first non-empty text and passes the edit box. Later keystrokes skip
     * this because mSearchFragment is then non-null.
     */
    private void showSearchLayout() {
        if(Util.isTablet(getActivity())){
            rlSearchForTablet.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.GONE);

            etSearch.setHint(MessageUtil.getMessage("search"));

            //Search
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        if (ScreenNavigation.getInstance().mSideMenuFragment!=null) {
                            ScreenNavigation.getInstance().closeSideMenu();
                        }

                        if (ScreenNavigation.getInstance().mSearchFragment == null) {
                            mDelegate.openSearchFragment(etSearch);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }else{
            rlSearchForTablet.setVisibility(View.GONE);
            tvSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * add ChromeCast icon
     */
    public void addChromeCastIcon() {
        // The button is added back only when it has no parent, since Android throws if a view that
        // already has a parent is added again.
        if (mediaRouteButton.getParent() == null) {
            mainLayout.addView(mediaRouteButton);
        }
    }


    /**
     * For logged-in users, checks whether the first-run instruction for the home page is still
     * pending; the stored flag defaults to true, meaning not yet shown. If it is pending, nothing
     * happens here. Otherwise, including any home page other than TV or MYTV, the takeover check
     * is scheduled 100 ms later.
     */
    public void takeoverAnnoucementAtFirstTime(){
        //TAKE OVER ANNOUCEMENT AT FIRST TIME. - NOT ANONYMOUS MODE -
        if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
            String homePage  =  WebCMSDataManager.getInstance().getConfig().homepageDefault;
            boolean willShowInstruction  = false;
            if( Constant.PAGES.TV.equalsIgnoreCase(homePage)) {
                willShowInstruction  = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), "first_tv", true);
            }else if(Constant.PAGES.MYTV.equalsIgnoreCase(homePage)){
                willShowInstruction  = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), "first_mytv", true);
            }
            Log.d(LOG_TAG,"[takeoverAnnoucementAtFirstTime] " + (willShowInstruction? "will show after close instruction": "show right away") );
            if(!willShowInstruction) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag key includes the user name, so each account sees the takeover
                        // once.
                        String TAG = "ANNOUCEMENT_TAKEOVERED" + OTTApplication.sUserName;
                        boolean takeovered = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), TAG, false);
                        // A null subscription list counts as not subscription-free, so the
                        // takeover waits until the list has loaded and is empty.
                        boolean isUserWithoutSubscription = (OTTApplication.sMySubcriptionPids != null && OTTApplication.sMySubcriptionPids.size() == 0);
                        boolean enableTakeover = WebCMSDataManager.getInstance().getConfig().enableTakeOver;
                        if (enableTakeover && isUserWithoutSubscription && !takeovered) {
                            if (mAnnounTakeOverFragment == null) {
                                mAnnounTakeOverFragment = new AnnouncementTakeOverFragment();
                                FragmentUtil.addFragmentToActivity(R.id.container_layout, mAnnounTakeOverFragment,
                                        Constant.PAGES.ANNOUNCEMENT, true, R.anim.slide_down,
                                        R.anim.sidemenu_exit);
                                // The flag is written only after the fragment is added, which
                                // limits the takeover to once per user name.
                                SharedPreferencesUtil.setBooleanStore(getActivity().getApplicationContext(),TAG,true);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    public void closeAnnouncementFragment() {
        // Removing the fragment and nulling the field lets rlAnnounce add a fresh one on the next
        // tap.
        if (mAnnouncementFragment != null) {
            FragmentUtil.removeFragmentFromActivity(mAnnouncementFragment);
            mAnnouncementFragment = null;
        }
    }
    public void closeAnnounTakeOverFragment() {
        if (mAnnounTakeOverFragment != null) {
            FragmentUtil.removeFragmentFromActivity(mAnnounTakeOverFragment);
            mAnnounTakeOverFragment = null;
        }
    }

    /**
     * Expiry is the last load time in ms plus the refresh seconds times 1000, and a load runs when
     * now is not before it. For example, a last load at 1,000,000 with a refresh of 600 s gives
     * 1,600,000. With no stored time (0) the expiry is the epoch plus the interval, so the first
     * resume loads.
     */
    private void checkAndReloadAnnouncements() {
        CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        int announcesRefreshSeconds = config.announcesRefreshSeconds;
        long lastLoadAnnounces = SharedPreferencesUtil.getLongStore(OTTApplication.sContext, "LAST_LOAD_ANNOUNCES", 0);
        Date expTime = new Date( (announcesRefreshSeconds * 1000) + lastLoadAnnounces);
        Date currentDate = new Date();
        Log.d(LOG_TAG,"[checkAndReloadAnnouncements] cur: " + currentDate + " - exp: " + expTime);
        if(!currentDate.before(expTime) ){
            ContentDataManager contentDataManager = new ContentDataManager();
            contentDataManager.loadAllAnnouncements(null, new WebCMSDataManager.ReloadPromosCallback() {
                @Override
                public void finishLoadPromo(boolean result) {
                    if (result && (getActivity() != null)) {
                        // The timestamp is saved only on success with the activity still attached,
                        // so a failed load is retried on the next resume.
                        SharedPreferencesUtil.setLongStore(OTTApplication.sContext,"LAST_LOAD_ANNOUNCES", (new Date()).getTime());
                        Log.d(LOG_TAG,"[finishLoadPromo] " + result );
                        // The badge is refreshed only on content pages, because updateHeader hides
                        // it on login pages.
                        if (!Constant.PAGES.LOGIN.equals(currentPage) && !Constant.PAGES.LOGIN_ANONYMOUS.equals(currentPage)) {
                            showAnnoucementIcon();
                        }
                    }
                }
            });

        }
    }
}
