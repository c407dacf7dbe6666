/*
 * Drives the shared part of the registration screens. On attach it reads a CMS config flag and
 * registers itself as the delegate of the RegistrationBUS singleton. It then handles that bus's
 * callbacks by switching screens, logging analytics events and, once registration completes,
 * logging in with the registration credentials. Subclasses supply the screen opening and hiding
 * and the loading views. This base keeps a back stack of screen types and one countdown timer that
 * rewrites the loading text and finally calls enableLoginAction.
 */
package com.garrano.modules.registration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSImage;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Token;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.login.LoginBUS;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.NetworkUtil;
import com.garrano.utils.Util;

import java.util.Stack;

@SuppressWarnings("deprecation")
abstract public class AbstractRegistrationFragment extends AbstractFragment implements RegistrationBUS.RegistrationBUSDelegate, UserDataManagerDelegate.UserRegisterDataManagerDelegate {
    private static final String LOG_TAG = "AbstractRegistrationFragment";

    /**
     * Top of the stack is the current screen; addScreenToBackStack and removeScreenFromBackStack
     * are the only writers.
     */
    private Stack<REGISTER_SCREEN_TYPE> backStack = new Stack<REGISTER_SCREEN_TYPE>();

    protected boolean isNewRegistrationFlow;
    protected RegistrationBUS registrationBUS;
    private UserDataManager mUserDataManager;

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stored for subclasses; this class never reads it.
        isNewRegistrationFlow = WebCMSDataManager.getInstance().getConfig().registrationSelectionEnabled;

