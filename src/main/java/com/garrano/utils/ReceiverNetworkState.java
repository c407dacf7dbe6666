/*
 * Receives both connectivity changes and SMS events. A connectivity change, whether from the
 * system or sent as CONNECTIVITY_ACTION_MANUAL, brings up the no-connection popup when offline.
 * Otherwise it closes any popup, cancels pending CMS requests on Wi-Fi and lets the splash screen
 * reload; on mobile it pauses the player behind a Wi-Fi-only or carrier warning. SMS send results
 * and received messages are passed to the registration flow.
 */
package com.garrano.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.registration.RegistrationBUS;

public class ReceiverNetworkState extends BroadcastReceiver {
    static final String LOG_TAG = ReceiverNetworkState.class.getSimpleName();
    /**
     * Custom action that code can broadcast to run the same check as a system connectivity change.
     */
    public static String CONNECTIVITY_ACTION_MANUAL = "CONNECTIVITY_ACTION_MANUAL";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Context currentActivity = OTTApplication.getInstance().getCurrentActivity();
        Log.d(LOG_TAG, "[onReceive] " + action + " - " + "isBackground: " + OTTApplication.isBackground);
        // Returns before the action is examined, so SMS results and incoming messages are also
        // dropped while the app is in the background or has no current activity.
        if (OTTApplication.isBackground || currentActivity == null) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(CONNECTIVITY_ACTION_MANUAL)) {
            int networktype = NetworkUtil.checkNetworkConnection(context);
            Log.d(LOG_TAG, "[onReceive] networktype:" + networktype);
            if (networktype == NetworkUtil.CONNECTION_TYPE.NO_CONNECTION) {
                // no network
                if (CustomPopup.mInstance != null) {
                    // Does nothing when the no-connection popup (5001) is already up, so repeated
                    // offline broadcasts don't reopen it; any other popup is closed and replaced.
                    int currentErrorNum = CustomPopup.whichPopupIsShowing();
                    if (5001 != currentErrorNum) {
                        CustomPopup.getInstance(context, 0).closePopup();
                        NetworkUtil.showPopupForNoNetworkConnection(currentActivity);
                    }
                } else {
                    NetworkUtil.showPopupForNoNetworkConnection(currentActivity);
                }

                GAFlurryHandler.getInstance().analyticsLogEvent("Network", "The app could not reach out network", " ");

            } else {
                // Any popup still open, including the no-connection one, is closed once a network
                // is back.
                CustomPopup.getInstance(context, 0).closePopup();
                if (NetworkUtil.CONNECTION_TYPE.WIFI == networktype) {
                    // wifi network, should cancel all the internal network operation
                    WebCMSDataManager.getInstance().cancelAll(null);
                }

                if (currentActivity instanceof SplashActivity) {
                    SplashActivity splashActivity = (SplashActivity) currentActivity;
                    splashActivity.checkToReload();
                }

                // checkNetworkConnection never yields MOBILE_CDMA, so in practice this runs for
                // MOBILE_NETWORK.
                if (NetworkUtil.CONNECTION_TYPE.MOBILE_NETWORK == networktype || NetworkUtil.CONNECTION_TYPE.MOBILE_CDMA == networktype) {
                    checkConnectivity();
                }
            }
        }else if(action.equals("SMS_SENT")){
            // Result code set for the SMS send pending intent; any code not listed here sends no
            // status.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    RegistrationBUS.getInstance().sendSMSStatus(true);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    RegistrationBUS.getInstance().sendSMSStatus(false);
                    break;
            }
        } else if(action.equals("SMS_DELIVERED")){
            // delivery reports are ignored
        }else if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
            Bundle bundle = intent.getExtras();
            //  intent sms received
            if (bundle != null){
                //  Get messages
                Object[] PduObject = (Object[]) bundle.get("pdus");
                // A multipart SMS arrives as several PDUs, and each one is passed separately to
                // registration with its sender.
                for(int i = 0; i< PduObject.length;i++){
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) PduObject[i]);
                    String messageBody = message.getMessageBody();
                    String orginatingNumber = message.getOriginatingAddress();
                    //  Pass the message to the registration flow
                    RegistrationBUS.getInstance().registerSMSReceived(orginatingNumber, messageBody);
                }
            }
        }

    }

    /**
     * Acts only while a player fragment exists; without one nothing is paused or shown. Follows
     * the same preference rules as NetworkUtil.checkPlayVideo: Wi-Fi only pauses and shows the
     * Wi-Fi-only popup, otherwise the carrier warning appears only when CARRIER_NETWROK is stored
     * true.
     */
    private void checkConnectivity(){
        SharedPreferences shared_creditial = OTTApplication.sContext.getSharedPreferences("com.garrano.credential", 0);
        boolean wifi_only = shared_creditial.getBoolean("WIFI_ONLY", false);
        if (ScreenNavigation.getInstance().mExoPlayerFragment != null) {
            if (wifi_only) {
                ScreenNavigation.getInstance().mExoPlayerFragment.pause();
                CustomPopup.showWifiOnlyPopup(null, null);
            } else {
                boolean enable_warning = shared_creditial.getBoolean("CARRIER_NETWROK", false);
                boolean do_not_show_warning = shared_creditial.getBoolean("CARRIER_NETWROK", true);
                if (enable_warning && do_not_show_warning) {
                    ScreenNavigation.getInstance().mExoPlayerFragment.pause();
                    CustomPopup.showCarrierWarningPopup(null, null);
                }
            }
        }

    }
}
