/*
 * Shared constants: a media-type string for live content, and enums naming the kinds of tracking
 * event, the phases of a swipe gesture and the swipe axes.
 */
package com.garrano.exoplayer.util;

public class ExoConstants {
    public static final String LIVE_MEDIA = "MED_LC";

    public enum TRACKING_TYPE {
        MULTI_AUDIO_SUBTITLE_DISABLE,
        MULTI_AUDIO_SUBTITLE_ENABLE,
        MULTI_AUDIO_SUBTITLE_CHANGED,
        PLAYER, COULDNOT_PLAY
    }

    public enum SWIPE_STATUS {
        INPROGRESS, STOP, START
    }

    public enum SWIPE_MODE {
        Y, X
    }
}
