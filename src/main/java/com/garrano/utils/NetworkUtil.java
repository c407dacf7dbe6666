/*
 * Static helpers around connectivity. They classify the current connection from the system's
 * network list, map that result to an int or a display string, gate video playback on the
 * Wi-Fi-only and carrier-warning preferences, and show the two network warning popups.
 * checkNetworkConnection is what the other classifiers and checkPlayVideo build on. The low-speed
 * popup ties back to NetworkStatus and the speed test, because its dismiss button records the time
 * and stops the background monitor.
 */
package com.garrano.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;

import com.garrano.OTTApplication;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.talrimex.mytv.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Timer;

public class NetworkUtil {

    public static final int NETWORK_USAGE_DELAY = 30000; // 30 seconds

    /**
     * Codes returned by checkNetworkConnection; callers match MOBILE_CDMA, but that method never
     * returns it.
     */
    public class CONNECTION_TYPE {

        public static final int NO_CONNECTION = 0;
        public static final int WIFI = 1;
        public static final int MOBILE_NETWORK = 2;
        public static final int MOBILE_CDMA = 3;
    }

    public static class NETWORK_TYPE {

        public static final String NO_NETWORK = "NO NETWORK";
        public static final String MOBILE_NETWORK = "MOBILE NETWORK";
        public static final String WIFI_NETWORK = "WIFI NETWORK";
    }



    public static double mTotalTransferTimeMs = 0;
    public static double mTotalTransferBytes = 0;
    public static int mNumBandwidthHistoryItems = 0;
    public static Timer mBandwidthCheckTimer = null;
    public static Thread mCheckNetworkThread = null;
    public static Thread mNetworkSpeedThread = null;

    /**
     * Bytes received plus bytes sent by this app's uid, as counted by TrafficStats since the
     * device booted.
     */
    public static long getTotalTrafficData(Context aContext) {
        ApplicationInfo aInfo = aContext.getApplicationInfo();
        long received = TrafficStats.getUidRxBytes(aInfo.uid);
        long send = TrafficStats.getUidTxBytes(aInfo.uid);
        return received + send;
    }

    /**
     * Maps the connection code to 1 for Wi-Fi, 2 for mobile and 0 for anything else; MOBILE_CDMA
     * falls to default and gives 0.
     */
    public static int getNetworkTypeInt(Context context) {
        int network_type = -1;

        int connection_type = checkNetworkConnection(context);
        switch (connection_type) {
            case NetworkUtil.CONNECTION_TYPE.WIFI:
                network_type = 1;
                break;
            case NetworkUtil.CONNECTION_TYPE.MOBILE_NETWORK:
                network_type = 2;
                break;
            case NetworkUtil.CONNECTION_TYPE.NO_CONNECTION:
            default:
                network_type = 0;
                break;
        }
        return network_type;
    }

    /**
     * Defaults to the no-network label, so any code other than Wi-Fi or mobile reads as no
     * network.
     */
    public static String getNetworkType(Context context) {
        String str = NETWORK_TYPE.NO_NETWORK;
        int connection_type = checkNetworkConnection(context);

        if (connection_type == CONNECTION_TYPE.WIFI) {
            str = NETWORK_TYPE.WIFI_NETWORK;
        } else if (connection_type == CONNECTION_TYPE.MOBILE_NETWORK) {
            str = NETWORK_TYPE.MOBILE_NETWORK;
        }
        return str;
    }

