/*
 * Connects the video player's delegate callbacks to the rest of the app. It switches the player
 * between mini and full-screen layout, adjusts the window's full-screen flag, moves the Chromecast
 * route button, and logs analytics and playback tracking. Live channels come from a one-day EPG
 * load filtered to what is on now and are cached in mPosters, so a later play-by-index call can
 * find them. Episode lists come from a chain of asynchronous loads (poster detail, then seasons or
 * catch-up episodes, then season episodes) that report through the stored mLoadEpisodesCallback.
 * All loads share one ContentDataManager and the season fields, so a new request replaces the
 * delegate and callback of an earlier one.
 */
package com.garrano.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
import com.garrano.api.datamanager.TrackDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.exoplayer.controller.ExoPlayerDelegate;
import com.garrano.exoplayer.controller.ExoPlayerFragment;
import com.garrano.exoplayer.controller.LoadMediaUrlCallback;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.util.ExoConstants;
import com.garrano.fragments.HeaderFragment_v2;
import com.garrano.fragments.catalog.AbstractCatalogFragment;
import com.garrano.fragments.catalog.CatalogFragment_v2;
import com.garrano.fragments.tvarchive.AbstractRecordedTVFragment;
import com.garrano.fragments.tvarchive.RecordedTVFragment_v2;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.instruction.InstructionUtil;
import com.garrano.utils.AppRater;
import com.garrano.utils.Constant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.FragmentUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.NetworkUtil;
import com.garrano.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *         Singleton class to handle listener from ExoPlayer
 *         1. Change layout when user clicks on expand or shrink button
 */

public class ExoPlayerListener implements ExoPlayerDelegate, OrientationHandler.OrientationDelegate {

    public static final String LOG_TAG = "ExoPlayerListener";

    /**
     * Created eagerly when the class loads. Every caller shares this one instance, so the fields
     * below hold state from whichever request ran last.
     */
    public static volatile ExoPlayerListener sInstance = new ExoPlayerListener();
    /**
     * One manager serves every load. Each load method installs its delegate just before starting
     * the request, so the latest setDelegate, setPlayActionDelegate or setDetailDelegate call
     * decides where results go.
     */
    ContentDataManager mContentDataManager = new ContentDataManager();
    /**
     * Posters on now from the last successful live-channel load. The ExoChannel list handed to the
     * player is built from this array in the same order, so a channel's list position is its index
     * here.
     */
    Poster[] mPosters;
    /**
     * Season used to label episodes in convertPosterToEpisode. finishLoadSeasons sets it and
     * finishLoadCatchupEpisodes clears it.
     */
    private Season mCurrentSeason;
    /**
     * seasonPid of the last loaded poster detail, matched against season pids in getCurrentSeason.
     */
    private String mCurrentSeasonId;

    /**
     * Receives the episode list for the most recent loadEpisodeList call; the detail delegate's
     * final callbacks deliver to it.
     */
    ExoPlayerDelegate.LoadEpisodesCallback mLoadEpisodesCallback;

    @Override
    public void exoPlayerCloseButtonClicked() {
        Log.d(LOG_TAG, "exoPlayerCloseButtonClicked");
        if (ScreenNavigation.getInstance().mExoPlayerFragment != null) {
            FragmentUtil.removeFragmentFromActivity(ScreenNavigation.getInstance().mExoPlayerFragment);
            MainActivity.getInstance().mPlaybackState = MainActivity.PlaybackState.PAUSED;
            ScreenNavigation.getInstance().mExoPlayerFragment = null;
        }
    }

