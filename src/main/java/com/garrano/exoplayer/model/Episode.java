/*
 * Plain data holder for one episode, with public mutable fields. makeFullTitleEpisode joins the
 * series title, episode title and season/episode numbers into one display string, shortening long
 * titles.
 */
package com.garrano.exoplayer.model;

import android.text.TextUtils;

public class Episode {
    public String id;
    public String title;
    public String seriesTitle = "";
    public String seasonNumber;
    public String episodeNumber;
    public String channelLogo = "";
    public String liveChannelId = "";
    public long start;
    public long end;

    public Episode(String id, String title, String seriesTitle, String episodeNumber, String seasonNumber, String channelLogo) {
        this.id = id;
        this.title = title;
        this.seriesTitle = seriesTitle;
        this.episodeNumber = episodeNumber;
        this.seasonNumber = seasonNumber;
        this.channelLogo = channelLogo;
    }

    /**
     * this FullTitle Episode include:
     * seriesTitle 25 length character
     * Episode title 20 length character
     * season and episode number
     */
    public String makeFullTitleEpisode() {
        String fullTitle = seriesTitle;
        if (seriesTitle.length() > 25) {
            // A series title over 25 characters keeps its first 22 characters plus "...", so it is
            // 25 characters long. For example, a 30-character title becomes 22 characters and
            // three dots.
            fullTitle = seriesTitle.substring(0, 22 ) + "...";
        }
        fullTitle += " - ";
        if (title.length() > 20) {
            // A title over 20 characters keeps its first 15 characters plus "...", 18 in all. The
            // shortened text is written back into the title field, so later reads of title see it.
            title = title.substring(0, 15 ) + "...";
        }
        fullTitle += title;
        // The numbers are added only when seasonNumber is non-empty, and episodeNumber is then
        // appended as-is, giving for example "Show - Pilot - 1, 2".
        if (!TextUtils.isEmpty(seasonNumber)) {
            fullTitle += " - ";
            fullTitle += seasonNumber;
            fullTitle += ", ";
            fullTitle += episodeNumber;
        }
        return fullTitle;
    }
}
