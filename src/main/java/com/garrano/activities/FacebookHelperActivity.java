/*
 * Short-lived screen that performs one Facebook action chosen by the facebook_action_type extra: a
 * feed share of a movie link, or a recommendation of that link sent through the messenger app.
 * Sharing needs an access token, so when none exists it first requests publish permission and runs
 * the action from the login callback. Login and dialog results all return through onActivityResult
 * into one CallbackManager. The screen closes itself on any resume after the first, once the user
 * comes back.
 */
package com.garrano.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.garrano.OTTApplication;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.modules.analytics.GAFlurryHandler;

import java.util.Arrays;

public class FacebookHelperActivity extends FragmentActivity {
    /**
     * Shared by the login manager and both dialogs; each registers against this one instance so
     * onActivityResult can route their results.
     */
    private CallbackManager callbackManager;
    private static final String PERMISSION = "publish_actions";
    /**
     * Lets the first onResume after creation pass; any later resume, such as returning from login,
     * a dialog or the store, finishes the activity.
     */
    private boolean isFirstRun = true;
    public static final String PACKAGE_NAME_MESSENGER = "com.facebook.orca";
    private ShareDialog shareDialog;
    private MessageDialog messageDialog;
    private Activity mActivity;
    /**
     * Feed share results are accepted without any follow-up.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * Only success and cancel of a messenger recommendation are logged, tagged with the current
     * user name; errors are not.
     */
    private FacebookCallback<Sharer.Result> recommendShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            GAFlurryHandler.getInstance().analyticsLogEventForGA("Recommendation", "User sends recommendation",
            OTTApplication.sUserName);
        }

        @Override
        public void onCancel() {
            GAFlurryHandler.getInstance().analyticsLogEventForGA("Recommendation", "User cancels recommendation submission",
                    OTTApplication.sUserName);

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstRun) {
            isFirstRun = false;
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager and the dialogs that depend on it are
        // created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        mActivity = this;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Login is started only for the share action, so success resumes that pending
                // action.
                performAction();
            }

            @Override
            public void onCancel() {
                // A cancelled login also clears the SDK session and the stored logged-in flag.
                LoginManager.getInstance().logOut();
                SharedPreferencesUtil.setBooleanStore(OTTApplication.getInstance(), "IS_USER_LOGGED_IN", false);

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(callbackManager, recommendShareCallback);

        // Runs last so every callback is registered before any login or dialog can report back.
        checkLogin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed for the login and dialog callbacks to fire at all.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on the facebook_action_type extra, which callers must supply; any other value
     * does nothing.
     */
    public void performAction() {
        String type = getIntent().getStringExtra("facebook_action_type");
        if (type.equalsIgnoreCase("facebook_action_share")) {
            share();
        } else if (type.equalsIgnoreCase("facebook_action_recommend")) {
            sentToMessenger();
        }
    }

    /**
     * Only the share action needs a token; without one it asks for publish_actions first and
     * continues from the login callback, while recommendations run at once.
     */
    private void checkLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String type = getIntent().getStringExtra("facebook_action_type");
        if (accessToken == null && type.equalsIgnoreCase("facebook_action_share")) {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        } else {
            performAction();
        }
    }

    /**
     * Builds the link from the movie_title, movie_desc and facebook_app_link extras and posts it
     * in feed mode.
     */
    private void share() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getIntent().getStringExtra("movie_title"))
                .setContentDescription(getIntent().getStringExtra("movie_desc"))
                .setContentUrl(Uri.parse(getIntent().getStringExtra("facebook_app_link")))
                .build();
        shareDialog.show(content, ShareDialog.Mode.FEED);
    }

    /**
     * Without the messenger app installed the user is sent to its store page instead of a dialog;
     * dialog results go to recommendShareCallback.
     */
    private void sentToMessenger() {

        if (!hasMessengerInstalled(this)) {
            openMessengerInPlayStore(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);
        } else {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(getIntent().getStringExtra("movie_title"))
                    .setContentDescription(getIntent().getStringExtra("movie_desc"))
                    .setContentUrl(Uri.parse(getIntent().getStringExtra("facebook_app_link")))
                    .build();
            messageDialog.show(content);
        }
    }

    /**
     * A NameNotFoundException from the package manager means the messenger package is absent.
     */
    public boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME_MESSENGER, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the market scheme first and falls back to the web store page when no activity handles
     * it.
     */
    public void openMessengerInPlayStore(Context context) {
        try {
            startViewUri(context, "market://details?id=" + PACKAGE_NAME_MESSENGER);
        } catch (ActivityNotFoundException anfe) {
            startViewUri(context, "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME_MESSENGER);
        }
    }

    private void startViewUri(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private void inviteFriends() {
        String facebookAppLink = WebCMSDataManager.getInstance().getConfig().facebookAppLinkUrl;
        if (facebookAppLink.equalsIgnoreCase("")) return;
        if (!AppInviteDialog.canShow()) return;
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(facebookAppLink)
                .build();
        AppInviteDialog appInviteDialog = new AppInviteDialog(mActivity);
        appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                }
        );
        appInviteDialog.show(content);
    }
}
