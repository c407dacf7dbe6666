/*
 * Reads the playlist on a new worker thread and hands the result back on the main thread.
 * buildRenderers starts the thread, which calls readDurationUs. readDurationUs fetches text
 * through readText and calls itself again for a master playlist's variant. The outcome is posted
 * to the main looper. There it is dropped when cancel ran or a newer build started; otherwise it
 * goes to GarranoPlayer.onRenderers or onRenderersError. Both readers are protected, so a subclass
 * can replace them.
 */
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

/**
 * Reads an HLS playlist off the main thread and hands the player a video renderer of the stream's
 * length: the sum of its segments, or unknown for a live playlist (no #EXT-X-ENDLIST). A master
 * playlist is followed to its first variant.
 */
public class HlsRendererBuilder implements GarranoPlayer.RendererBuilder {
    private static final String LOG_TAG = "HlsRendererBuilder";

    private final String mUserAgent;
    private final String mUrl;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // Set by cancel; a playlist read after that is dropped.
    private volatile boolean mCanceled;

    // Bumped by each build; a playlist read from an earlier build is dropped.
    private volatile int mGeneration;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    public void buildRenderers(final GarranoPlayer player) {
        // Reset here because GarranoPlayer.prepare calls cancel just before buildRenderers;
        // without it every build after the first would be dropped.
        mCanceled = false;
        final int generation = ++mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = 0;
                Exception error = null;
                try {
                    durationUs = readDurationUs(mUrl);
                } catch (IOException | RuntimeException e) {
                    Log.d(LOG_TAG, mUrl + ": " + e);
                    error = e;
                }
                final long finalDurationUs = durationUs;
                final Exception finalError = error;
                // GarranoPlayer expects both callbacks on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel does not stop the network read; a stale or canceled result is
                        // only discarded here, after the read finishes.
                        if (mCanceled || generation != mGeneration) {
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

    protected long readDurationUs(String url) throws IOException {
        String playlist = readText(url);
        // Any other text becomes an IOException and so an onRenderersError.
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist");
        }
        String[] lines = playlist.split("\r?\n");
        double seconds = 0;
        boolean variantNext = false;
        for (String line : lines) {
            line = line.trim();
            // The first non-tag line after #EXT-X-STREAM-INF is taken as the variant. It is
            // resolved against this playlist's URL, so a relative path replaces its last segment.
            // The variant's result is returned as is and the rest of the master is ignored.
            if (variantNext && line.length() > 0 && !line.startsWith("#")) {
                // e.g. "#EXT-X-STREAM-INF:BANDWIDTH=800000" then "low/index.m3u8".
                return readDurationUs(new URL(new URL(url), line).toString());
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (line.startsWith("#EXTINF:")) {
                // e.g. "#EXTINF:9.97," adds 9.97 s.
                int comma = line.indexOf(',');
                // 8 is the length of "#EXTINF:". Without a comma the rest of the line is the
                // value.
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            }
        }
        // Checked on the whole text, so a live playlist reports unknown length even though its
        // segments were summed.
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return TrackRenderer.UNKNOWN_TIME_US;
        }
        // e.g. segments of 10.0 and 6.0 s give 16.0 s, returned as 16000000 µs; the cast drops any
        // fraction of a microsecond.
        return (long) (seconds * 1000000);
    }

    protected String readText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", mUserAgent);
        try {
            // Any code but 200 fails, and the message carries the code and URL for the log in run.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The whole playlist is buffered in memory before it is decoded, so a multi-byte
            // character split across reads stays intact.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, including the non-200 case.
            connection.disconnect();
        }
    }
}
