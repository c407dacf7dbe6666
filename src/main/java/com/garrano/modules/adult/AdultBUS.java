/*
 * Decides which adult-mode popup to show for the current user and carries the answers back to the
 * delegate. verifyEnterAdultMode stores the token, shows progress and asks the data manager for
 * the user's custom data; the reply picks age verification, PIN entry or PIN setup. Popup events
 * then either end the flow through the delegate or start a server call (age check or PIN update)
 * whose reply hides progress again. The token stored first is reused by those later calls, so
 * verifyEnterAdultMode must come before them.
 */
package com.garrano.modules.adult;

import android.content.Context;

import com.garrano.OTTApplication;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.CustomDataManager;
import com.garrano.api.datamanager.CustomDataManagerDelegate;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.utils.Constant;

public class AdultBUS implements CustomDataManagerDelegate {

    private CustomDataManager customDataManager;
    private Context mContext;
    private String token;
    private AdultModeDelegate adultModeDelegate;

    public interface AdultModeDelegate {
        void shouldShowProgressBar();
        void shouldHideProgressBar();
        void shouldEnterAdultMode();
        void didCancelEnterAdultMode();
    }

    public AdultBUS(Context context, AdultModeDelegate adultModeDelegate) {
        this.mContext = context;
        this.adultModeDelegate = adultModeDelegate;
        // The manager reports back through the finish methods below because this object is set as
        // its delegate.
        customDataManager = new CustomDataManager();
        customDataManager.setDelegate(this);
    }

    public void verifyEnterAdultMode(String token) {
        if (customDataManager != null) {
            this.token = token;
            this.adultModeDelegate.shouldShowProgressBar();
            customDataManager.getUserInfoCustomData(token);
        }
    }

    @Override
    public void finishGetUserInfoCustomData(User.CustomData cd) {
        this.adultModeDelegate.shouldHideProgressBar();
        // With null data only the progress bar is hidden; no popup appears and the delegate gets
        // no further call.
        if(cd != null) {
            String pin = cd.adultPIN;
            String verifyAge = cd.adultAgeVerified;
            Constant.POPUP_TYPE_OF_ADULT_MODE popupType = Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_AGE_VERIFICATION;
            // Anonymous users always get age verification. Others get PIN entry, switched to PIN
            // setup when adultAgeVerified reads "true" ignoring case and surrounding spaces and
            // the PIN is null or empty; for example " TRUE " with an empty PIN gives the setup
            // popup.
            if (Constant.USER_LOGIN_MODE != Constant.USER_MODE.ANONYMOUS) {
                popupType = Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_ENTER_PIN;
                if(verifyAge != null && verifyAge.trim().equalsIgnoreCase("true") && (pin == null || pin.isEmpty())){
                    popupType = Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_SET_PIN;
                }else if (cd.adultAgeVerified != null && cd.adultAgeVerified.trim().equalsIgnoreCase("true") && !cd.adultPIN.isEmpty()) {
                    popupType = Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_ENTER_PIN;
                }
            }

            CustomPopup.showPopupAdultMode(mContext, pin,
                    OTTApplication.sPassword,
                    popupType,
                    callbackPopupAdultModeInterface);
        }
    }

    @Override
    public void finishVerifyUserAge(boolean success) {
        // Only hides progress; the success flag is not used here.
        this.adultModeDelegate.shouldHideProgressBar();
    }

    @Override
    public void finishUpdateUserPin(boolean success, String pin) {
        this.adultModeDelegate.shouldHideProgressBar();
        // An empty PIN reopens the setup popup with no stored PIN or password instead of finishing
        // the flow; otherwise success enters adult mode and failure cancels it.
        if(pin.equalsIgnoreCase("")){
            CustomPopup.showPopupAdultMode(mContext, "",
                    "",
                    Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_SET_PIN,
                    callbackPopupAdultModeInterface);
        } else if (success) {
            this.adultModeDelegate.shouldEnterAdultMode();
        } else {
            this.adultModeDelegate.didCancelEnterAdultMode();
        }

    }

    /**
     * Shared by every popup this class opens, so follow-up popups such as forgot-PIN route their
     * events back here too.
     */
    private CustomPopup.CallbackPopupAdultModeInterface callbackPopupAdultModeInterface = new CustomPopup.CallbackPopupAdultModeInterface() {
        @Override
        public void callbackPopupAdultMode(Constant.EVENTS_POPUP_OF_ADULT_MODE event, String pin) {
            switch (event) {
                case EVENT_POPUP_FORGOT_PIN:
                    // The forgot-PIN popup gets no stored PIN, only the saved password.
                    CustomPopup.showPopupAdultMode(mContext, "",
                            OTTApplication.sPassword,
                            Constant.POPUP_TYPE_OF_ADULT_MODE.POPUP_TYPE_FORGOT_PIN,
                            callbackPopupAdultModeInterface);
                    break;
                case EVENT_POPUP_CANCEL_AGE_VERIFICATION:
                    adultModeDelegate.didCancelEnterAdultMode();
                    break;
                case EVENT_POPUP_SUBMIT_AGE_VERIFICATION: {
                    adultModeDelegate.shouldShowProgressBar();
                    // Reuses the token stored by verifyEnterAdultMode; the answer arrives in
                    // finishVerifyUserAge.
                    customDataManager.verifyUserAge(token);
                }
                break;
                case EVENT_POPUP_SUBMIT_ENTER_PIN:
                case EVENT_POPUP_SKIP_SET_PIN:{
                    // A submitted PIN or a skipped setup enters adult mode directly, with no
                    // server call in this class.
                    adultModeDelegate.shouldEnterAdultMode();
                }
                break;
                case EVENT_POPUP_SUBMIT_RESET_PIN:
                case EVENT_POPUP_SUBMIT_SET_PIN:{
                    adultModeDelegate.shouldShowProgressBar();
                    // The result comes back through finishUpdateUserPin, which also handles an
                    // empty PIN.
                    customDataManager.updateUserPin(token, pin);
                }
                break;
                default:
                    break;
            }
        }
    };


}
