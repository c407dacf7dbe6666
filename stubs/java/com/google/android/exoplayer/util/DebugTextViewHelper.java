package com.google.android.exoplayer.util;

/**
 * Stand-in for ExoPlayer 1's DebugTextViewHelper: the app only declares a field of this type and
 * never creates one, so it has no members.
 */
public final class DebugTextViewHelper {

    private DebugTextViewHelper() {
    }
}
