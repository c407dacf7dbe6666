package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Stand-in for ExoPlayer 1's PlayerControl: the media-controller view of an ExoPlayer, in int
 * milliseconds.
 */
public class PlayerControl {

    private final ExoPlayer mExoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        mExoPlayer = exoPlayer;
    }

    /**
     * Playing means meant to play: also true while buffering.
     */
    public boolean isPlaying() {
        return mExoPlayer.getPlayWhenReady();
    }

    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    /**
     * 0 while the duration is unknown, e.g. for a live stream.
     */
    public int getDuration() {
        long duration = mExoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    public int getCurrentPosition() {
        return (int) mExoPlayer.getCurrentPosition();
    }
}