    @Override
    public void exoPlayerZoomButtonClicked(boolean willZoomOut) {
        Log.d(LOG_TAG, "exoPlayerZoomButtonClicked - willZoomOut: " + willZoomOut);

        if (willZoomOut) {
            // Full screen and the engagement start time apply only when the rotationEnabled flag is set.
            // The status bar flag below is still applied either way.
            if (InstructionUtil.getInstance().rotationEnabled) {
                if (ScreenNavigation.getInstance().mExoPlayerFragment != null) {
                    ScreenNavigation.getInstance().mExoPlayerFragment.fullScreenMode();
                }
                AppRater.firtTime = System.currentTimeMillis();
                // In full screen the Chromecast button moves into the player's own layout, because
                // the header is not shown beside it.
                addOrRemoveChromeCastIconToPlayer(true);

                // Log Flurry
                GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User switches from mini-player to full screen player", "");
            }
        } else {
            // Marks the end of the full-screen session that began at firtTime.
            AppRater.lastTime = System.currentTimeMillis();
            if (ScreenNavigation.getInstance().mExoPlayerFragment != null) {
                ScreenNavigation.getInstance().mExoPlayerFragment.miniMode();
            }
            addOrRemoveChromeCastIconToPlayer(false);

            // Log Flurry
            GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User switches from full screen player to mini player", "");

            //Nex engagement
            int engagementSeconds = (int)((AppRater.lastTime - AppRater.firtTime)/1000.0);
            // engagementSeconds is the whole seconds between entering full screen (firtTime) and returning
            // to mini mode (lastTime), truncated. For example, 10,000 ms to 95,500 ms gives 85.
            Log.d(LOG_TAG, "Engagement Client :" + engagementSeconds + " - Engagement Config :" + WebCMSDataManager.getInstance().getConfig().engagement);
            // The rate dialog is considered only when countShow allows it and the session reached
            // the configured engagement, which is stored as text and parsed here. With engagement
            // "60", a session of 85 seconds calls isShowRateDialog and one of 45 does not.
            if(AppRater.getInstance().countShow()){
                if (engagementSeconds >= Integer.parseInt(WebCMSDataManager.getInstance().getConfig().engagement)) {
                    AppRater.getInstance().isShowRateDialog();
                }
            }
        }
        // When showStatusBar is configured, FLAG_FULLSCREEN follows the zoom direction: the status
        // bar is hidden in full screen and restored in mini mode. Otherwise the window flags are
        // left alone.
        if (WebCMSDataManager.getInstance().getConfig().showStatusBar){
            if (willZoomOut){
                MainActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }else {
                MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void exoPlayerPlayPauseButtonClicked(boolean willPlay) {
        Log.d(LOG_TAG, "nexPlayerPlayPauseButtonClicked - willPlay: " + willPlay);
        // The analytics label depends on the direction the button is toggling to.
        String nexAction = willPlay ? "User continues video" : "User pauses video";
        // Log Flurry
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", nexAction, "");
    }

    @Override
    public void exoPlayerShouldSendPlaybackOffset(String mediaId, int offset) {
        Log.d(LOG_TAG, "nexPlayerShouldSendUpdateOffset: " + mediaId + " - " + offset);
        if (OTTApplication.sToken != null && (OTTApplication.sToken.token != null)) {
            mContentDataManager.sendPlaybackOffset(mediaId, OTTApplication.sToken.token, offset);
        }
    }

    @Override
    public void exoPlayerShouldSendWatchingEvent(String mediaId) {
        Log.d(LOG_TAG, "exoPlayerShouldSendWatchingEvent");
        if (OTTApplication.sToken.token != null) {
            // The network type is passed as NetworkUtil's integer code, the same value the start
            // and time-spent events below send.
            int networkType_Value = NetworkUtil.getNetworkTypeInt(OTTApplication.getInstance().getBaseContext());
            TrackDataManager.getInstance().sendWatchingEvent(OTTApplication.sToken, mediaId, networkType_Value);
        }
    }

    /**
     * Left empty, so the player's start and stop tracking notifications have no effect here.
     */
    @Override
    public void exoPlayerShouldStartTracking() {
    }

    @Override
    public void exoPlayerShouldStopTracking() {
    }

    @Override
    public void exoPlayerShouldSendTracking(ExoConstants.TRACKING_TYPE type, Object data) {
        Log.d(LOG_TAG, "nexPlayerShouldSendTracking type:" + type);
        switch (type) {
            case MULTI_AUDIO_SUBTITLE_ENABLE:
                GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User activates subtitles", "");
                break;
            case MULTI_AUDIO_SUBTITLE_DISABLE:
                GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User deactivates subtitles", "");
                break;
            case MULTI_AUDIO_SUBTITLE_CHANGED:
                // data is a message key. It is translated to display text before logging.
                String language = MessageUtil.getMessage((String)data);
                GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User selects different audio channel", language);
                break;
            case PLAYER:
                GAFlurryHandler.getInstance().doTrackingForNetworkError(5004);
                break;
            case COULDNOT_PLAY:
                GAFlurryHandler.getInstance().doTrackingForPlayingAndGotErrorAtWhichPage((String) data);
                break;
        }
    }

    @Override
    public String exoPlayerGetMessage(String key) {
        return MessageUtil.getMessage(key);
    }

    @Override
    public void exoPlayerOnViewCreated() {
        MainActivity.getInstance().mSpinner.hide();
        if (ScreenNavigation.getInstance().mTVGuideTimeLineActionClick == Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.LIVE) {
            Log.d(LOG_TAG, "full screen");
            exoPlayerZoomButtonClicked(true);
            ScreenNavigation.getInstance().mTVGuideTimeLineActionClick = Constant.TV_GUIDE_TIMELINE_ACTION_CLICK.NONE;
        }
    }

    @Override
    public void exoPlayerLoadImage(NetworkImageView imgView, String url) {
        imgView.setImageUrl(url, OTTApplication.getInstance().getImageLoader());
    }

    @Override
    public void exoPlayerLoadLiveChannels(final ExoPlayerDelegate.LiveChannelCallback callback) {
        mContentDataManager.setDelegate(new ContentDataManagerDelegate() {

            @Override
            public void finishLoadData(Poster[] posters, String tag) {
                mPosters = Util.filterAllOnNowPoster(posters);
                List<ExoChannel> liveChannels = converPostersToNexChannels(mPosters);
                callback.finishLoadLiveChannels(liveChannels);
            }

            @Override
            public void failLoadData(String tag) {
                callback.finishLoadLiveChannels(new ArrayList<ExoChannel>());
            }

            @Override
            public void finishLoadMoreDataForEPG(Poster[] posters, String tag, APIConstant.DIRECTION direction) {

            }

        });
        // Requests the EPG for the current day under ON_NOW_TAG. The delegate above must already
        // be installed, because results are delivered to whichever delegate is current.
        mContentDataManager.loadEPGDataForOneDay(Calendar.getInstance().getTime(), Constant.ON_NOW_TAG);
    }

    @Override
    public void exoPlayerPlayLiveChannelAtIndex(int index, boolean needHidePlayer, LoadMediaUrlCallback callback, boolean addToPIP) {
        // Looks up the poster cached by the last live-channel load, using the index the player
        // took from its channel list.
        Poster livePoster = mPosters[index];
        loadMediaUrlForPoster(livePoster, callback, needHidePlayer);
    }

    @Override
    public void exoPlayerPlayEpisode(Episode nextEpisode, LoadMediaUrlCallback callback) {
        // Builds a minimal Poster that holds only the fields the media URL request uses. Passing
        // false means a purchase popup leaves the player open.
        Poster poster = new Poster();
        poster.pid = nextEpisode.id;
        poster.start = nextEpisode.start;
        poster.end = nextEpisode.end;
        poster.title = nextEpisode.title;
        poster.liveChannelPid = nextEpisode.liveChannelId;
        loadMediaUrlForPoster(poster, callback, false);
    }

    @Override
    public void trackingChannelInChannelList(String channelId) {
        Log.d(LOG_TAG, "[trackingChannelInChannelList]: " + channelId);
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User switches channel in channel list", channelId);
    }

    @Override
    public void trackingAddPIP(String channelId) {
        Log.d(LOG_TAG, "[trackingAddPIP]: " + channelId);
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User adds channel to PIP", channelId);
    }

    @Override
    public void trackingSwitchPIP(String channelId) {
        Log.d(LOG_TAG, "[trackingSwitchPIP]: " + channelId);
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User switches between PiP channels", channelId);
    }

    @Override
    public void trackingExpandPIP(String channelId) {
        Log.d(LOG_TAG, "[trackingExpandPIP]: " + channelId);
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User expands PiP", channelId);
    }

    @Override
    public void trackingClosePIP() {
        Log.d(LOG_TAG, "[trackingClosePIP]");
        GAFlurryHandler.getInstance().analyticsLogEvent("Player", "User closes PiP", "");
    }

    @Override
    public void loadEpisodeList(ExoMediaUrl mediaUrl, ExoPlayerDelegate.LoadEpisodesCallback loadEpisodesCallback) {
        // The callback is stored before any asynchronous work. Only EPISODE and BROADCAST content
        // ids start the chain; for any other type the callback is never called.
        mLoadEpisodesCallback = loadEpisodesCallback;
        APIConstant.ContentType cType = APIUtil.getContentType(mediaUrl.contentId);
        if (APIConstant.ContentType.EPISODE == cType
                || APIConstant.ContentType.BROADCAST == cType) {
            Poster poster = new Poster();
            poster.pid = mediaUrl.contentId;
            // The detail delegate must be set before loadPosterDetail so that
            // finishLoadPosterDetail continues the chain.
            mContentDataManager.setDetailDelegate(mDetailDataManagerDelegate);
            mContentDataManager.loadPosterDetail(poster);
        }
    }

    @Override
    public void exoPlayerSendPlayStartedEvent(ExoMediaUrl mediaUrl, TrackDataManager.TrackDataManagerCallback callback) {
        int networkType_Value = NetworkUtil.getNetworkTypeInt(OTTApplication.getInstance().getBaseContext());
        TrackDataManager.getInstance().sendPlaybackStartEvent(OTTApplication.sToken, mediaUrl.mediaId, networkType_Value, callback);
    }

    @Override
    public void exoPlayerSendPlayingStat(ExoMediaUrl mediaUrl, long trackingValue, int logType) {
        // Tracking
        int networkType_Value = NetworkUtil.getNetworkTypeInt(OTTApplication.getInstance().getBaseContext());
        TrackDataManager.getInstance().sendTimeSpentInPlaying(OTTApplication.sToken, trackingValue, mediaUrl.mediaId, networkType_Value, logType);
    }

    @Override
    public void orientationChanged(boolean isFullscreen) {
        if (MainActivity.getInstance().mSpinner.getVisibility() == View.VISIBLE) {
            return;
        }
        ExoPlayerFragment exoFragment = ScreenNavigation.getInstance().mExoPlayerFragment;
        boolean isPopupShowing = CustomPopup.whichPopupIsShowing() != -1;
        boolean isShowingDropDown = isShowingDropDown();
        if (exoFragment != null && exoFragment.isShown() && !exoFragment.mIsMoving && !isPopupShowing && !isShowingDropDown) {
            exoPlayerZoomButtonClicked(isFullscreen);
        }
    }

    /**
     * The header and the player share a single media route button. It is detached from its current
     * parent first, because an Android View can have only one parent. It is then placed in
     * mChromecastLayout or handed back to the header. When Chromecast is disabled, nothing moves.
     */
    private void addOrRemoveChromeCastIconToPlayer(boolean willAdd) {
        if (WebCMSDataManager.getInstance().getConfig().isChromecastEnabled) {
            HeaderFragment_v2 header = ScreenNavigation.getInstance().mHeaderFragment;
            ViewGroup parent = (ViewGroup) (header.mediaRouteButton.getParent());
            parent.removeView(header.mediaRouteButton);
            if (willAdd) {
                ScreenNavigation.getInstance().mExoPlayerFragment.mChromecastLayout.addView(header.mediaRouteButton);
            } else {
                header.addChromeCastIcon();
            }
        }
    }

    /**
     * Installs the play-action delegate, then requests the media URL with the current session
     * token. Results arrive in the delegate and are passed to the caller's callback.
     */
    private void loadMediaUrlForPoster(Poster poster, final LoadMediaUrlCallback callback, final boolean needHidePlayer ) {
        mContentDataManager.setPlayActionDelegate(new ContentDataManagerDelegate.PlayActionDelegate() {
            @Override
            public void needDisplayPurchasePopup(Subscription orderPackage) {
                if (ScreenNavigation.getInstance().mExoPlayerFragment != null) {
                    ScreenNavigation.getInstance().mExoPlayerFragment.hideBigLoading();
                }
                // Shrinking before closing lets the zoom-out path restore the header button, the
                // window flags and the engagement timing while the fragment still exists.
                if (needHidePlayer) {
                    exoPlayerZoomButtonClicked(false);
                    exoPlayerCloseButtonClicked();
                }
                // Anonymous users are asked to log in instead of being shown the subscription
                // packages.
                if (Constant.USER_LOGIN_MODE == Constant.USER_MODE.ANONYMOUS) {
                    Util.showAnonymousRequestLoginPopup();
                } else {
                    Util.showSubscriptionPackagePopup(orderPackage, needHidePlayer);
                }
            }

            @Override
            public void finishLoadMediaUrl(boolean success, MediaUrl mediaUrls) {
                if (!success) {
                    // A failed load reaches the caller with a null media URL.
                    callback.finishLoadMediaUrl(success, null);
                } else {
                    // url is overwritten with the HLS address, so the player always receives the
                    // HLS stream. The channel logo is resolved from the channel name.
                    mediaUrls.url = mediaUrls.mediaUrl_HLS;
                    String logoUrl = Channel.getImageFromChannelName(mediaUrls.chanelName);
                    ExoMediaUrl nexMediaUrl = new ExoMediaUrl(mediaUrls.pid, mediaUrls.contentId, logoUrl, mediaUrls.programName, mediaUrls.url, mediaUrls.playbackOffset, null);
                    callback.finishLoadMediaUrl(success, nexMediaUrl);
                }
            }
        });
        mContentDataManager.loadMediaUrl(poster, OTTApplication.sToken.token, true);
    }

    /**
     * The catalog fragment is checked first. The recorded-TV fragment is consulted only when the
     * catalog is absent or not the v2 type, and false is returned when neither v2 fragment exists.
     */
    private boolean isShowingDropDown() {
        AbstractCatalogFragment catalogFragment = ScreenNavigation.getInstance().mCatalogFragment;
        AbstractRecordedTVFragment recordFragment = ScreenNavigation.getInstance().mRecordedFragment;
        if (catalogFragment != null && catalogFragment instanceof CatalogFragment_v2) {
            return ((CatalogFragment_v2) catalogFragment).isShowingDropDown();
        } else if (recordFragment != null && recordFragment instanceof RecordedTVFragment_v2) {
            return ((RecordedTVFragment_v2) recordFragment).isShowingDropDown();
        }
        return false;
    }

    /**
     * Conversion keeps input order, so list positions match mPosters indexes.
     */
    private List<ExoChannel> converPostersToNexChannels(Poster[] posters) {
        List<ExoChannel> listNexChannel = new ArrayList<ExoChannel>();
        for (Poster poster : posters){
            listNexChannel.add(parsePosterToNexChannel(poster));
        }
        return listNexChannel;
    }

    /**
     * The logo is set only when the CMS knows the channel; otherwise it keeps ExoChannel's
     * default.
     */
    private ExoChannel parsePosterToNexChannel(Poster poster) {
        ExoChannel live = new ExoChannel();
        live.pid = poster.liveChannelPid;
        live.name = poster.title;
        live.startTime = poster.start;
        live.endTime = poster.end;
        Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid);
        if (channel != null) {
            live.logo = channel.getImage();
        }
        live.imgPoster = poster.image;
        return live;
    }

    private Episode convertPosterToEpisode(Poster poster) {
        String urlChannelLogo = "";
        if (!TextUtils.isEmpty(poster.liveChannelPid)) {
            // The channel lookup takes the adult-mode flag into account. When there is no channel
            // id or no match, the logo URL stays empty.
            Channel channel = WebCMSDataManager.getInstance().getChannelById(poster.liveChannelPid, WebCMSDataManager.getInstance().getConfig().isAdultMode);
            if (channel != null) {
                urlChannelLogo = channel.getImage();
            }
        }

        String episodeNumber = "";
        String seasonNumber = "";

        // The season label comes from mCurrentSeason, which must be set or cleared before episodes
        // are converted.
        if (mCurrentSeason != null) {
            seasonNumber = MessageUtil.getMessage("season") + " " + mCurrentSeason.seasonNumber;
        }
        // Only positive episode numbers get a label. For example, 3 gives the localized "episode"
        // word followed by " 3", while 0 leaves the label empty.
        if (poster.episodeNumber > 0) {
            episodeNumber = MessageUtil.getMessage("episode") + " " + poster.episodeNumber;
        }

        // The start time is formatted as month.day followed by the time in parentheses, such as
        // 06.03. (08:05).
        String startTimeInString = DateUtil.getDate(poster.start, "MM.dd. (HH:mm)");

        String title = startTimeInString;
        String subTitle = poster.title;

        // With a numbered season, the title is the poster title and the subtitle is the original
        // title. Otherwise the formatted start time is the title and the poster title moves to the
        // subtitle.
        if (mCurrentSeason !=  null && !TextUtils.isEmpty(mCurrentSeason.seasonNumber)) {
            title = poster.title;
            subTitle = poster.originalTitle;
        }
        String id = poster.pid;

        Episode episode = new Episode(id, title, subTitle, episodeNumber, seasonNumber, urlChannelLogo);

        episode.start = poster.start;
        episode.end = poster.end;
        episode.liveChannelId = poster.liveChannelPid;
        return episode;
    }

    /**
     * Finds the season whose pid matches mCurrentSeasonId, ignoring case, and writes its one-based
     * list position into seasonNumber, overwriting that Season object's value. A match at index 2
     * gives "3". It returns null when nothing matches.
     */
    private Season getCurrentSeason(List<Season> seasonList) {
        // try to get the season number
        Season result = null;
        for (int index = 0; index < seasonList.size(); index++) {
            if (mCurrentSeasonId.equalsIgnoreCase(seasonList.get(index).pid)) {
                result = seasonList.get(index);
                result.seasonNumber = String.valueOf((index+1));
                break;
            }
        }
        return result;
    }

    /**
     * Carries the episode-list chain that loadEpisodeList starts. Each success triggers the next
     * load, and a failure at any step ends the chain without calling mLoadEpisodesCallback.
     */
    private ContentDataManagerDelegate.DetailDataManagerDelegate mDetailDataManagerDelegate = new ContentDataManagerDelegate.DetailDataManagerDelegate() {
        @Override
        public void finishLoadPosterDetail(boolean success, Poster poster) {
            if (success) {
                // The season id is saved before branching so getCurrentSeason can match it when
                // the seasons arrive.
                mCurrentSeasonId = poster.seasonPid;
                APIConstant.ContentType contentType = APIUtil.getContentType(poster.pid);
                // EPISODE content goes through seasons and then season episodes. BROADCAST and
                // BROADCAST_SERIES go straight to catch-up episodes.
                if (APIConstant.ContentType.EPISODE == contentType) {
                    mContentDataManager.loadSeasons(poster);
                } else if (APIConstant.ContentType.BROADCAST == contentType 
                        || APIConstant.ContentType.BROADCAST_SERIES == contentType) {
                    mContentDataManager.loadCatchupEpisodes(poster, false, false);
                }
            }
        }

        // This and the following detail callbacks do nothing; the chain uses only poster detail,
        // seasons, season episodes and the two-argument catch-up callback.
        @Override
        public void finishLoadMediaUrlToShowProgressBar(float percent, String mediaUrId) {

        }

        @Override
        public void finishLoadUserContentForCheckRight(boolean isOK, UserContent userContent) {

        }

        @Override
        public void finishLoadUserContentForCheckRightSeries(boolean isOK, UserContent[] listUserContent) {

        }

        @Override
        public void finishLoadBookMarkandStarRating(boolean isBookMark, UserContent userContent) {

        }

        @Override
        public void finishStarRating(boolean isRate) {

        }

        @Override
        public void finishAddOrRemoveToWatchList(boolean isAdd) {

        }

        @Override
        public void finishLoadChannelDetail(boolean success, Channel channel) {

        }

        @Override
        public void finishLoadAgeRating(int ageRating) {
        }

        @Override
        public void finishLoadSeasons(boolean success, List<Season> seasonList) {
            if (success) {
                // A null or empty season list ends the chain, and the callback is not called.
                if (seasonList != null && seasonList.size() != 0) {
                    mCurrentSeason = getCurrentSeason(seasonList);
                    mContentDataManager.loadSeasonEpisodes(mCurrentSeason);
                }
            }
        }

        @Override
        public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
            if (success) {
                List<Episode> exoEpisodeList = new ArrayList<Episode>();
                // Episodes are delivered in reverse order: server order e1, e2, e3 becomes e3, e2,
                // e1.
                for (int index = episodes.length - 1; index >= 0; index--) {
                    exoEpisodeList.add(convertPosterToEpisode(episodes[index]));
                }
                mLoadEpisodesCallback.finishLoadEpisodes(exoEpisodeList);
            }
        }

        // This overload is left empty; catch-up results for the player arrive through the
        // two-argument form below.
        @Override
        public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes, String sfForRefresh) {
            
        }

        @Override
        public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes) {
            // catch-up episodes are not part of a season, so reset the current season
            // to keep them from being labelled with season data
            mCurrentSeason = null;
            if (success) {
                List<Episode> exoEpisodeList = new ArrayList<Episode>();
                // With mCurrentSeason null, each catch-up episode is titled by its start time and
                // has no season label.
                for (int index = episodes.length - 1; index >= 0; index--) {
                    exoEpisodeList.add(convertPosterToEpisode(episodes[index]));
                }
                mLoadEpisodesCallback.finishLoadEpisodes(exoEpisodeList);
            }
        }
    };
}