        this.registrationBUS = RegistrationBUS.getInstance();
        // Done on attach so the bus callbacks implemented below reach this fragment.
        this.registrationBUS.setDelegate(this);
    }

    // set msisdn from the SIM, or request it from the server
    protected void setMsisdnValue(EditText edtActivePhone) {
        // A number read from the SIM takes precedence; the server is asked only when it is null or
        // empty and the msisdnEnabled config flag is set.
        String pNumber = Util.getPhoneNumber(getActivity());
        if (pNumber != null && !pNumber.isEmpty()) {
            GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                    "Signup: MSISDN used from SIM", "");
            edtActivePhone.setText(pNumber);
        } else {
            if (WebCMSDataManager.getInstance().getConfig().msisdnEnabled) { // Check the config flag
                // Try to get from the server
                int connection_type = NetworkUtil.checkNetworkConnection(getActivity());
                // Only connection codes 2 and 3 lead to a request; any other value skips the
                // lookup with no feedback.
                if (connection_type == 3
                        || connection_type == 2) {
                    // Created once and reused, with this fragment as delegate, so the reply
                    // arrives in finishGetMsisdn.
                    if (mUserDataManager == null) {
                        mUserDataManager = new UserDataManager();
                        mUserDataManager.setRegisterDelegate(this);
                    }
                    mUserDataManager.getMsisdn();
                }
            }
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Nulling the field lets a later start begin from a clean state and stops a cancelled timer's
     * onFinish from enabling login.
     */
    protected void cancelCountDownUpdateInfo() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    protected void initLoadingScreen(final TextView txtLoading, final String msg) {
        if (txtLoading != null) {
            txtLoading.setText(Html.fromHtml(msg));
            startCountDownUpdateInfo(txtLoading);
        }
    }

    /**
     * Runs for 240 s with 1 s ticks. The remaining time is truncated to whole seconds. For
     * example, 210400 ms left gives 210, which is 30 s in, and shows the delay text; 150 left, 90
     * s in, shows the post-delay text. onFinish runs after four minutes.
     */
    protected void startCountDownUpdateInfo(final TextView txtLoading) {
        // Cancelling first keeps a single timer writing to txtLoading.
        cancelCountDownUpdateInfo();
        countDownTimer = new CountDownTimer(240000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                String message = "";
                switch (seconds) {
                case 150:
                    message = MessageUtil.getMessage("register_waiting_popup_information_text_post_delay");
                    break;
                case 210:
                    message = MessageUtil.getMessage("register_waiting_popup_information_text_delay");
                    break;
                default:
                    break;
                }
                // Every other second leaves the message empty, so the current text stays.
                if (!message.isEmpty()) {
                    txtLoading.setText(Html.fromHtml(message));
                }
            }

            public void onFinish() {
                // Enable the login action
                enableLoginAction();
            }
        }.start();
    }

    protected abstract void enableLoginAction();

    protected abstract void openActiveScreenLoading();
    protected abstract void openConfirmScreenLoading();

    // delegates.
    @Override
    public void finishGetMsisdn(MsisdnResult result) {
        /*
         * This callback is invoked when the msisdn request returns
         */

        if (result != null) {
            // Only analytics are logged here; the edit text is not filled from the result, and a
            // null result logs nothing.
            if (!TextUtils.isEmpty(result.msisdn)) {
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                        "MSISDN autofilled", "");
            } else {
                GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                        "Signup: MSISDN not returned by API", "");
            }
        }
    }

    @Override
    public void finishVerifyRegistration() {
        // The timer is stopped before the screens change so it cannot enable login on the confirm
        // screen. The confirm screen is opened before the active and loading screens are hidden.
        cancelCountDownUpdateInfo();
        openScreen(REGISTER_SCREEN_TYPE.SCREEN_CONFIRM);
        hideScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING);
        hideScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE);
        GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: Response SMS1 received", "");
    }

    @Override
    public void completedRegistration(String message) {
        cancelCountDownUpdateInfo();
        // Static credentials are set before doLogin, which starts the login; its result comes back
        // through LoginCallBack.finishLogin.
        OTTApplication.sUserName = Constant.REGISTRATION_USERNAME;
        OTTApplication.sPassword = Constant.REGISTRATION_PASSWORD;
        LoginFragmentHelper.doLogin(new LoginCallBack(), null);
        GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: Finished", "");
    }

    @Override
    public void shouldShowWaitingScreen(final int pageIndex) {
        // Page 1 opens the active loading screen and page 2 the confirm loading screen; other
        // indexes open nothing, but the analytics call below still runs with that index.
        switch (pageIndex) {
        case 1:
            openActiveScreenLoading();
            break;
        case 2:
            openConfirmScreenLoading();
            break;
        default:
        }
        GAFlurryHandler.getInstance().doAnalyticsForWaitingScreenAtRegistrationPage(pageIndex);
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    @Override
    public void hideWaitingScreen() {
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    @Override
    public void completedSelectedSubscription(final int pageIndex) {
    }

    @Override
    public void sendSMSStatus(final boolean didSuccess, int pageIndex) {
        // Only records analytics for the page index; screens are not changed.
        if (didSuccess) {
            GAFlurryHandler.getInstance().doTrackingForSuccessInReceivingSMSAtRegistrationPage(pageIndex);
        } else {
            GAFlurryHandler.getInstance().doTrackingForFalureInReceivingSMSAtRegistrationPage(pageIndex);
        }
    }

    @Override
    public void errorUserName() {
        GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                "Signup: MSISDN - wrong input", "");
    }

    /**
     * Linear search that returns the first image whose id matches, or null when the CMS image list
     * is null or holds no match.
     */
    protected CMSImage getImgById(int imgId) {
        if (WebCMSDataManager.getInstance().mImages != null) {
            for (CMSImage image : WebCMSDataManager.getInstance().mImages) {
                if (imgId == image.imageId) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Closes the fragment through navigation, then clears the popup flag.
     */
    protected void closeRegistrationFragment() {
        ScreenNavigation.getInstance().closeRegistrationFragment();
        ScreenNavigation.getInstance().isShowRegisterPopup = false;
    }

    protected void loadImageForImageView(NetworkImageView imgView, String path) {
        imgView.setImageUrl(path, ImageCacheManager.getInstance().getImageLoader());
    }

    protected enum REGISTER_SCREEN_TYPE {
        SCREEN_WELCOME, SCREEN_SUBSCRIPTION, SCREEN_ACTIVE, SCREEN_ACTIVE_LOADING, SCREEN_CONFIRM, SCREEN_CONFIRM_LOADING
    }

    protected abstract void openScreen(REGISTER_SCREEN_TYPE screenType);

    protected abstract void hideScreen(REGISTER_SCREEN_TYPE screenType);

    /**
     * Returns null when no screen has been added yet.
     */
    protected REGISTER_SCREEN_TYPE getCurrentScreen() {
        if (backStack.empty())
            return null;
        return backStack.peek();
    }

    /**
     * Pushes unless scr is already on top, because the first two branches both push. For example,
     * [WELCOME, ACTIVE] plus ACTIVE stays unchanged, while plus WELCOME becomes [WELCOME, ACTIVE,
     * WELCOME]. A screen can therefore appear more than once.
     */
    protected void addScreenToBackStack(REGISTER_SCREEN_TYPE scr) {
        if (backStack.empty()) {
            backStack.push(scr);
        } else if (backStack.search(scr) == -1) {
            backStack.push(scr);
        } else if (backStack.peek() != scr) {
            backStack.push(scr);
        }
    }

    /**
     * Stack.remove(Object) drops only the first occurrence from the bottom, so a duplicate pushed
     * by addScreenToBackStack stays.
     */
    protected void removeScreenFromBackStack(REGISTER_SCREEN_TYPE scr) {
        if (!backStack.empty()) {
            backStack.remove(scr);
        }
    }

    /*******************************************
     * private
     ********************************************/

    private class LoginCallBack extends LoginBUS {

        /**
         * The superclass handling runs first. Credentials are stored whether or not login
         * succeeded, and the registration fragment is closed in both branches.
         */
        @Override
        public void finishLogin(boolean success, Token token) {
            super.finishLogin(success, token);
            LoginFragmentHelper.storeCredentialInformation(getActivity());
            if (success) {
                Log.d(LOG_TAG, "[LoginCallBack][success]");
                closeRegistrationFragment();
                // On success the change-password screen opens as the next step after registration.
                ScreenNavigation.getInstance().openChangePasswordFirstFragment(true);

                // commit writes the loginfirst flag to the activity's private preferences
                // synchronously before the screen event is logged.
                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("loginfirst", false);
                editor.commit();

                GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Open CHANGE PW page");
            } else {
                Log.d(LOG_TAG, "[LoginCallBack][error]");
                closeRegistrationFragment();
            }
        }
    }
}
