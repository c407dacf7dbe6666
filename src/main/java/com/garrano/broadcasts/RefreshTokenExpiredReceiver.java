/*
 * Reacts to two broadcast actions. On a refresh, it makes the parceled Token the app-wide token
 * and persists the refresh token and expiration. On an expiry, it shows a popup after a delay and
 * registers itself as the OK button listener. That click clears the in-memory session and saved
 * credentials, then relaunches the current activity with its own intent.
 */
package com.garrano.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Token;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.login.LoginFragmentHelper;

/**
 * Stores a refreshed token; when the refresh token has expired, shows a popup and restarts the current activity
 */

public class RefreshTokenExpiredReceiver extends BroadcastReceiver implements OnClickListener {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Matching uses the exact action string, and any other action is ignored. The intent must
        // carry an action, because getAction() is dereferenced directly.
        if (intent.getAction().equals("com.talrimex.mytv.refreshTokenRefreshed")) {
            Token token = intent.getParcelableExtra("token");
            if (token != null) {
                OTTApplication.sToken = token;
                SharedPreferencesUtil.setStringStore(OTTApplication.getInstance(), "anonymous_refresh_token", token.refreshToken);
                // tokenExpiration must parse as a long. Otherwise NumberFormatException is thrown
                // after sToken and the refresh token have already been saved.
                SharedPreferencesUtil.setLongStore(OTTApplication.getInstance(), "anonymous_refresh_token_expiration", Long.parseLong(token.tokenExpiration));
            }
            Log.d("RefreshTokenExpr", "token refreshed: " + token);

        } else if (intent.getAction().equals("com.talrimex.mytv.refreshTokenExpired")) {
            // new Handler() binds to the looper of the calling thread, which is the main thread in
            // onReceive, so the popup is built on the UI thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // The popup attaches to whichever activity is current when the 500 ms delay
                    // ends, not the one current when the broadcast arrived.
                    final CustomPopup mExpiredPopup = CustomPopup.getInstance(OTTApplication.getInstance().getCurrentActivity(), 0);
                    boolean showed = mExpiredPopup.showPopup("Error", "Your session has expired",
                            1, new String[]{"OK"}, new OnClickListener[]{RefreshTokenExpiredReceiver.this}, null);
                    Log.d("RefreshTokenExpr", "token expired: popup showed:" + showed);
                }
            };
            handler.postDelayed(runnable, 500);

        }
    }

    @Override
    public void onClick(View v) {
        Activity ac = OTTApplication.getInstance().getCurrentActivity();
        CustomPopup mExpiredPopup = CustomPopup.getInstance(ac, 0);
        mExpiredPopup.closePopup();
        Log.d("RefreshTokenExpr", "token expired");
        // The static session fields are cleared before the restart, so the relaunched activity
        // starts logged out.
        OTTApplication.sUser = null;
        OTTApplication.sToken = null;
        OTTApplication.sPassword = "";
        OTTApplication.sUserName = "";
        // Class names are compared as strings, so only an exact MainActivity has its cast context
        // cleared, not a subclass.
        if (ac.getClass().toString().equals(MainActivity.class.toString())) {
            ((MainActivity) ac).clearCastContext();
        }
        LoginFragmentHelper.clearCredentialInformation(ac);
        // The intent is read before finish(), so starting it again recreates the same screen with
        // the same extras.
        Intent intent = ac.getIntent();
        ac.finish();
        ac.startActivity(intent);

    }

}
