/*
 * Drives the app's header bar, showing or hiding the menu, search, back, announcement counter and
 * cast controls for whichever page is current. onAttach picks the cast manager and the navigation
 * delegate before layoutView registers the cast button and draws the initial login header. Other
 * screens later call updateHeader to switch pages, and each call records currentPage. Both the
 * anonymous back button and the announcement reload callback read currentPage. onResume reloads
 * announcements on a timer stored in shared preferences. The counter opens the announcement list,
 * and a one-time takeover announcement is offered to users without subscriptions.
 */
package com.garrano.fragments;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

@EFragment(R.layout.fragment_header)
public class HeaderFragment extends AbstractFragment {

    private static final String LOG_TAG = HeaderFragment.class.getSimpleName();

    @ViewById
    Button btnMenu;

    @ViewById
    LinearLayout headerMenuIcon;

    @ViewById
    public Button btnSearch;

    @ViewById
    Button btnBackAnonymous;

    @ViewById
    public MediaRouteButton mediaRouteButton;

    @ViewById
    ImageView imageView1;

    private FragmentDelegate mDelegate;

    private VideoCastManager mCastManager;

    @ViewById
    RelativeLayout mainLayout;

    @ViewById
    TextView txtTitle;

    @ViewById
    TextView btnAnnounce;

    /**
     * Starts empty until layoutView calls updateHeader, so the back button does nothing before the
     * first header update.
     */
    private String currentPage = "";

    /**
     * Non-null only while the announcement list is on screen; btnAnnounce uses it to refuse
     * opening a second copy.
     */
    public AnnouncementFragment mAnnouncementFragment;

