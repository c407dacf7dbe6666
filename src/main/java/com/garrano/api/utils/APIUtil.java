package com.garrano.api.utils;

import com.garrano.api.data.Poster;
import com.garrano.api.data.UserContent;
import com.garrano.api.data.UserSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over pids and rights. A pid starts with its content type code, e.g. "MOV_..." for a
 * movie or "LCH_..." for a live channel.
 */
public class APIUtil {

    public static APIConstant.ContentType getContentType(String pid) {
        if (pid == null) {
            return APIConstant.ContentType.UNDEFINED;
        }
        String code = pid.contains("_") ? pid.substring(0, pid.indexOf('_')) : pid;
        switch (code) {
            case "MOV":
                return APIConstant.ContentType.MOVIE;
            case "SER":
                return APIConstant.ContentType.SERIES;
            case "EPI":
                return APIConstant.ContentType.EPISODE;
            case "LPR":
                return APIConstant.ContentType.BROADCAST;
            case "LSE":
                return APIConstant.ContentType.BROADCAST_SERIES;
            case "LCH":
                return APIConstant.ContentType.LIVE_CHANNEL;
            case "GEN":
                return APIConstant.ContentType.GENRE;
            case "PER":
                return APIConstant.ContentType.PERSON;
            case "CHA":
                return APIConstant.ContentType.SUBNAV;
            case "ACT":
                return APIConstant.ContentType.ACTOR;
            case "DIR":
                return APIConstant.ContentType.DIRECTOR;
            default:
                return APIConstant.ContentType.UNDEFINED;
        }
    }

    /**
     * "LIVE" for a live channel or a broadcast on air now, "FUTURE" for one still to come, "CUTV"
     * for one already aired (catch-up), "VOD" for everything else. The values are literals, so
     * callers may compare them by reference.
     */
    public static String getMediaType(Poster poster) {
        APIConstant.ContentType type = getContentType(poster.pid);
        if (type == APIConstant.ContentType.LIVE_CHANNEL) {
            return "LIVE";
        }
        if (poster.start > 0 && poster.end > 0) {
            long now = System.currentTimeMillis() / 1000;
            if (poster.start > now) {
                return "FUTURE";
            }
            return poster.end > now ? "LIVE" : "CUTV";
        }
        return "VOD";
    }

    /**
     * A view id for an episode; "" is prefixed so a null pid still hashes.
     */
    public static int hashEpisodeId(String stringId) {
        return ("" + stringId).hashCode();
    }

    /**
     * True when one of the content's products belongs to one of the user's subscription pids: a
     * product pid ends with its subscription's pid, as in Util.isFreeContent.
     */
    public static boolean hasPermission(String[] caProduct, List<String> subscriptionPids) {
        if (caProduct == null || subscriptionPids == null) {
            return false;
        }
        for (String product : caProduct) {
            for (String subscriptionPid : subscriptionPids) {
                if (product != null && !subscriptionPid.isEmpty() && product.endsWith(subscriptionPid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the user has ordered one of the products; a CMS product pid ends with the
     * ordered product's pid, as in Subscription.getSubscriptionById.
     */
    public static boolean isSubscribed(String[] productPids, List<UserSubscription> userSubscriptions) {
        if (productPids == null || userSubscriptions == null) {
            return false;
        }
        for (String productPid : productPids) {
            for (UserSubscription userSubscription : userSubscriptions) {
                if (productPid != null && !userSubscription.productPid.isEmpty()
                        && productPid.endsWith(userSubscription.productPid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The pids of the packages the user has (hasRights true) or has not (false) rights to.
     */
    public static List<String> getSubscriptionPackageIds(UserContent[] userContents, boolean hasRights) {
        List<String> pids = new ArrayList<String>();
        for (UserContent userContent : userContents) {
            if (userContent.hasRights == hasRights) {
                pids.add(userContent.pid);
            }
        }
        return pids;
    }
}
