/*
 * Stores announcement ids in SharedPreferences as comma-joined strings and reports whether any
 * fetched announcement is missing from the saved list. The "com.garrano.credential" file keeps,
 * per language, the dismissed ids under ANNOUNCEMENT plus the selected language and the seen ids
 * under LIST_ANNOUNCEMENT plus the language. The "com.garrano.credentialicon" file holds one
 * ANNOUNCEMENT_ICON string. isHasNewAnnoucementLNK compares the valid announcements held by
 * WebCMSDataManager against the saved seen list.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrano.OTTApplication;
import com.garrano.api.data.CMSAnnoucement;
import com.garrano.api.data.CMSAnnoucementLNK;
import com.garrano.api.data.LNK;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;

import java.util.Arrays;
import java.util.List;

public class AnnouncementHelper {
    private static final String LIST_ANNOUNCEMENT = "LIST_ANNOUNCEMENT";
    private static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String ANNOUNCEMENT_ICON = "ANNOUNCEMENT_ICON";

    /**
     * Appends aid to the current language's dismissed list. Starting from an empty list, "a1"
     * gives "a1" and then "a2" gives "a1,a2". There is no duplicate check, so an id dismissed
     * twice is stored twice.
     */
    public static void saveDismissAnnoucement(String aid) {

        String strDismiss = getDismissAnnoucements();
        // The icon string is read here and written back unchanged further down.
        String strDismissIcon = getDismissAnnoucementsIcon();
        if (TextUtils.isEmpty(strDismiss))
            strDismiss = aid;
        else
            strDismiss += "," + aid;
        // Dismissed ids and the seen-list share the "com.garrano.credential" file under different
        // keys.
        SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Because the key includes Constant.SELECTED_LANG, each language keeps a separate
        // dismissed list, and switching language reads a different one.
        editor.putString(ANNOUNCEMENT + Constant.SELECTED_LANG, strDismiss);
        // commit writes synchronously and blocks until the data is on disk.
        editor.commit();

        // The icon value lives in a separate file opened with MODE_MULTI_PROCESS, unlike the id
        // lists.
        SharedPreferences sharedPref2 = OTTApplication.sContext.getSharedPreferences("com.garrano.credentialicon", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor2 = sharedPref2.edit();
        editor2.putString(ANNOUNCEMENT_ICON, strDismissIcon);
        editor2.commit();
        GAFlurryHandler.getInstance().analyticsLogEvent(
                "Announcements",
                "Announcements: User clicks on Dismiss button", "");

    }

    /**
     * Returns "" when nothing has been dismissed in the current language.
     */
    private static String getDismissAnnoucements() {
        SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", Context.MODE_PRIVATE);

        String strAnnouces = sharedPref.getString(ANNOUNCEMENT + Constant.SELECTED_LANG, "");
        return strAnnouces;
    }

    private static String getDismissAnnoucementsIcon() {
        SharedPreferences sharedPref2 = OTTApplication.sContext.getSharedPreferences("com.garrano.credentialicon", Context.MODE_MULTI_PROCESS);
        String strAnnoucesIcon = sharedPref2.getString(ANNOUNCEMENT_ICON, "");
        return strAnnoucesIcon;
    }

    /**
     * Replaces the whole ANNOUNCEMENT_ICON value with the argument.
     */
    public static void saveOldAnnoucementIcon(String strAnnouncementsIcon) {
        SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credentialicon", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ANNOUNCEMENT_ICON, strAnnouncementsIcon);
        editor.commit();

    }
    /**
     * Builds the string with a leading comma, so ids p1 and p2 give ",p1,p2". An empty list makes
     * the string empty, and nothing is written, so the previous seen list stays.
     */
    public static void saveOldAnnoucementLNK(List<CMSAnnoucementLNK> announcements) {
        String strAnnouncements = "";
        for (CMSAnnoucementLNK announcement : announcements) {
            strAnnouncements += "," + announcement.pId;
        }
        if (!TextUtils.isEmpty(strAnnouncements)) {
            SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(LIST_ANNOUNCEMENT + Constant.SELECTED_LANG, strAnnouncements);

            editor.commit();
        }
    }

    /**
     * Works like saveOldAnnoucementLNK but takes the aid of each CMSAnnoucement. It writes to the
     * same key, so whichever of the two runs last decides the seen list.
     */
    public static void saveOldAnnoucement(List<CMSAnnoucement> announcements) {
        String strAnnouncements = "";
        for (CMSAnnoucement announcement : announcements) {
            strAnnouncements += "," + announcement.aid;
        }
        if (!TextUtils.isEmpty(strAnnouncements)) {
            SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(LIST_ANNOUNCEMENT + Constant.SELECTED_LANG, strAnnouncements);

            editor.commit();
        }
    }

    /**
     * Returns "" when no seen list has been saved for the current language.
     */
    public static String getOldAnnoucements() {
        SharedPreferences sharedPref = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", Context.MODE_PRIVATE);
        String strAnnouces = sharedPref.getString(LIST_ANNOUNCEMENT + Constant.SELECTED_LANG, "");
        return strAnnouces;
    }

    public static boolean isHasNewAnnoucementLNK() {
        boolean result = false;
        // The leading comma makes the first element an empty string. With nothing saved,
        // "".split(",") yields only that empty string, so every valid announcement counts as new.
        List<String> oldAnnoucements = Arrays.asList(getOldAnnoucements().split(","));
        List<CMSAnnoucementLNK> announcements = Arrays.asList(Util.filterValidAnnoucementLNK(WebCMSDataManager.getInstance().mAnnouncementsLNK));
        // Stops at the first valid id that is absent from the seen list. Matching is by exact
        // string equality.
        for (LNK announItem : announcements) {
            if (!oldAnnoucements.contains(announItem.pId)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
