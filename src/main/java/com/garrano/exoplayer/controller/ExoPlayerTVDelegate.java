/*
 * Declares the callbacks a TV player host supplies: most of the button, loading, statistics and
 * tracking hooks of the non-TV delegate, plus episode stepping, picture-in-picture control, focus
 * navigation, progress drawing and player sizing. Its stat method takes no pause count, it has no
 * play-started event, and it declares its own LiveChannelCallback and LoadEpisodesCallback, so an
 * implementation of one delegate does not satisfy the other. Player type, mode and navigation
 * direction come from enums nested in ExoPlayerFragment_TV_v2.
 */
package com.garrano.exoplayer.controller;

import android.util.Pair;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.exoplayer.model.Episode;
import com.garrano.exoplayer.model.ExoChannel;
import com.garrano.exoplayer.model.ExoMediaUrl;
import com.garrano.exoplayer.model.ExoPoster;
import com.garrano.exoplayer.util.ExoConstants;

import java.util.List;

public interface ExoPlayerTVDelegate {
    void exoPlayerCloseButtonClicked();
    void exoPlayerZoomButtonClicked(boolean isFullScreen);
    void exoPlayerPlayPauseButtonClicked(boolean isPlaying);

    //get data delegate
    void exoPlayerLoadImage(NetworkImageView imageView, String imageUrl);

    void exoPlayerLoadLiveChannels(LiveChannelCallback _callback);
    String exoPlayerGetMessage(String _keyForMessage);
    void exoPlayerPlayLiveChannelAtIndex(int _channelIndex,boolean needDelay, LoadMediaUrlCallback _mediaUrlCallback,boolean getAll);
    void exoPlayerPlayEpisode(Episode _episode,LoadMediaUrlCallback _mediaUrlCallback);
    void loadEpisodeList(ExoMediaUrl _exoMediaUrl, LoadEpisodesCallback _Callback);
    void exoPlayerSendPlayingStat(ExoMediaUrl exoMediaUrl, long currentPosition);
    void exoPlayerOnViewCreated();
    void exoPlayerShouldStartTracking();
    void exoPlayerShouldStopTracking();
    void exoPlayerShouldSendTracking(ExoConstants.TRACKING_TYPE _type, Object _param);

    void trackingExpandPIP(String channelId);
    void trackingClosePIP();
    void trackingSwitchPIP(String channelId);
    void trackingAddPIP(String channelId);
    void trackingChannelInChannelList(String channelId);
    public interface LiveChannelCallback{
        void finishLoadLiveChannels(List<ExoChannel> channels);
    }
    public interface LoadEpisodesCallback{
        void finishLoadEpisodes(List<Episode> episodeList);
    }
    /**
     * Takes the id of the episode played last and the player type; implementations decide what the
     * boolean result means.
     */
    boolean nexPlayerPlayNextEpisode(String lastEpisodeId, ExoPlayerFragment_TV_v2.PLAYER_TYPE type);

    void onExoPlayerDestroyed();
    void exoPlayerOnBackPressed();
    void onNexPlayerFocus(boolean hasFocus);
    void onUpdateProgressBar(boolean isDrawing, int time);
    void exoPlayerSwitchPip();
    void closePipPlayer();
    void exoPlayerOpenPip();
    void exoPlayerFocusNext(ExoPlayerFragment_TV_v2.NAVIGATION_DIRECTION direction);
    List<ExoPoster> getAllSchedulePoster();
    void exoPlayerShouldSendPlaybackOffset(String userId, int offset);
    void exoPlayerShouldSendWatchingEvent(String channelId);
    /**
     * Hands the host a controller delegate, which the host can then call for channel switching,
     * back presses and focus changes.
     */
    void exoPlayerSetControllerDelegate(ExoPlayerControllerDelegate exoPlayerControllerDelegate);

    /**
     * Returns two Integers as a Pair for the given player mode; the implementer decides which of
     * the pair is width and which is height.
     */
    Pair<Integer, Integer> getPlayerSize(ExoPlayerFragment_TV_v2.PLAYER_MODE currentMode);

    boolean exoPlayerPlayPreviousEpisode(String lastEpisodeId, ExoPlayerFragment_TV_v2.PLAYER_TYPE type);
    ExoPoster exoPlayerGetCurrentLivePoster(String contentId);
}
