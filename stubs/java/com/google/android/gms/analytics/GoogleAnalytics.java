package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' GoogleAnalytics: nothing is sent over the network. Every hit its
 * trackers send is kept, in order, so a test can read them with getHits(). One instance per
 * application, so a new application starts with no hits.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mAppContext;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    /** seconds between dispatches; hits are kept here, not dispatched */
    private int mLocalDispatchPeriod;

    private GoogleAnalytics(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new GoogleAnalytics(appContext);
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        mLocalDispatchPeriod = dispatchPeriodInSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void addHit(Map<String, String> hit) {
        mHits.add(Collections.unmodifiableMap(hit));
    }

    /** The hits sent so far, oldest first (for tests). */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }
}
