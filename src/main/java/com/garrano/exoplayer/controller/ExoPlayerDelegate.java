/*
 * Declares the callbacks a player host must supply: button events, image and message lookup,
 * loading live channels, episodes and media URLs, and sending playback statistics and tracking
 * events. Loading calls hand back their results through callbacks rather than return values:
 * channels through LiveChannelCallback, episodes through LoadEpisodesCallback, and media through
 * LoadMediaUrlCallback. Only exoPlayerGetMessage returns a value directly.
 */
package com.garrano.exoplayer.controller;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.datamanager.TrackDataManager;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.util.ExoConstants;

import java.util.List;

public interface ExoPlayerDelegate {
    void exoPlayerCloseButtonClicked();
    void exoPlayerZoomButtonClicked(boolean isFullScreen);
    void exoPlayerPlayPauseButtonClicked(boolean isPlaying);

    //get data delegate
    void exoPlayerLoadImage(NetworkImageView imageView, String imageUrl);
    void exoPlayerLoadLiveChannels(LiveChannelCallback _callback);
    String exoPlayerGetMessage(String _keyForMessage);
    /**
     * The result arrives through the media URL callback, which reports success or failure or asks
     * for a permission popup; what needDelay and getAll change is left to the implementer.
     */
    void exoPlayerPlayLiveChannelAtIndex(int _channelIndex,boolean needDelay, LoadMediaUrlCallback _mediaUrlCallback,boolean getAll);
    void exoPlayerPlayEpisode(Episode _episode,LoadMediaUrlCallback _mediaUrlCallback);
    void loadEpisodeList(ExoMediaUrl _exoMediaUrl, LoadEpisodesCallback _Callback);
    void exoPlayerSendPlayingStat(ExoMediaUrl exoMediaUrl, long currentPosition, int pausedTimes);
    void exoPlayerSendPlayStartedEvent(ExoMediaUrl exoMediaUrl,TrackDataManager.TrackDataManagerCallback _callback);
    void exoPlayerOnViewCreated();
    void exoPlayerShouldStartTracking();
    void exoPlayerShouldStopTracking();
    void exoPlayerShouldSendTracking(ExoConstants.TRACKING_TYPE _type, Object _param);
    void exoPlayerShouldSendPlaybackOffset(String userId,int offset);
    void exoPlayerShouldSendWatchingEvent( String channelId);

    void trackingExpandPIP(String channelId);
    void trackingClosePIP();
    void trackingSwitchPIP(String channelId);
    void trackingAddPIP(String channelId);
    void trackingChannelInChannelList(String channelId);
    /**
     * Receives the loaded channel list. The TV delegate declares its own interface of the same
     * shape, so the two types cannot be used in place of each other.
     */
    public interface LiveChannelCallback{
        void finishLoadLiveChannels(List<ExoChannel> channels);
    }
    public interface LoadEpisodesCallback{
        void finishLoadEpisodes(List<Episode> episodeList);
    }

}
