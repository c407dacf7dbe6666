package com.google.android.exoplayer.metadata;

/**
 * Stand-in for ExoPlayer 1's PrivMetadata: an ID3 private frame; TYPE is its frame id.
 */
public final class PrivMetadata {

    public static final String TYPE = "PRIV";

    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
