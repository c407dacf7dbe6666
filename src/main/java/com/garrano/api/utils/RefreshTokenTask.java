/*
 * Each run reads the refresh token from shared preferences, asks UserDataManager to exchange it,
 * and then reschedules itself on the main looper's Handler. The answers arrive through an
 * OnTokenReadyListener. mCancelled is checked before the request and again in each callback. A
 * refresh already in flight when cancel is called therefore reports nothing.
 */
package com.garrano.api.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garrano.api.data.Token;
import com.garrano.api.datamanager.AbstractDataManager;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;

/**
 * Refreshes the stored token now and then every frequency seconds until cancelled. A new token
 * goes to the delegate as a login; a refused refresh token is reported as an expired session.
 */
public class RefreshTokenTask implements Runnable {

    private final Context mContext;
    private final String mRefreshTokenKey;
    private final long mFrequency;
    private final UserDataManagerDelegate mDelegate;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelled;

    public RefreshTokenTask(Context context, String refreshTokenKey, long frequency, UserDataManagerDelegate delegate) {
        mContext = context;
        mRefreshTokenKey = refreshTokenKey;
        mFrequency = frequency;
        mDelegate = delegate;
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        String refreshToken = SharedPreferencesUtil.getStringStore(mContext, mRefreshTokenKey, "");
        // An empty or missing token skips the request but still reschedules, so a token stored
        // later is picked up on the next run.
        if (!TextUtils.isEmpty(refreshToken)) {
            new UserDataManager().updateRefreshToken(new AbstractDataManager.OnTokenReadyListener() {
                @Override
                public void onReady(Token token) {
                    if (!mCancelled && token != null) {
                        mDelegate.finishLogin(true, token, false);
                    }
                }

                @Override
                public void onTokenExpired() {
                    if (!mCancelled) {
                        mContext.sendBroadcast(new Intent("com.talrimex.mytv.refreshTokenExpired"));
                    }
                }
            }, refreshToken);
        }
        // A frequency of 0 or less runs only once; a frequency of 60 posts the next run after
        // 60000 ms.
        if (mFrequency > 0) {
            mHandler.postDelayed(this, mFrequency * 1000);
        }
    }

    public void cancel() {
        mCancelled = true;
        // removeCallbacks drops a run that is already queued, while the flag silences callbacks
        // still pending.
        mHandler.removeCallbacks(this);
    }
}
