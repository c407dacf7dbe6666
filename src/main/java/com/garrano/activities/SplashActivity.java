package com.garrano.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.garrano.OTTApplication;
import com.android.volley.VolleyError;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Token;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.datamanager.WebCMSDataManagerDelegate;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.fragments.login.LoginBUS;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.applink.AppLinkHelper;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

/**
 * Launcher. Loads the CMS config, then the messages, images, EPG channels, walkthrough, version
 * list, the MyTV most-viewed catalog, the promos and the packages, restores a returning user's token, and opens MainActivity
 * once every load has reported. A failed load keeps the splash screen until checkToReload.
 */
public class SplashActivity extends Activity implements WebCMSDataManagerDelegate {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private boolean mLoadFailed;
    private boolean mTokenPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Util.finishAllActivity brings the splash back on top only to close the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        Uri appLink = getIntent().getData();
        if (appLink != null) {
            AppLinkHelper.saveDataForDeepLink(appLink.toString());
        }
        loadData();
    }

    @Override
    protected void onResume() {
        // ReceiverNetworkState calls checkToReload on the current activity when the network is back.
        OTTApplication.getInstance().setCurrentActivity(this);
        OTTApplication.isBackground = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        OTTApplication.isBackground = true;
        super.onPause();
    }

    /**
     * Loads again after a failed load; a load in progress or done is left alone.
     */
    public void checkToReload() {
        if (mLoadFailed) {
            loadData();
        }
    }

    private void loadData() {
        mLoadFailed = false;
        WebCMSDataManager.sNumberOfRequests = 0;
        WebCMSDataManager cms = WebCMSDataManager.getInstance();
        // The language may have changed since the application started.
        cms.initParams(OTTApplication.sContext, "http://backend.example/3rd/config_android/", Util.getBrand(),
                Constant.SELECTED_LANG, Util.getDevice(), Constant.SIZE.PARAM_IMAGE_SIZE);
        cms.resetData();
        cms.setDelegate(this);
        cms.loadAllConfigs();
    }

    @Override
    public void finishLoadCMS(boolean ok, APIConstant.REQUEST_TAG tag) {
        Log.d(TAG, "[finishLoadCMS] " + tag + " " + ok);
        if (isFinishing() || mLoadFailed) {
            return;
        }
        WebCMSDataManager.sNumberOfRequests--;
        if (!ok) {
            mLoadFailed = true;
            return;
        }
        if (tag == APIConstant.REQUEST_TAG.CMS_CONFIGS) {
            loadAfterConfig(WebCMSDataManager.getInstance().getConfig());
        }
        openMainWhenLoaded();
    }

    private void loadAfterConfig(CMSConfig config) {
        OTTApplication.setChromecastReceiverId(config.chromecastReceiverId);
        WebCMSDataManager cms = WebCMSDataManager.getInstance();
        cms.loadAllMessages();
        cms.loadAllImages();
        cms.loadEGPChannels();
        cms.loadAllWalkthrough();
        cms.loadVersionVariants(config.urlsCheckVersionUrl);
        cms.loadMyTVCatalogMostView(config.myTVCatalogMostViewId);
        // The MyTV promo slider reads the promos as it is built.
        cms.reloadAllPromos(false, null);
        // The packages: the rights checks and the user's subscription pids are read against them.
        cms.loadAllSubscription(null);

        if (LoginFragmentHelper.loadCredentialInformation(this)) {
            // A returning user: a new access token from the stored refresh token, and the name
            // and password the login form stored (the adult PIN reset checks the password).
            LoginFragmentHelper.loadCredentialInformationByUsernameAndPassword(this);
            mTokenPending = true;
            LoginFragmentHelper.doLoginByRefreshToken(new SplashLoginBUS(), null);
        } else if (config.enableMsisdnLogin) {
            mTokenPending = true;
            LoginFragmentHelper.doLoginWithMSISDN(new SplashLoginBUS());
        }
    }

    /**
     * Stores the token as a login does, then lets the splash go on.
     */
    private class SplashLoginBUS extends LoginBUS {
        @Override
        public void finishLogin(boolean status, Token token) {
            super.finishLogin(status, token);
            tokenDone();
        }

        @Override
        public void finishGetMsisdn(MsisdnResult msisdnResult) {
            super.finishGetMsisdn(msisdnResult);
            // MainActivity skips the walkthrough for a user the header logged in.
            SharedPreferencesUtil.setBooleanStore(SplashActivity.this, "loginViaMsisdn", OTTApplication.userIsExists());
            tokenDone();
        }

        @Override
        public void getMsisdnError(VolleyError e) {
            super.getMsisdnError(e);
            tokenDone();
        }
    }

    private void tokenDone() {
        mTokenPending = false;
        openMainWhenLoaded();
    }

    private void openMainWhenLoaded() {
        if (WebCMSDataManager.sNumberOfRequests > 0 || mTokenPending || mLoadFailed || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        String pushMessage = getIntent().getStringExtra("PUSH_MESSAGE_FLAG");
        if (pushMessage != null) {
            intent.putExtra("PUSH_MESSAGE_FLAG", pushMessage);
        }
        startActivity(intent);
        finish();
    }
}
