package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 1's MediaCodecUtil: no codec list is queried; only the error type a
 * failed query would raise.
 */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends IOException {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
