package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: initializing keeps the application context the
 * other stand-in classes need. No Facebook service is reached from here.
 */
public final class FacebookSdk {

    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new FacebookException("The SDK has not been initialized");
        }
        return sApplicationContext;
    }
}
