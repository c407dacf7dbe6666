package com.garrano.exoplayer.player;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds as the HLS builder does, from a DASH manifest: a video renderer of the length the
 * manifest states; a dynamic (live) manifest has no length. The DRM callback serves protected
 * streams; the renderers decode nothing, so no DRM session is opened yet.
 */
public class DashRendererBuilder extends HlsRendererBuilder {

    // e.g. mediaPresentationDuration="PT1H2M3.5S"
    private static final Pattern DURATION = Pattern.compile(
            "mediaPresentationDuration=\"P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"");

    private final WidevineMediaDrmCallback mDrmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url, WidevineMediaDrmCallback drmCallback) {
        super(context, userAgent, url);
        mDrmCallback = drmCallback;
    }

    @Override
    protected long readDurationUs(String url) throws IOException {
        String manifest = readText(url);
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
}
