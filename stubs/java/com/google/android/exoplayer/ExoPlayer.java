package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's ExoPlayer: a player is a renderer, so it is not rebuilt here. It keeps
 * state, play/pause, position and duration and tells its listeners; it decodes nothing.
 * Listeners are called on the main looper, so Robolectric's clock drives playback.
 */
public interface ExoPlayer {

    // Switch labels in the app, so they stay compile-time constants.
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Returned by getDuration while the duration is not known, e.g. for a live stream.
     */
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);
    int getPlaybackState();
    void prepare(TrackRenderer... renderers);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    void seekTo(long positionMs);
    void stop();
    void release();
    long getDuration();
    long getCurrentPosition();
}
