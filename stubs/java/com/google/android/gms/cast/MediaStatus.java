package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast MediaStatus: only the player state and idle reason codes a
 * receiver reports (the VideoCastManager stand-in keeps the state itself).
 */
public class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_CANCELED = 2;
}
