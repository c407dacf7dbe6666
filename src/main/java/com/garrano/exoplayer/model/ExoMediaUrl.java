/*
 * Mutable description of one media item to play. It holds the item's ids, stream URLs and
 * streaming type, the image, programme and logo names, a playback offset and the episode list used
 * to find titles and next episodes.
 */
package com.garrano.exoplayer.model;

import java.util.ArrayList;
import java.util.List;

public class ExoMediaUrl {
    public String mediaId = "";
    public String contentId = "";
    public String mediaType = "";
    public String quality = "";
    public String url = "";
    public String mediaUrl_HLS = "";
    public String mediaUrl_SS = "";
    public String streamingType = "";
    public String imageUrl = "";
    public String programName = "";
    public String chanelLogo = "";
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    public int playbackOffset = -1;

    public List<Episode> mEpisodes = new ArrayList<>();

    public ExoMediaUrl() {
    }

    public ExoMediaUrl(String mediaId, String contentId, String channelLogo, String program, String url, int playbackOffset, List<Episode> episodes) {
        this.mediaId = mediaId;
        this.contentId = contentId;
        this.chanelLogo = channelLogo;
        this.programName = program;
        this.url = url;
        this.playbackOffset = playbackOffset;
        // A null episodes argument keeps the empty list created at the field, so mEpisodes is not
        // null after this constructor.
        if (episodes != null) this.mEpisodes = episodes;
    }
}
