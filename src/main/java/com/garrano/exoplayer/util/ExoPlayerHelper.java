package com.garrano.exoplayer.util;

import android.content.Context;
import android.util.Log;

import com.garrano.exoplayer.model.Episode;

import java.util.List;

public class ExoPlayerHelper {
    public static final String CLIENT_TOKEN_SECRET = "YOUR_CLIENT_TOKEN_SECRET";
    /**
     * 10 s in milliseconds, the same value as the handler's offset interval.
     */
    public static final int UPDATE_OFFSET_FREQUENCY = 10 * 1000;

    private static final String LOG_TAG = "ExoPlayerHelper";

    /**
     * the helper to convert the player current time to String format Hour, Minute and Second using in movie player
     *
     * @param nTime the player current time in milliseconds
     * @return current time as hh:mm:ss
     */
    public static String getTimeToString(int nTime) {
        String strResult = "";
        try {

            // Each part is padded to two digits, e.g. 3725000 ms gives "01:02:05". Hours above 99
            // print all their digits.
            int nHours = nTime / 1000 / 3600;
            int nMinute = 0;
            int nSec = 0;
            if (nHours > 0) {
                if (nHours > 9)
                    strResult = "" + nHours + ":";
                else
                    strResult = "0" + nHours + ":";
            } else {
                strResult = "00:";
            }

            nMinute = (nTime - nHours * 3600 * 1000) / 1000 / 60;

            if (nMinute > 9)
                strResult = strResult + nMinute + ":";
            else
                strResult = strResult + "0" + nMinute + ":";

            nSec = (nTime - nHours * 3600 * 1000 - nMinute * 60 * 1000) / 1000;

            if (nSec > 9)
                strResult = strResult + nSec;
            else
                strResult = strResult + "0" + nSec;
        } catch (Exception pEx) {
            pEx.printStackTrace();
        }
        return strResult;
    }

    /**
     * Get height of the Status Bar
     *
     * @return The height of Status Bar
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name. It returns 0 if the resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get the next episode when this is a TV show
     *
     * @return next media object
     */
    public static Episode getNextEpisode(List<Episode> episodes, String curMedialId) {
        if (episodes == null || episodes.size() == 0) {
            return null;
        }

        Episode nextEpisode = null;

        // The loop starts at 1 and returns the entry before the match. A match at index 0 or no
        // match gives null. curMedialId must not be null.
        for (int i = 1; i < episodes.size(); i++) {
            if (curMedialId.equals(episodes.get(i).id)) {
                nextEpisode = episodes.get(i - 1);
                break;
            }
        }

        Log.d(LOG_TAG, "[getNextEpisode] " + nextEpisode);

        return nextEpisode;

    }

    /**
     * Get the full Title for episode
     *
     * @return the full tile Episode
     */
    public static String getFullTitleEpisode(List<Episode> episodes, String curMedialId) {
        if (episodes == null || episodes.size() == 0) {
            return "";
        }
        String title = "";
        for (Episode episode : episodes) {
            // The first entry with a matching id wins. No match gives "".
            if (curMedialId.equals(episode.id)) {
                title = episode.makeFullTitleEpisode();
                break;
            }
        }
        Log.d(LOG_TAG, "[getFullTitleEpisode] " + title + " " + curMedialId);
        return title;
    }

    /**
     * Get the shorter Title to show in Footer Title
     *
     * @return the short title
     */
    public static String getFooterTitle(List<Episode> episodes, String curMedialId) {
        if (episodes == null || episodes.size() == 0) {
            return "";
        }
        String title = "";
        for (Episode episode : episodes) {
            if (curMedialId.equals(episode.id)) {
                // A null episodeNumber or title prints as "null".
                return episode.episodeNumber + " - " + episode.title;
            }
        }
        return title;
    }
}
