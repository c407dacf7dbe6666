/*
 * Navigation actions triggered by item clicks: opening a URL in a browser, switching the catalog
 * to a genre, opening detail screens and starting playback. openPlayer(String) first loads the
 * full poster detail and then calls openPlayer(Poster). That method either requests a media URL,
 * whose result mPlayActionDelegate turns into the player plus an analytics event, or routes the
 * user to a subscription screen or an anonymous-login prompt. getInstance returns a new object on
 * each call, so mPoster and mUnsubscribePackage belong to one click's chain of asynchronous
 * callbacks. The spinner is shown before a load and hidden in the matching callback.
 */
package com.garrano.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.MediaUrl;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.Subscription;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EnhanceItemClickUtil {

    private EnhanceItemClickUtil mInstance;

    /**
     * Set by openPlayer(String) to a poster holding only the pid, and read when the media URL
     * arrives to label the analytics event.
     */
    private Poster mPoster;

    /**
     * The package offered when playback needs a purchase; it is cleared once the subscription
     * result reports success.
     */
    private Subscription mUnsubscribePackage;

    private EnhanceItemClickUtil(){};

    /**
     * A fresh instance is built on every call, so state from one click chain is not visible to
     * another.
     */
    public synchronized static EnhanceItemClickUtil getInstance(){
        return new EnhanceItemClickUtil();
    }

    /**
     * open browser
     *
     * @param url
     */
    public void openBrowser(String url, Context context) {
        try {
            // With no app able to handle the VIEW intent, ActivityNotFoundException is caught and
            // only logged, and the user sees nothing.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
    * open the catalog page with the selected genre
    * */
    public void openCatalogCarousel(String genreID) {
        // When the catalog is already the selected page, the genre is selected on the existing
        // fragment. Otherwise initPage builds the catalog first and the genre is stored through
        // setSelectedGenre on the fragment that initPage left in mCatalogFragment.
        if (Constant.PAGES.CATALOG.equals(ScreenNavigation.getInstance().mSelectedPageTag)) {
            if (ScreenNavigation.getInstance().mCatalogFragment != null) {
                ScreenNavigation.getInstance().mCatalogFragment.selectGenre(genreID);
            }
        } else {
            ScreenNavigation.getInstance().initPage(Constant.PAGES.CATALOG);
            ScreenNavigation.getInstance().mCatalogFragment.setSelectedGenre(genreID);
        }
    }

    /**
     * Open the detail screen of a content
     *
     * @param poster the content which user need to view detail
     */
    public void openDetailContent(Poster poster, boolean isOnNow) {
        ScreenNavigation.getInstance().openDetailFragment(poster, true);
        // The flag is set on whatever mDetailFragment ScreenNavigation holds after the open call.
        ScreenNavigation.getInstance().mDetailFragment.disableInstructionFromAnnouncement = true;
    }

    public void openLiveChannelDetail(String liveChannelId){
        MainActivity.getInstance().mSpinner.show();
        ContentDataManagerDelegate.TVGuideDelegate tvGuideDelegate = new ContentDataManagerDelegate.TVGuideDelegate() {
            @Override
            public void finishLoadPosters(boolean success, Poster[] posters, int offset, String tag) {
                // The spinner is hidden whether or not the load succeeded, and only the first
                // returned poster is opened, if there is one.
                MainActivity.getInstance().mSpinner.hide();
                if (posters.length > 0){
                    ScreenNavigation.getInstance().openDetailFragment(posters[0],true);
                }
            }
        };
        ContentDataManager contentDataManager = new ContentDataManager();
        contentDataManager.setTVGuideDelegate(tvGuideDelegate);
        Date mOnNowTime = Calendar.getInstance().getTime();
        // The current time is converted to epoch seconds and passed as both the start and the end
        // of the window, so the query covers this single instant on the channel.
        long startTime = mOnNowTime.getTime() / 1000;
        contentDataManager.loadAllPosterByChannelAndTime(liveChannelId,startTime,startTime,Constant.ON_NOW_TAG,Constant.ON_NOW_TAG);
    }

    public void openPlayer(String posterPid) {
        Poster poster = new Poster();
        // A placeholder poster carrying only the pid is enough for loadPosterDetail to fetch the
        // full record.
        poster.pid = posterPid;
        //stored for analytics once the media url is loaded
        mPoster = poster;
        ContentDataManager contentDataManager = new ContentDataManager();
        ContentDataManagerDelegate.DetailDataManagerDelegate detailDelegate = new ContentDataManagerDelegate.DetailDataManagerDelegate() {
            @Override
            public void finishLoadSeasonEpisodes(boolean success, Poster[] relatedVod) {

            }

            @Override
            public void finishLoadCatchupEpisodes(boolean success, Poster[] poster) {

            }

            @Override
            public void finishLoadChannelDetail(boolean success, Channel channel) {

            }

            @Override
            public void finishLoadSeasons(boolean success, List<Season> seasons) {

            }

            @Override
            public void finishLoadCatchupEpisodes(boolean success, Poster[] poster, String selectPid) {

            }

            @Override
            public void finishLoadPosterDetail(boolean success, Poster data) {
                // Only this callback acts; the others are empty. A failed load does nothing and
                // shows no message.
                if(success) {
                    openPlayer(data);
                }
            }

            @Override
            public void finishLoadMediaUrlToShowProgressBar(float duration, String posterId) {

            }

            @Override
            public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent) {

            }

            @Override
            public void finishStarRating(boolean success) {

            }

            @Override
            public void finishAddOrRemoveToWatchList(boolean isDisplay) {

            }

            @Override
            public void finishLoadAgeRating(int ageRating){

            }

            @Override
            public void finishLoadUserContentForCheckRight(boolean success, UserContent data){

            }

            @Override
            public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents){

            }

        };
        contentDataManager.setDetailDelegate(detailDelegate);
        contentDataManager.loadPosterDetail(poster);
    }

    public void openPlayer(Poster mPoster) {
        ContentDataManager contentDataManager = new ContentDataManager();
        // When the user is allowed to watch, the spinner is shown and the media URL is requested
        // with the session token, and the result arrives in mPlayActionDelegate.
        if (Util.authorizeUserPermissionForContent(mPoster)) {
            MainActivity.getInstance().mSpinner.show();
            contentDataManager.setPlayActionDelegate(mPlayActionDelegate);
            contentDataManager.loadMediaUrl(mPoster, OTTApplication.sToken.token, true);
        } else {
            if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
                Subscription sItem = null;
                Subscription[] sSubscriptions = WebCMSDataManager.getInstance().mSubscriptions;
                // Finds the first subscription whose productPid matches, ignoring case, the first
                // caProduct of the poster. With null attributes or no match, sItem stays null and
                // the subscription screen is still shown with null.
                for (Subscription sub : sSubscriptions) {
                    //Check product pid.
                    if (mPoster.attributes != null && sub.productPid.equalsIgnoreCase(mPoster.attributes.caProduct[0])) {
                        sItem = sub;
                        break;
                    }
                }
                SubscriptionBUS.displaySubscriptionScreen(sItem, new SubscriptionBUS(), true);

            } else {
                ScreenNavigation.getInstance().closeSideMenu();
                Util.showAnonymousRequestLoginPopup();
            }
        }
    }

    /**
     * On success the player opens and a click event is logged with mPoster.pid. The spinner is
     * hidden in both cases. A purchase request sends anonymous users to login, stores a non-null
     * package and subscribes, or shows the unknown_error message when no package is given.
     */
    private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate = new ContentDataManagerDelegate.PlayActionDelegate() {
        @Override
        public void finishLoadMediaUrl(boolean ok, MediaUrl mediaUrl) {
            if(ok) {
                ScreenNavigation.getInstance().openNexPlayer(mediaUrl);
                GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "User clicks on a play button","Click_" + mPoster.pid);
            }
            MainActivity.getInstance().mSpinner.hide();
        }

        @Override
        public void needDisplayPurchasePopup(Subscription item) {
            MainActivity.getInstance().mSpinner.hide();
            if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                ScreenNavigation.getInstance().initLoginAnonymousFragment();
            } else {
                if(item != null) {
                    mUnsubscribePackage = item;
                    doSubcribe();
                } else {
                    Util.showToast(MainActivity.getInstance(), MessageUtil.getMessage("unknown_error"));
                }
            }
        }
    };

    /**
     * Logs purchase tracking when a package is set, then opens the subscription screen with a
     * SubscriptionBUS subclass. That subclass runs the normal result handling and then clears
     * mUnsubscribePackage on success. The spinner is hidden at once and again after 500 ms.
     */
    private void doSubcribe() {
        if(mUnsubscribePackage != null) {
            //analytics
            GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(mUnsubscribePackage.subscriptionProductPid);
        }
        MainActivity.getInstance().mSpinner.hide();
        final SubscriptionBUS sBus = new SubscriptionBUS(){
            @Override
            public void sendSubscriptionResult(boolean ok) {
                super.sendSubscriptionResult(ok);
                if (ok){
                    mUnsubscribePackage = null;
                }
            }
        };
        SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage, sBus, true);
        MainActivity.getInstance().mSpinner.hideAfterDelay(500);
    }
}
