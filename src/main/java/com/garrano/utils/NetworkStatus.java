/*
 * Runs a single background thread that, every 10 seconds, rates the active connection and, while
 * the app is in the foreground, asks the main activity's UI thread to show the low-speed popup
 * when the link is slow. The shared singleton holds that thread together with a pause flag and a
 * monitor. pause() makes the loop block on the monitor before its next check, and resume() wakes
 * it. stopCheckNetworkBandwidth() interrupts and drops the thread so a later
 * checkNetworkBandwidth() can start a fresh one. Connection quality comes from the static helpers:
 * Wi-Fi is judged by reported link speed, mobile by radio subtype.
 */
package com.garrano.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.utils.SharedPreferencesUtil;

public class NetworkStatus {
    /**
     * Created eagerly at class load, so sharedInstance never returns null and needs no locking.
     */
    private volatile static NetworkStatus sInstance = new NetworkStatus();
    private static final String LOG_TAG = "NetworkStatus";
    private Thread mThreadCheckNetwork;
    private Object monitor = new Object();
    /**
     * Pause flag written on the caller's thread and read by the worker; volatile so a change is
     * seen on the next loop pass without holding the monitor.
     */
    private volatile boolean mInterrupted;

    public static NetworkStatus sharedInstance() {
        return sInstance;
    }

    public void checkNetworkBandwidth() {
        // When the user has opted out of the low-network popup, no thread is started at all.
        boolean neverShow = SharedPreferencesUtil.getStore(OTTApplication.sContext, Constant.NETWORK.NOT_SHOW_LOW_NETWORK_POPUP_KEY, false);
        if (!neverShow) {
            Log.d(LOG_TAG, "Start check network bandwidth");
            // Only one worker per instance: a second call while a thread exists does nothing, and
            // it does not clear a pause either; stopCheckNetworkBandwidth must null the field
            // before a new thread can start.
            if (mThreadCheckNetwork == null) {
                mInterrupted = false;
                mThreadCheckNetwork = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            // Wait for resume if it's interrupted
                            if (mInterrupted) {
                                synchronized (monitor) {
                                    try {
                                        while (mInterrupted) {
                                            monitor.wait();
                                        }
                                    } catch (InterruptedException e) {
                                        // An interrupt while paused ends the thread; this is the
                                        // path stopCheckNetworkBandwidth takes, since it pauses
                                        // before interrupting.
                                        return;
                                    }
                                }
                            }
                            boolean isFastNetwork = NetworkStatus.isConnectedFast();
                            // While the app is in the background the check still runs, but its
                            // result is discarded and no popup is shown.
                            if (!isFastNetwork && !OTTApplication.isBackground) {
                                // The popup touches views, so it is posted to the main activity's
                                // UI thread rather than shown from this worker.
                                MainActivity.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NetworkUtil.showPopupForNetworkSpeed(MainActivity.getInstance());
                                    }
                                });
                            }
                            try {
                                // 10-second gap between checks; an interrupt here, or one already
                                // pending, also ends the thread.
                                Thread.sleep(10000);   //milliseconds
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                });
                mThreadCheckNetwork.start();
            }
        }
    }

    public void stopCheckNetworkBandwidth() {
        Log.d(LOG_TAG, "Stop check network bandwidth");
        // Marks the thread paused before interrupting, so whichever of wait or sleep it is in, or
        // reaches next, throws and the thread returns.
        pause();
        if (mThreadCheckNetwork != null) {
            mThreadCheckNetwork.interrupt();
        }
        // Cleared so the next checkNetworkBandwidth creates a new thread; the old one exits on its
        // own once it sees the interrupt.
        mThreadCheckNetwork = null;
    }

    /**
     * No effect before a thread exists; the worker only blocks at the top of its next pass, so a
     * check already under way still completes.
     */
    public void pause() {
        if (mThreadCheckNetwork != null) {
            mInterrupted = true;
        }
    }

    public void resume() {
        if (mThreadCheckNetwork != null) {
            // The flag is cleared before notify so the waiter, rechecking under the lock, sees
            // false and leaves its wait loop; notify wakes the one worker waiting on this monitor.
            if (mInterrupted) {
                mInterrupted = false;
                synchronized (monitor) {
                    monitor.notify();
                }
            }
        }
    }

    /**
     * Returns true by default, so having no active connection counts as fast and never triggers
     * the popup. A connected network is fast only for Wi-Fi with a good link or for a mobile
     * subtype not marked slow below; any other network type counts as slow.
     */
    private static boolean isConnectedFast() {
        boolean isFastNetwork = true;
        Context context = OTTApplication.sContext;
        if (isConnected(context)) {
            NetworkInfo info = getNetworkInfo(context);
            int networkType = info.getType();
            int subType = info.getSubtype();

            if (networkType == ConnectivityManager.TYPE_WIFI) {
                isFastNetwork = isWifiGood(context);
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                Log.d(LOG_TAG, "Mobile connect type: " + subType);
                // Subtypes with no case, including unknown ones, fall to default and count as
                // slow; the listed 3G and LTE cases leave the true default in place.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                        isFastNetwork = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        break;
                    default:
                        isFastNetwork = false;
                }
            } else {
                isFastNetwork = false;
            }
        } // end if connected
        return isFastNetwork;
    }

    /**
     * Null active network info means no default network; a connecting network counts as connected.
     */
    private static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnectedOrConnecting());

    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static boolean isWifiGood(Context context) {
        final int BYTE_2_KILOBYTE = 8;
        final int WIFI_ACCPEPT_LOW_BW = 250; //KB/S
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        float link = 0;
        if (wifiInfo != null) {
            link = wifiInfo.getLinkSpeed();
        }
        // getLinkSpeed reports Mbps; multiplying by 1000 and dividing by 8 gives KB/s. For example
        // 54 Mbps becomes 6750 KB/s, while 1 Mbps becomes 125 KB/s and falls under the 250 KB/s
        // floor. A null WifiInfo leaves 0, which counts as slow.
        link = link * 1000 / BYTE_2_KILOBYTE;
        Log.d(LOG_TAG, "Wifi bandwidth: " + link + "KB/s");
        if (link < WIFI_ACCPEPT_LOW_BW) { // only allow wifi with bandwidth >= 2 Mbps
            return false;
        }
        return true;
    }
}
