/*
 * Handles a Parse push broadcast. It reads the channel and the JSON data from the intent extras
 * and takes the text under MESSAGE_KEY. When the app is in the foreground it shows that text in a
 * dismissible popup over the current activity.
 */
package com.garrano.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.garrano.OTTApplication;
import com.garrano.customcontrols.CustomPopup;
import com.talrimex.mytv.R;

import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {

    private static final String MESSAGE_KEY = "textTobesent";
    /** Tag for logging */
    private static final String TAG = "PushNotificationReceiver";


    private static final String ACTION = "com.sezmi.totalmovie.UPDATE_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String channel = intent.getExtras().getString("com.parse.Channel");
            // Missing extras, malformed JSON or a non-string message all throw and land in the
            // catch below, which only logs, so a bad push is dropped.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            Log.d(TAG, "got action " + action + " on channel " + channel + " with:");

            final String message = (String) json.get(MESSAGE_KEY);

            // A push that arrives while the app is in the background is not kept; its message is
            // simply not shown.
            if (!OTTApplication.isBackground) {
                final CustomPopup customPopup =  CustomPopup.getInstance(OTTApplication.getInstance().getCurrentActivity(), 2020);
                // Cancelable, so the user can also close it without pressing the single dismiss
                // button.
                customPopup.setCancelableFlag(true);
                String[] txtButtons = new String[]{MessageUtil.getMessage("dismiss")};
                View.OnClickListener[] btnListeners = new View.OnClickListener[]{new View.OnClickListener() {
                    public void onClick(View v) {
                        customPopup.closePopup();
                    }
                }
            };
                customPopup.showPopup(context.getResources().getString(R.string.push_notification_title), message, 1, txtButtons, btnListeners, null);
            }



        } catch (Exception e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }
}
