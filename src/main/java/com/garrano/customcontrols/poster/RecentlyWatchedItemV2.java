/*
 * Renders a "recently watched" poster tile whose data arrives through two chained detail requests
 * on one ContentDataManager. loadData shows the image and title, applies the grey-out, and asks
 * for the poster's detail. The first detail reply, while isReload is true, becomes episodePoster,
 * the item that is actually played; it then requests the series detail and the media URL. The
 * second reply replaces mPoster with the series poster and shows its title in the episode text
 * view. Tapping the image plays episodePoster through the play delegate, and the info icon opens
 * the detail screen for mPoster.
 */
package com.garrano.customcontrols.poster;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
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
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.subscription.SubscriptionBUS;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

public class RecentlyWatchedItemV2 extends AbstractPosterView {
    private static final String LOG_TAG = "RecentlyWatchedItemV2";
    private RelativeLayout rlPosterImageWrapper;
    private RelativeLayout rlPosterTitleWrapper;
    private NetworkImageView ivPoster;
    private ImageView ivBtnPlay;
    private ImageView ivBtnInfo;
    private ProgressBar pbTimeWatched;
    private TextViewCustom tvTitle;
    private TextViewCustom tvEpisodeTitle;
    private ContentDataManager mContentDataManager;
    private Context mContext;
    /**
     * Marks whether the next detail reply is the first one (the watched item) or the series lookup
     * that the first reply starts; it is cleared after the first reply.
     */
    private boolean isReload = true;
    /**
     * Package returned by the play flow as missing for this user; kept so doSubcribe and the
     * subscription callback can use and later clear it.
     */
    private Subscription mUnsubscribePackage;
    /**
     * Detail of the watched item itself, kept apart from mPoster because mPoster is replaced by
     * the series poster once the second detail reply arrives.
     */
    private Poster episodePoster;

    /**
     * Receives the outcome of a user-started play request; playVideo installs it just before
     * calling loadMediaUrl with the last argument true.
     */
    private ContentDataManagerDelegate.PlayActionDelegate mPlayActionDelegate = new ContentDataManagerDelegate.PlayActionDelegate() {

        @Override
        public void needDisplayPurchasePopup(Subscription pakage) {
            // Resets the TV-guide click mode first, so any pending timeline action is cancelled
            // whether the user is sent to login, to subscription or to an error toast.
            ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.NONE;
            // Anonymous users cannot buy, so they are sent to the login screen instead of the
            // purchase flow.
            if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                MainActivity.getInstance().mSpinner.hide();
                ScreenNavigation.getInstance().initLoginAnonymousFragment();
                return;
            }

            if (pakage != null) {
                mUnsubscribePackage = pakage;
                doSubcribe();
            } else {
                MainActivity.getInstance().mSpinner.hide();
                Util.showToast(mContext, MessageUtil.getMessage("unknown_error"));
            }
        }

