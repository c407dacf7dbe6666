package com.google.android.exoplayer.audio;

import java.util.Arrays;

/**
 * Stand-in for ExoPlayer 1's AudioCapabilities: the encodings and channel count the audio output
 * (e.g. an HDMI sink) accepts, as the system's HDMI plug broadcast states them.
 */
public final class AudioCapabilities {

    private final int[] mSupportedEncodings;
    private final int mMaxChannelCount;

    AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        mSupportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        Arrays.sort(mSupportedEncodings);
        mMaxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AudioCapabilities)) {
            return false;
        }
        AudioCapabilities that = (AudioCapabilities) other;
        return Arrays.equals(mSupportedEncodings, that.mSupportedEncodings) && mMaxChannelCount == that.mMaxChannelCount;
    }

    @Override
    public int hashCode() {
        return mMaxChannelCount + 31 * Arrays.hashCode(mSupportedEncodings);
    }
}
