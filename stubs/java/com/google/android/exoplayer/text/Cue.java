package com.google.android.exoplayer.text;

/**
 * Stand-in for ExoPlayer 1's Cue: one piece of caption text to show.
 */
public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
