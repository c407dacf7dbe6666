package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1's MediaCodecVideoTrackRenderer: draws no frames; it stands for the video
 * track of a stream whose length the renderer builder read from the stream's manifest.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecVideoTrackRenderer(long durationUs) {
        super(durationUs);
    }
}
