package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's TrackRenderer: it renders nothing; the player only asks it how long
 * its track is.
 */
public abstract class TrackRenderer {

    /**
     * The track's length is not known, e.g. a live stream.
     */
    public static final long UNKNOWN_TIME_US = -1;

    protected abstract long getDurationUs();
}
