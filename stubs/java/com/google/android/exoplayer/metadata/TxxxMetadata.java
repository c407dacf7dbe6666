package com.google.android.exoplayer.metadata;

/**
 * Stand-in for ExoPlayer 1's TxxxMetadata: an ID3 user-defined text frame; TYPE is its frame id.
 */
public final class TxxxMetadata {

    public static final String TYPE = "TXXX";

    public final String description;
    public final String value;

    public TxxxMetadata(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