    /**
     * Walks every network the system reports rather than just the active one, and Wi-Fi wins. The
     * first connected Wi-Fi or WiMAX entry returns at once, while a connected mobile entry only
     * sets the result and the loop goes on. Example: [mobile connected, wifi connected] gives
     * WIFI; [mobile connected, wifi disconnected] gives MOBILE_NETWORK.
     */
    public static int checkNetworkConnection(Context context) {
        int iResult = CONNECTION_TYPE.NO_CONNECTION;

        final ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            final NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    switch (ni.getType()) {
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_MOBILE:
                            if (ni.isConnected()) {
                                iResult = CONNECTION_TYPE.MOBILE_NETWORK;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_WIMAX:
                            final WifiManager m = (WifiManager) context
                                    .getSystemService(Context.WIFI_SERVICE);
                            // The entry must be connected and the supplicant must also be
                            // connected, connecting or obtaining an address, so a link that is
                            // still authenticating is not taken.
                            SupplicantState s = m.getConnectionInfo().getSupplicantState();
                            DetailedState state = WifiInfo.getDetailedStateOf(s);
                            if (ni.isConnected() && (state == DetailedState.CONNECTED
                                    || state == DetailedState.CONNECTING
                                    || state == DetailedState.OBTAINING_IPADDR)) {
                                iResult = CONNECTION_TYPE.WIFI;
                                return iResult;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return iResult;
    }

    /**
     * Code 5026 identifies this popup to CustomPopup and is also the code sent to analytics.
     * Listeners pair with txtButtons by index: retry, then dismiss.
     */
    public static void showPopupForNetworkSpeed(final Context ctx) {
        final CustomPopup alert = CustomPopup.getInstance(ctx, 5026);
        View.OnClickListener[] btnListeners = new View.OnClickListener[]{new View.OnClickListener() {
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                // TestNetworkSpeedAsynTask reads this timestamp to skip speed tests for five
                // minutes after a dismiss; stopping the background monitor keeps it from raising
                // the popup again.
                SharedPreferencesUtil.setLongStore(OTTApplication.sContext, "TIME_TEST_NETWORK", new Date().getTime());
                NetworkStatus.sharedInstance().stopCheckNetworkBandwidth();
                alert.closePopup();
            }
        }};

        String errString = ctx.getResources().getString(R.string.network_speed_warning_message);
        String errTitle = ctx.getResources().getString(R.string.network_speed_warning_title);
        String[] txtButtons = new String[]{MessageUtil.getMessage("retry"), MessageUtil.getMessage("dismiss")};
        String cbMsg = MessageUtil.getMessage("invite_friend_checkbox");
        alert.showPopup(errTitle, errString, 2, txtButtons, btnListeners, cbMsg);

        GAFlurryHandler.getInstance().doTrackingForNetworkError(5026);
    }


    /**
     * ReceiverNetworkState compares code 5001 against whichPopupIsShowing so it does not stack a
     * second no-connection popup.
     */
    public static void showPopupForNoNetworkConnection(final Context ctx) {
        final CustomPopup alert = CustomPopup.getInstance(ctx, 5001);
        View.OnClickListener[] btnListeners = new View.OnClickListener[]{new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system Settings screen from the given context, then closes the popup.
                ctx.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                alert.closePopup();
            }
        }, new View.OnClickListener() {
            public void onClick(View v) {
                alert.closePopup();
            }
        }};
        String errTitle = ctx.getResources().getString(R.string.no_connection_warning_title);
        String errString = ctx.getResources().getString(R.string.no_connection_warning_message);
        String[] txtButtons = new String[]{MessageUtil.getMessage("settings"), MessageUtil.getMessage("dismiss")};
        alert.showPopup(errTitle, errString, 2, txtButtons, btnListeners, "");
    }



    /**
     * Returns 1 when playback may go ahead and 2 when the carrier warning popup has been shown. It
     * returns 0 when playback is blocked: with no connection, or on mobile with Wi-Fi only set,
     * which also shows the Wi-Fi-only popup. The connection is read through mContext and the
     * preferences through context.
     */
    public static int checkPlayVideo(Context mContext, final Context context, Poster poster, CustomPopup.PopupListener popupListener) {
        int connection_type = checkNetworkConnection(mContext);
        switch (connection_type) {
            case CONNECTION_TYPE.WIFI:
                return 1;
            case CONNECTION_TYPE.MOBILE_CDMA:
            case CONNECTION_TYPE.MOBILE_NETWORK:
                SharedPreferences shared_creditial = context.getSharedPreferences("com.garrano.credential", 0);
                boolean wifi_only = shared_creditial.getBoolean("WIFI_ONLY", false);
                if (wifi_only) {
                    CustomPopup.showWifiOnlyPopup(poster, popupListener);

                    return 0;
                } else {
                    // Both reads use the same key, so the warning shows only when CARRIER_NETWROK
                    // is stored as true; when the key is absent the first read yields false and
                    // the method returns 1.
                    boolean enable_warning = shared_creditial.getBoolean("CARRIER_NETWROK", false);
                    boolean do_not_show_warning = shared_creditial.getBoolean("CARRIER_NETWROK", true);
                    if (enable_warning && do_not_show_warning) {
                        CustomPopup.showCarrierWarningPopup(poster, popupListener);
                        return 2;
                    }
                }
                break;
            case CONNECTION_TYPE.NO_CONNECTION:
                return 0;
            default:
                return 0;
        }
        // Reached only from the mobile case, when neither popup was shown.
        return 1;
    }

    /**
     * Appends a newline after each line, so the output always ends with one even if the input did
     * not, and CR-LF endings become LF. The reader uses the platform default charset. The stream
     * is closed in every case, and on a read error the text gathered so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e("Exception", "TotalMedia-", e);
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("Exception", "TotalMedia-", e);
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
