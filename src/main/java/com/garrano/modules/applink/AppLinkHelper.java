package com.garrano.modules.applink;

import android.net.Uri;

import com.garrano.OTTApplication;
import com.garrano.api.utils.SharedPreferencesUtil;

public class AppLinkHelper {

    /**
     * Preference holding a link that waits for the home page; ScreenNavigation opens it after
     * login.
     */
    private static final String APP_LINK = "APP_LINK";

    /**
     * The shared link to one content: baseUrl with the content's pid and title as query
     * parameters, e.g. http://mytv.example?pid=MOV_1&title=Heat. AppLinkFactory reads them back.
     */
    public static String createAppLink(String baseUrl, String pid, String title) {
        return Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("title", title)
                .build().toString();
    }

    /**
     * Keeps a link to open once the home page is shown; an empty one clears it.
     */
    public static void saveDataForDeepLink(String appLink) {
        SharedPreferencesUtil.setStringStore(OTTApplication.sContext, APP_LINK, appLink);
    }
}