        @Override
        public void finishLoadMediaUrl(boolean isLoaded, MediaUrl mediaUrl) {
            // The spinner shown in playVideo is hidden before the result is checked, so it also
            // goes away when loading fails.
            MainActivity.getInstance().mSpinner.hide();

            if (isLoaded) {
                ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.LIVE;
                // When the media URL carries no channel name, it is filled from the CMS channel
                // list using the live channel id of mPoster; if that channel is unknown, the name
                // stays empty.
                if (TextUtils.isEmpty(mediaUrl.chanelName)) {
                    Channel channel = WebCMSDataManager.getInstance().getChannelById(mPoster.liveChannelPid);
                    if (channel != null) {
                        mediaUrl.chanelName = channel.title;
                    }
                }
                ScreenNavigation.getInstance().openNexPlayer(mediaUrl);

                // thePoster is the same object as episodePoster, so this overwrites the episode's
                // own title with the text currently shown in tvTitle whenever that text is not
                // empty.
                Poster thePoster = episodePoster;
                if(tvTitle.getText().length() != 0){
                    thePoster.title = tvTitle.getText().toString();
                }else{
                    thePoster.title = episodePoster.title;
                }

                // The tracked pid is that of mPoster, which is the series poster once the series
                // detail has loaded.
                GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page",
                    "User clicks on a play button", "Click_"
                        + mPoster.pid);
            }
        }
    };

    /**
     * Handles replies to loadPosterDetail and the progress callback; only finishLoadPosterDetail
     * and finishLoadMediaUrlToShowProgressBar react, and the other callbacks do nothing.
     */
    private ContentDataManagerDelegate.DetailDataManagerDelegate mDetailDataManageDelegate = new ContentDataManagerDelegate.DetailDataManagerDelegate() {
        @Override
        public void finishLoadAgeRating(int ageRating) {

        }

        @Override
        public void finishLoadChannelDetail(boolean isLoaded, Channel channel) {
        }

        @Override
        public void finishLoadSeasons(boolean isLoaded, List<Season> seasons) {

        }

        @Override
        public void finishLoadSeasonEpisodes(boolean isLoaded,
                                             Poster[] seasonEpisodes) {

        }

        @Override
        public void finishLoadPosterDetail(boolean isLoaded, Poster poster) {
            if(isLoaded){
                // The first reply is the watched item requested by loadData; every later reply is
                // taken to be the series detail requested below.
                if(isReload){
                    episodePoster = poster;
                    // Keep episode titles on a single line.
                    APIConstant.ContentType currentContentType = APIUtil.getContentType(poster.pid);
                    Log.d(LOG_TAG, "Poster Content Type " + currentContentType + " : "+ poster.pid + " / " + poster.title + " / " + poster.originalTitle + " / " + poster.liveChannelPid);

                    if(APIConstant.ContentType.EPISODE == currentContentType){
                        Log.d(LOG_TAG, "Poster Content Type: EPISODE" + poster.title);
                        tvTitle.setSingleLine();
                    }

                    // Without a session token, neither the series lookup nor the media URL is
                    // requested, but isReload is still cleared.
                    if(OTTApplication.sToken != null){
                        // An empty seriesPid means the item has no series, so no second detail
                        // request is made and tvEpisodeTitle stays hidden.
                        if(!poster.seriesPid.equals("")){
                            Poster p = new Poster();
                            p.pid = poster.seriesPid;
                            // Only the pid is filled in on this request poster. The reply comes
                            // back through this same callback with isReload already false.
                            mContentDataManager.loadPosterDetail(p);
                        }
                        // The last argument false separates this background load from a user's
                        // play request; the watched-time bar is filled by
                        // finishLoadMediaUrlToShowProgressBar.
                        mContentDataManager.loadMediaUrl(episodePoster,OTTApplication.sToken.token,false);
                    }
                    isReload = false;
                }else{
                    // From here on, mPoster is the series poster, so the info icon and the
                    // grey-out check both work on the series rather than the episode.
                    mPoster = poster;
                    episodePoster.title = poster.title;
                    tvEpisodeTitle.setVisibility(View.VISIBLE);
                    tvEpisodeTitle.setText(poster.title);
                    tvEpisodeTitle.setSingleLine();
                }
            }
        }

        @Override
        public void finishLoadMediaUrlToShowProgressBar(float progress,
                                                        String tag) {
            // Maps the fraction to a whole number, for example 0.37 × 100 = 37, with the decimal
            // part cut off.
            pbTimeWatched.setProgress((int) (progress * 100));
        }

        @Override
        public void finishLoadUserContentForCheckRight(boolean isLoaded,
                                                       UserContent item) {
        }

        @Override
        public void finishLoadUserContentForCheckRightSeries(
                boolean isSuccessful, UserContent[] contents) {
        }

        @Override
        public void finishStarRating(boolean isSuccessful) {

        }

        @Override
        public void finishLoadBookMarkandStarRating(boolean isSuccessful,
                                                    UserContent userContent) {

        }

        @Override
        public void finishLoadCatchupEpisodes(boolean isLoaded,
                                              Poster[] seasonEpisodes, String tag) {

        }

        @Override
        public void finishAddOrRemoveToWatchList(boolean isSuccessful) {

        }

        @Override
        public void finishLoadCatchupEpisodes(boolean isLoaded,
                                              Poster[] seasonEpisodes) {

        }
    };

    public RecentlyWatchedItemV2(Context context) {
        super(context);
        mContext = context;
        // The layout is inflated with no parent into mMainView.
        mMainView = ((Activity) context).getLayoutInflater().inflate(R.layout.recently_watched_item_v2, null);
        mContentDataManager = new ContentDataManager();

        mCurrentPage = ScreenNavigation.getInstance().mSelectedPageTag;
        // On the catalog page, the detail screen opened from this tile does not list all episodes.
        if (Constant.PAGES.CATALOG.equals(mCurrentPage)){
            mWillShowAllEpisodesInDetail = false;
        }

        // The views must be found first, because renderLayout and setEventListener both use the
        // fields filled here.
        mapXMLLayout();
        renderLayout();
        setEventListener();
    }

    private void mapXMLLayout() {
        rlPosterImageWrapper = (RelativeLayout) mMainView
            .findViewById(R.id.rl_poster_image_wrapper);
        rlPosterTitleWrapper = (RelativeLayout) mMainView.findViewById(R.id.rl_poster_title_wrapper);
        ivPoster = (NetworkImageView) mMainView.findViewById(R.id.iv_poster);
        ivBtnPlay = (ImageView) mMainView
            .findViewById(R.id.iv_icon_circle_play);
        ivBtnInfo = (ImageView) mMainView.findViewById(R.id.iv_info_icon);
        pbTimeWatched = (ProgressBar) mMainView
            .findViewById(R.id.pb_watched_time);
        tvTitle = (TextViewCustom) mMainView.findViewById(R.id.tv_main_title);
        tvEpisodeTitle = (TextViewCustom) mMainView.findViewById(R.id.tv_episode_title);
    }

    private void renderLayout() {
        //Setup poster size
        int padding = Constant.SIZE.POSTER_PADDING;
        // The tile is 16 dp wider than the standard poster; image wrapper and title wrapper share
        // this width.
        int width = Constant.SIZE.POSTER_W + Util.convertDpToPixel(16, mContext);

        int imgHeight = Constant.SIZE.POSTER_H;

        // Setup child view's size
        RelativeLayout.LayoutParams imageWrapperLP = (RelativeLayout.LayoutParams) rlPosterImageWrapper.getLayoutParams();
        imageWrapperLP.width = width;
        imageWrapperLP.height = imgHeight + Util.convertDpToPixel(2, mContext);

        RelativeLayout.LayoutParams progressBarLP = (RelativeLayout.LayoutParams) ivBtnPlay.getLayoutParams();
        // The play icon is a square two fifths of the tile width; for example, a width of 250 px
        // gives a 100 px icon, with integer division rounding down.
        progressBarLP.width = width * 2 / 5;
        progressBarLP.height = width * 2 / 5;

        RelativeLayout.LayoutParams titleWrapperLP = (RelativeLayout.LayoutParams) rlPosterTitleWrapper.getLayoutParams();
        titleWrapperLP.width = width;
        titleWrapperLP.height = Util.convertDpToPixel(40, mContext);

        //Setup padding for Title Wrapper
        rlPosterTitleWrapper.setPadding(padding, 0, padding, 0);
    }

    private void setEventListener() {
        ivBtnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenNavigation navigation = ScreenNavigation.getInstance();
                navigation.openDetailFragment(mPoster,
                    mWillShowAllEpisodesInDetail, mHeaderTitle);
                navigation.mDetailFragment.openedFromPageTag = navigation.mSelectedPageTag;
                GAFlurryHandler.getInstance().doTrackingInClickingAPoster(mCurrentPage, mPoster.pid);
            }
        });

        rlPosterImageWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location flag gates playback; when it is false, a geoblocking message is
                // shown instead of starting any load.
                if(OTTApplication.locationCanPlay)
                    playVideo();
                else{
                    ScreenNavigation.getInstance().showPopup(mContext, MessageUtil.getMessage("error.geoblocking.access_denied"));
                }
            }
        });

    }
    /**
     * In login mode, the alpha is first reset to full and then lowered if the user lacks rights to
     * mPoster. The resource integer is a percentage, so 40 gives 0.4. Anonymous users keep
     * whatever alpha the view already had. The rights check uses mPoster, not the channel
     * argument.
     */
    private void displayGreyOutPoster(Channel channel){
        if(Constant.USER_MODE.ANONYMOUS != Constant.USER_LOGIN_MODE){
            ivPoster.setAlpha(1.0f);
            float greyoutAlpha = getContext().getResources().getInteger(R.integer.greyout_poster_alpha)/100.0f;
            if(!Util.authorizeUserPermissionForContent(mPoster)){
                ivPoster.setAlpha(greyoutAlpha);
            }
        }
    }

    @Override
    public void displayGreyOutPoster(Poster mContentPoster) {

    }
    /**
     * Plays episodePoster, not mPoster, so the watched item is what starts even after mPoster has
     * been switched to the series.
     */
    private void playVideo() {
        boolean hasRight = Util.authorizeUserPermissionForContent(episodePoster);
        if (hasRight && OTTApplication.sToken != null) {
            MainActivity.getInstance().mSpinner.show();
            // Installs the play delegate before the request, so finishLoadMediaUrl or
            // needDisplayPurchasePopup can answer it.
            mContentDataManager.setPlayActionDelegate(mPlayActionDelegate);
            mContentDataManager.loadMediaUrl(episodePoster,OTTApplication.sToken.token,true);
        } else {
            // Only anonymous users get a prompt here; a logged-in user without rights, or with no
            // token, leaves this method without any action.
            if (Constant.USER_MODE.ANONYMOUS == Constant.USER_LOGIN_MODE) {
                Util.showAnonymousRequestLoginPopup();
            }
        }
    }

    @Override
    public void loadData(Poster poster) {
        mPoster = poster;

        // Only the first image URL is used; with no URLs, the image view is left unchanged.
        if (poster.images.urls.length > 0) {
            ivPoster.setImageUrl(poster.images.urls[0].url, OTTApplication
                .getInstance().getImageLoader());
        }

        Channel channel = WebCMSDataManager.getInstance().getChannelById(
            poster.liveChannelPid);
        displayGreyOutPoster(channel);
        tvTitle.setText(poster.title);
        // The delegate is set before the request so that the reply reaches finishLoadPosterDetail.
        mContentDataManager.setDetailDelegate(mDetailDataManageDelegate);
        mContentDataManager.loadPosterDetail(poster);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Opens the subscription screen for the package the user has no right to yet
    private void doSubcribe() {

        //Tracking
        if (mUnsubscribePackage != null) {
            GAFlurryHandler.getInstance().doTrackingInBuyingPackageAtDetailPage(
                mUnsubscribePackage.subscriptionProductPid);
        }
        SubscriptionBUS.displaySubscriptionScreen(mUnsubscribePackage,
            new SubscriptionCallBack(), true);

        // The spinner is hidden half a second later instead of at once, after the subscription
        // screen has been requested.
        MainActivity.getInstance().mSpinner.hideAfterDelay(500);
    }

    /**
     * Subscription result hook that runs the base handling and then, on success, drops the pending
     * package so it is not reused.
     */
    private class SubscriptionCallBack extends SubscriptionBUS {

        @Override
        public void sendSubscriptionResult(boolean isSuccessful) {
            super.sendSubscriptionResult(isSuccessful);
            if (isSuccessful) {
                mUnsubscribePackage = null;
            }
        }
    }
}