    /**
     * Non-null only while the takeover announcement is on screen; the delayed takeover check will
     * not add a second copy while it is set.
     */
    public AnnouncementTakeOverFragment mAnnounTakeOverFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the config is missing or casting is off, mCastManager stays null and layoutView
        // skips the media route button.
        if (WebCMSDataManager.getInstance().getConfig() != null && WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
            mCastManager = OTTApplication.getCastManager(getActivity());
        }
        mDelegate = ScreenNavigation.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing config or a disabled message center skips the reload entirely.
        if (WebCMSDataManager.getInstance().getConfig() != null && WebCMSDataManager.getInstance().getConfig().enableMessageCenter) {
            checkAndReloadAnnouncements();
        }
    }

    @AfterViews
    protected void layoutView() {
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(mediaRouteButton);
        }

        // The header first shows a login variant, and callers switch it to the real page with
        // updateHeader.
        if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
            updateHeader(Constant.PAGES.LOGIN_ANONYMOUS, null);
        } else {
            updateHeader(Constant.PAGES.LOGIN, null);
        }
    }

    @Click({R.id.btnMenu, R.id.headerMenuIcon})
    public void btnMenu() {
        // Both triggers stay unclickable for 300 ms so a fast second tap cannot toggle the side
        // menu a second time.
        headerMenuIcon.setClickable(false);
        btnMenu.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headerMenuIcon.setClickable(true);
                btnMenu.setClickable(true);
            }
        }, 300);
        mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.DEFAULT);
    }

    @Click
    public void btnBackAnonymous() {
        // The registration popup is closed first, and the flag is cleared so the next press falls
        // through to the anonymous login check.
        if (ScreenNavigation.getInstance().isShowRegisterPopup) {
            ScreenNavigation.getInstance().closeRegistrationFragment();
            ScreenNavigation.getInstance().isShowRegisterPopup = false;
        } else if (Constant.PAGES.LOGIN_ANONYMOUS.equals(currentPage)) {
            ScreenNavigation.getInstance().closePasswordResetFragmentTennis();
            ScreenNavigation.getInstance().closeLoginAnonymousFragment();
        }
    }

    @Click(R.id.btnSearch)
    public void btnSearch() {
        mDelegate.openSearchFragment();
    }

    /**
     * Logo and back button are reset to hidden on every call, so each page starts from the same
     * state. Login pages show only the logo, plus the back button in anonymous mode. Other pages
     * show menu, search and page icon, and show the counter when the message center is enabled.
     */
    public void updateHeader(String page, Poster poster) {
        currentPage = page;
        imageView1.setVisibility(View.GONE);
        btnBackAnonymous.setVisibility(View.GONE);
        if (Constant.PAGES.LOGIN.equals(page) || Constant.PAGES.LOGIN_ANONYMOUS.equals(page)) {
            // hidden menu, search button, change logo in header
            btnMenu.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            imageView1.setVisibility(View.VISIBLE);
            updateMenuIcon(page);

            // btnAnnounce is hidden on both login pages.
            btnAnnounce.setVisibility(View.GONE);
            if (Constant.PAGES.LOGIN_ANONYMOUS.equals(page)) {
                // show Button Back at header bar in anonymous mode
                btnBackAnonymous.setVisibility(View.VISIBLE);
            }
        } else {
            // show announcement button at header in normal mode
            if (WebCMSDataManager.getInstance().getConfig().enableMessageCenter) {
                showAnnoucementIcon();
            }

            btnMenu.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
            updateMenuIcon(page);
        }
    }

    /**
     * Maps the page to a drawable and a message key. For example, MY_ACCOUNT gives
     * my_account_header with the label "navigation.myaccount.name". Any other page leaves txtKey
     * null, which hides the icon and label while the container itself stays visible.
     */
    private void updateMenuIcon(String page) {
        headerMenuIcon.setVisibility(View.VISIBLE);
        int imgRes = 0;
        String txtKey = null;
        // page must not be null, because the first four checks call equals on it.
        if (page.equals(Constant.PAGES.TV)) { // page tv
            imgRes = R.drawable.menu_tv;
            txtKey = "tv";
        } else if (page.equals(Constant.PAGES.RECORDED_TV)) { // record title
            imgRes = R.drawable.recorded_tv;
            txtKey = "menu.recorded_tv";
        } else if (page.equals(Constant.PAGES.MYTV)) { // my tv
            imgRes = R.drawable.menu_mytv;
            txtKey = "my_tv";
        } else if (page.equals(Constant.PAGES.CATALOG)) { // catalog
            imgRes = R.drawable.menu_catalog;
            txtKey = "catalog";
        } else if (Constant.PAGES.ADULT.equals(page)) {
            imgRes = R.drawable.menu_18;
            txtKey = "adult";
        } else if (Constant.PAGES.MY_ACCOUNT.equals(page)) {
            imgRes = R.drawable.my_account_header;
            txtKey = "navigation.myaccount.name";
        }

        // Relies on the layout order of headerMenuIcon: the image is child 0 and the label is
        // child 1.
        ImageView img = (ImageView) headerMenuIcon.getChildAt(0);
        TextView txt = (TextView) headerMenuIcon.getChildAt(1);
        if (txtKey == null) {
            img.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            img.setImageResource(imgRes);
            // setTextSize with a plain number uses sp, so narrow screens get 12sp and others keep
            // the size set in the layout.
            if (Util.isScreenWidthLowerThan321DPIs(getActivity())) { // small screen
                txt.setTextSize(12);
            }
            txt.setText(MessageUtil.getMessage(txtKey));
        }
    }

    /**
     * Counts the announcements that pass the validity filter. With none, the button is left
     * untouched. With some, the counter is shown: if there is a new announcement, 3 renders as a
     * bold blue "! " followed by a red "3"; otherwise it renders as a blue "3".
     */
    public void showAnnoucementIcon() {
        List<CMSAnnoucementLNK> listAnnouns = Arrays.asList(Util.filterValidAnnoucementLNK(WebCMSDataManager.getInstance().mAnnouncementsLNK));

        int announceCount = listAnnouns.size();
        if (announceCount > 0) {
            btnAnnounce.setVisibility(View.VISIBLE);
            if(AnnouncementHelper.isHasNewAnnoucementLNK()){
                final String STRING_FORMAT = "<b><font color=\"#36c3f9\">! </font></b><font color=\"#ff0000\">%s</font>";
                String content = String.format(STRING_FORMAT, announceCount);
                btnAnnounce.setText(Html.fromHtml(content));
            } else {
                final String STRING_FORMAT = "<font color=\"#36c3f9\">%s</font>";
                String content = String.format(STRING_FORMAT, announceCount);
                btnAnnounce.setText(Html.fromHtml(content));
            }

        }
    }

    /**
     * Shows the count in blue only and stores the "OK" seen marker, the same marker the counter
     * click saves.
     */
    public void showBlueAnnouncement(int announceCount){
        final String STRING_FORMAT = "<font color=\"#36c3f9\">%s</font>";
        String content = String.format(STRING_FORMAT, announceCount);
        btnAnnounce.setText(Html.fromHtml(content));

        AnnouncementHelper.saveOldAnnoucementIcon("OK");
    }

    @Click
    public void btnAnnounce(){
        //show List Annoucements
        if (mAnnouncementFragment == null){
            // The button also stays unclickable for 800 ms while the slide-down animation runs.
            btnAnnounce.setClickable(false);
            mAnnouncementFragment = new AnnouncementFragment();
            FragmentUtil.addFragmentToActivity(R.id.fullscreen_layout, mAnnouncementFragment, Constant.PAGES.ANNOUNCEMENT, true, R.anim.slide_down, R.anim.sidemenu_exit);
            GAFlurryHandler.getInstance().analyticsLogEvent("Announcements", "User clicks on announcement counter", "");

            AnnouncementHelper.saveOldAnnoucementIcon("OK");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnAnnounce.setClickable(true);
                }
            }, 800);
        }
    }

    public void addChromeCastIcon(){
        // Adding a view that already has a parent throws IllegalStateException, so the button is
        // only added when detached.
        if (mediaRouteButton.getParent() == null) {
            mainLayout.addView(mediaRouteButton);
        }
    }

    /**
     * Anonymous users never get the takeover. When the default home page is TV or MYTV and its
     * first-visit flag (default true) is still set, an instruction screen is expected first and
     * nothing is posted here. For any other home page, willShowInstruction stays false and the
     * check runs right away.
     */
    public void takeoverAnnoucementAtFirstTime(){
        if(Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS){
            boolean willShowInstruction = false;
            String homePage = WebCMSDataManager.getInstance().getConfig().homepageDefault;
            if(Constant.PAGES.TV.equalsIgnoreCase(homePage)){
                willShowInstruction = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), "first_tv", true);
            }else if(Constant.PAGES.MYTV.equalsIgnoreCase(homePage)){
                willShowInstruction = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), "first_mytv", true);
            }
            Log.d(LOG_TAG, "[takeoverAnnoucementAtFirstTime] " + (willShowInstruction ? "will show after close instruction" : "show right away"));
            if(!willShowInstruction){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The takeover is shown only if takeover is enabled in the config, the
                        // subscription list is known and empty, and this user's flag is not yet
                        // set.
                        boolean userWithoutSubscription = false;
                        // The key includes the user name, so each user on the device gets the
                        // takeover at most once.
                        String TAG = "ANNOUCEMENT_TAKEOVERED" + OTTApplication.sUserName;
                        boolean takeovered = SharedPreferencesUtil.getBooleanStore(getActivity().getApplicationContext(), TAG, false);

                        // A null subscription list counts as unknown, not as having no
                        // subscriptions, so no takeover is shown.
                        if(OTTApplication.sMySubcriptionPids != null && OTTApplication.sMySubcriptionPids.size() == 0){
                            userWithoutSubscription = true;
                        }
                        boolean enableTakeover = WebCMSDataManager.getInstance().getConfig().enableTakeOver;
                        if(enableTakeover && userWithoutSubscription && !takeovered) {
                            if(mAnnounTakeOverFragment == null){
                                mAnnounTakeOverFragment = new AnnouncementTakeOverFragment();
                                FragmentUtil.addFragmentToActivity(R.id.container_layout, mAnnounTakeOverFragment, Constant.PAGES.ANNOUNCEMENT, true, R.anim.slide_down, R.anim.sidemenu_exit);
                                // The flag is written as soon as the fragment is added, so closing
                                // it early still counts as shown.
                                SharedPreferencesUtil.setBooleanStore(getActivity().getApplicationContext(), TAG, true);
                            }

                        }
                    }
                }, 100);
            }
        }
    }

    public void closeAnnouncementFragment(){
        if(mAnnouncementFragment != null){
            FragmentUtil.removeFragmentFromActivity(mAnnouncementFragment);
            // Clearing the field lets the next counter tap open a fresh list.
            mAnnouncementFragment = null;
        }
    }

    public void closeAnnounTakeOverFragment(){
        if(mAnnounTakeOverFragment != null){
            FragmentUtil.removeFragmentFromActivity(mAnnounTakeOverFragment);
            // Clearing the field lets a later takeover check add a new instance.
            mAnnounTakeOverFragment = null;
        }
    }

    private void checkAndReloadAnnouncements() {
        CMSConfig config = WebCMSDataManager.getInstance().getConfig();
        int announcesRefreshSeconds = config.announcesRefreshSeconds;
        long lastLoadAnnounces = SharedPreferencesUtil.getLongStore(OTTApplication.sContext, "LAST_LOAD_ANNOUNCES", 0L);
        // The expiry is the last load time plus the refresh period. A last load at 1,000,000 ms
        // with a 300 s period gives 1,300,000 ms. With the default of 0, the expiry is near the
        // epoch, so the first run always reloads.
        Date expTime = new Date(lastLoadAnnounces + announcesRefreshSeconds * 1000);
        Date currentDate = new Date();
        Log.d(LOG_TAG, "[checkAndReloadAnnouncements] cur: " + currentDate + " - exp: " + expTime);
        // The reload runs when the current time is at or after the expiry.
        if (!currentDate.before(expTime)) {
            ContentDataManager contentDataManager = new ContentDataManager();
            contentDataManager.loadAllAnnouncements(null, new WebCMSDataManager.ReloadPromosCallback() {
                @Override
                public void finishLoadPromo(boolean success) {
                    // The timestamp only advances on success while the fragment is still attached,
                    // so a failed load is retried on the next resume.
                    if(success && getActivity() != null){
                        SharedPreferencesUtil.setLongStore(OTTApplication.sContext, "LAST_LOAD_ANNOUNCES", new Date().getTime());

                        Log.d(LOG_TAG, "[finishLoadPromo] " + success);

                        // The counter is redrawn only off the login pages, where updateHeader
                        // keeps it hidden.
                        if(!Constant.PAGES.LOGIN.equals(currentPage) && !Constant.PAGES.LOGIN_ANONYMOUS.equals(currentPage)){
                            showAnnoucementIcon();
                        }
                    }
                }
            });
        }
    }

}
