/*
 * Measures total data traffic in kilobytes and broadcasts how much was used since the previous
 * sample. initOTTNNetworkDetail records a baseline. startTimerNetworkUsage starts a timer that,
 * after a 500 ms delay and then every 30 seconds, posts a sample to the activity's UI thread, and
 * stopTimerNetworkUsage cancels it. The baseline, timer and pause flag are static, so all callers
 * share one measurement.
 */
package com.garrano.modules.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrano.OTTApplication;
import com.garrano.utils.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class OTTNSendNetworkDetail {

    private static OTTNSendNetworkDetail sInstance = null;
    private static Timer mTimerNetworkUsage = null; // Store the network usage
    // each 30 secondly
    private static boolean mPauseTimerNetworkUsage = false;

    private static long mNetworkUsage = 0; // store the last value of network
    // used

    private OTTNSendNetworkDetail() {

    }

    public static OTTNSendNetworkDetail getInstance() {
        if (sInstance == null) {
            sInstance = new OTTNSendNetworkDetail();
        }

        return sInstance;
    }

    public void initOTTNNetworkDetail(Activity context) {
        // Baseline in kilobytes by integer division, so 5,000 bytes gives 4 and the remainder is
        // dropped.
        mNetworkUsage = NetworkUtil.getTotalTrafficData(OTTApplication.sContext) / 1024;

    }

    public void startTimerNetworkUsage(Activity context) {

        // The null check keeps a second start call from creating another timer while one is
        // running.
        if (mTimerNetworkUsage == null) {
            mTimerNetworkUsage = new Timer();
            TimerTask currentNetworkUsage = new TimerTaskNetworkUsage(context);
            mTimerNetworkUsage.schedule(currentNetworkUsage,
                    500L,
                    30000L);
        }
    }

    public void stopTimerNetworkUsage() {
        if (mTimerNetworkUsage != null) {
            mTimerNetworkUsage.cancel();
            mTimerNetworkUsage.purge();
            // Cleared so a later start call creates a new Timer, since a cancelled Timer cannot be
            // rescheduled.
            mTimerNetworkUsage = null;
        }
    }

    private static void sendBroadcastEvent(String broadcastName, String offset) {
        Intent intent = new Intent(broadcastName);
        intent.putExtra("broadcast_string", offset);
        OTTApplication.getInstance().getApplicationContext()
                .sendBroadcast(intent);
    }

    private static class TimerTaskNetworkUsage extends TimerTask {

        Activity activity;

        public TimerTaskNetworkUsage(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (mPauseTimerNetworkUsage == false) {
                // The timer thread only schedules work; the sample and the baseline update run on
                // the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendNetworkUsage(activity);
                    }
                });

            }

        }
    }

    private static void sendNetworkUsage(Context context) {
        int isConnected = NetworkUtil.checkNetworkConnection(context);
        // Samples only while checkNetworkConnection returns nonzero; otherwise the baseline stays
        // as it was.
        if (isConnected != 0) {
            long tempUsage = NetworkUtil
                    .getTotalTrafficData(OTTApplication.sContext) / 1024;
            // A reading below the baseline, as after a counter reset, broadcasts nothing but still
            // becomes the new baseline. For example, a baseline of 800 and a reading of 1,000
            // broadcasts "200" and moves the baseline to 1,000.
            if (mNetworkUsage <= tempUsage) {
                sendBroadcastEvent("uux.network.detail",
                        String.valueOf(tempUsage - mNetworkUsage));
            }
            mNetworkUsage = tempUsage;
        }
    }

}
