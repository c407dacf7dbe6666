package com.garrano.exoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a DASH manifest off the main thread and hands the player a video renderer of the length
 * the manifest states; a dynamic (live) manifest has no length. The DRM callback serves protected
 * streams; the renderers decode nothing, so no DRM session is opened yet.
 */
public class DashRendererBuilder implements GarranoPlayer.RendererBuilder {
    private static final String LOG_TAG = "DashRendererBuilder";

    // e.g. mediaPresentationDuration="PT1H2M3.5S"
    private static final Pattern DURATION = Pattern.compile(
            "mediaPresentationDuration=\"P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"");

    private final String mUserAgent;
    private final String mUrl;
    private final WidevineMediaDrmCallback mDrmCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mCanceled;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineMediaDrmCallback drmCallback) {
        mUserAgent = userAgent;
        mUrl = url;
        mDrmCallback = drmCallback;
    }

    @Override
    public void buildRenderers(final GarranoPlayer player) {
        mCanceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = 0;
                Exception error = null;
                try {
                    durationUs = readDurationUs(readText(mUrl));
                } catch (IOException | RuntimeException e) {
                    Log.d(LOG_TAG, "manifest " + mUrl + ": " + e);
                    error = e;
                }
                final long finalDurationUs = durationUs;
                final Exception finalError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCanceled) {
                            return;
                        }
                        if (finalError != null) {
                            player.onRenderersError(finalError);
                        } else {
                            player.onRenderers(new TrackRenderer[] {new MediaCodecVideoTrackRenderer(finalDurationUs)});
                        }
                    }
                });
            }
        }, LOG_TAG).start();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }

    private static long readDurationUs(String manifest) throws IOException {
        if (!manifest.contains("<MPD")) {
            throw new IOException("Not a DASH manifest");
        }
        Matcher m = DURATION.matcher(manifest);
        if (manifest.contains("type=\"dynamic\"") || !m.find()) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 86400)
                + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)
                + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60)
                + (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)));
        return (long) (seconds * 1000000);
    }

    private String readText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", mUserAgent);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
