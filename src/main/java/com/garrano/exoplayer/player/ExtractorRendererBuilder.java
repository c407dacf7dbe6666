package com.garrano.exoplayer.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * For a plain media file (mp4, ts ...). Its length is inside the container, which the renderers do
 * not read, so the player gets a video renderer of unknown length.
 */
public class ExtractorRendererBuilder implements GarranoPlayer.RendererBuilder {

    private final Uri mUri;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mCanceled;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mUri = uri;
    }

    @Override
    public void buildRenderers(final GarranoPlayer player) {
        mCanceled = false;
        // Posted, so the player hears back after prepare() returns as with the other builders.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled) {
                    player.onRenderers(new TrackRenderer[] {new MediaCodecVideoTrackRenderer(TrackRenderer.UNKNOWN_TIME_US)});
                }
            }
        });
    }

    @Override
    public void cancel() {
        mCanceled = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
