package com.garrano.exoplayer.player;

/**
 * DRM callback for a Widevine-protected DASH stream, for the content it is built with. The
 * renderers decode nothing, so no DRM session asks it for keys yet; it only keeps its content.
 */
public class WidevineMediaDrmCallback {

    private final String mContentId;
    // null from both fragments.
    private final String mProvider;

    public WidevineMediaDrmCallback(String contentId, String provider) {
        mContentId = contentId;
        mProvider = provider;
    }
}
