/*
 * Sends Google Analytics screen views and events through a lazily created shared handler. Every
 * log call builds a new tracker from the application context, so no tracker state is kept between
 * calls.
 */
package com.garrano.modules.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrano.OTTApplication;
import com.garrano.utils.Constant;

public class GoogleAnalyticsHandler {

    private static GoogleAnalyticsHandler sInstance = null;

    private GoogleAnalyticsHandler() {

    }

    /**
     * Sets a 120-second local dispatch period on the shared GoogleAnalytics instance, then creates
     * a tracker for the configured property ID.
     */
    private static Tracker getGoogleAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(OTTApplication.sContext);
        analytics.setLocalDispatchPeriod(120);

        return analytics.newTracker(Constant.ANALYTIC_IDs.GOOGLE_ANALYTIC_ID);
    }

    /**
     * Lazy singleton with no synchronization: the first caller creates the instance.
     */
    public static GoogleAnalyticsHandler getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsHandler();
        }
        return sInstance;
    }

    public void logScreen(String sScreen) {
        Tracker thisTracker = getGoogleAnalyticsTracker();
        thisTracker.setScreenName(sScreen);
        thisTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEvent(String sCategory, String sAction, String sLabel) {
        Tracker thisTracker = getGoogleAnalyticsTracker();
        // Every event carries a fixed value of 1, whatever the category, action or label.
        thisTracker.send(new HitBuilders.EventBuilder()
                .setCategory(sCategory)
                .setAction(sAction)
                .setLabel(sLabel)
                .setValue(1l)
                .build());
    }
}
