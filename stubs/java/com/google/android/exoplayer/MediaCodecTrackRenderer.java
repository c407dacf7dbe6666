package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's MediaCodecTrackRenderer: no codec is opened. It holds the length of
 * the track its source described, and the error type a codec start-up would raise.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    private final long mDurationUs;

    protected MediaCodecTrackRenderer(long durationUs) {
        mDurationUs = durationUs;
    }

    @Override
    protected long getDurationUs() {
        return mDurationUs;
    }

    public static class DecoderInitializationException extends Exception {

        /**
         * Null when no decoder was found for the format.
         */
        public final String decoderName;
        public final boolean secureDecoderRequired;
        public final String mimeType;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
