package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's ExoPlaybackException: the error a player reports to its listeners.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
