package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager. Logging in starts, for a result, an activity for
 * the action "com.facebook.login.LOGIN" (extra "permissions"); nothing here serves it, so no login
 * succeeds unless a test hands the activity its result: RESULT_OK with the extra "access_token"
 * (and "user_id") succeeds and sets the current AccessToken, an "error" extra fails, anything else
 * cancels. With no activity for the action at all, the login fails at once.
 */
public class LoginManager {

    private static final int REQUEST_CODE = 0xface;
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private Set<String> mRequestedPermissions = new HashSet<String>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = new HashSet<String>(permissions);
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("no login service on this device"));
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra("error") : null;
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"), mRequestedPermissions);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, mRequestedPermissions));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onError(new FacebookException("login returned no access token"));
        } else {
            callback.onCancel();
        }
    }
}
