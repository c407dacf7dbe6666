/*
 * Drives a side-menu screen where the signed-in user changes their password. After the views are
 * bound, initLayout fills in localized text, narrows the form on tablets and builds the delegate
 * that receives the server result. Pressing the button or the keyboard's Done action runs local
 * checks through setPassword and verifyPasswords. Only when they pass is a UserDataManager request
 * sent with the session token, and the delegate later updates the stored password and the screen.
 * The delegate field is assigned in initLayout, so changePass relies on that method having already
 * run.
 */
package com.garrano.fragments.sidemenu;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.registration.OnBackPressedListener;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_side_menu_change_password_v2)
public class SideMenuChangePasswordFragment_V2 extends AbstractFragment implements OnBackPressedListener {
	
	@ViewById(R.id.page_header_search_area)
	FrameLayout flSearchArea;
	
	@ViewById(R.id.page_header_title)
	TextViewCustom lblPageTitle;
	
	@ViewById(R.id.llChangePassContentLayout)
	LinearLayout llContentLayout;
	
	@ViewById(R.id.txtCurrentPass)
	EditTextCustom txtCurrentPass;
	
	@ViewById(R.id.txtNewPass)
	EditTextCustom txtNewPass;
	
	@ViewById(R.id.txtConfirmNewPass)
	EditTextCustom txtConfirmNewPass;	
	
	@ViewById(R.id.btnChangePass)
	RelativeLayout btnChangePass;
	
	@ViewById(R.id.btnText)
	TextViewCustom btnText;
	
	@ViewById(R.id.lblChangePassStatus)
	TextViewCustom lblChangePassStatus;
	
    UserDataManager mUserDataManager;
	
	@AfterViews
	public void initLayout(){	
		// All visible strings come from MessageUtil keys rather than layout text; the button label
		// is upper-cased after lookup.
		lblPageTitle.setText(MessageUtil.getMessage("change_password"));
		txtCurrentPass.setHint(MessageUtil.getMessage("enter_current_password"));
		txtNewPass.setHint(MessageUtil.getMessage("enter_new_password"));
		txtConfirmNewPass.setHint(MessageUtil.getMessage("confirm_new_password"));
		btnText.setText(MessageUtil.getMessage("set_new_password").toUpperCase());
		flSearchArea.setVisibility(View.GONE);
		// handle layout for tablet;
		if (Util.isTablet(getActivity())){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llContentLayout.getLayoutParams();
			// On tablets the content column is set to half of Constant.SIZE.SCREEN_H, so the form
			// does not stretch across the whole screen.
			lp.width = Constant.SIZE.SCREEN_H/2;
			llContentLayout.setLayoutParams(lp);	
		}		
		//register for callback from software keyboard
		this.txtConfirmNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key on the last field acts like tapping the button, so validation and
				// the request follow the same path as a click.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btnChangePass.performClick();
				}
				// Returning false leaves the event unconsumed, so the keyboard's default Done
				// handling still runs.
				return false;
			}
		});
		
		// initiate delegate receiving the results from UserDataManager
		mUserDataManagerDelegate = new UserDataManagerDelegate() {

			// Only finishChangePassword matters to this screen; the other callbacks exist to
			// satisfy the interface and do nothing.
			@Override
			public void finishLogin(boolean success, Token token) {

			}

			@Override
			public void finishLogout(boolean success) {

			}

			@Override
			public void finishChangePassword(boolean success) {
				MainActivity.getInstance().mSpinner.hide();
				if (success) {
					GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password SUCCESSFULLY", "");
					// The new password is read before the fields are cleared below; reversing
					// these steps would store an empty password.
					OTTApplication.sPassword = txtNewPass.getText().toString().trim();
					LoginFragmentHelper.storeCredentialInformation(MainActivity.getInstance());
					lblChangePassStatus.setText(MessageUtil.getMessage("new_password_set_msg"));
					lblChangePassStatus.setVisibility(View.VISIBLE);
					// Hiding the button after success stops a second request with fields that are
					// now blank.
					btnChangePass.setVisibility(View.GONE);
					txtConfirmNewPass.setText("");
					txtCurrentPass.setText("");
					txtNewPass.setText("");
					lblChangePassStatus.requestFocus();
				} else {
					GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password: ERROR", "");
					// Any failure from the server is shown as invalid credentials, whatever the
					// cause.
					showErrorMessage(MessageUtil.getMessage("invalid_credentials_msg"), 6);
				}
			}

			@Override
			public void finishResetPassword(boolean success, int reponseCode) {
				
			}

			@Override
			public void finishGetUserProfile(boolean success, User user) {
				
			}

			@Override
			public void finishLogin(boolean success, Token token,
					boolean isPushTokenRefreshNeeded) {
				
			}
		};		
	}
	
	@Click(R.id.restAPIErrorClosePage)
	public void closePage(){
		ScreenNavigation.getInstance().closeSideMenuChangePasswordFragment();				
	}
	
	@Click(R.id.btnChangePass)
	public void changePass() {
		// The request is sent only when every local check passes; on failure setPassword has
		// already shown a popup.
		if (setPassword() == Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK) {
            // request the password change
            MainActivity.getInstance().mSpinner.show();
            // A new manager is created for each request and given the delegate built in
            // initLayout.
            mUserDataManager = new UserDataManager();
            mUserDataManager.setDelegate(mUserDataManagerDelegate);
            mUserDataManager.changePassword(OTTApplication.sToken.token,
                    txtCurrentPass.getText().toString().trim(),
                    txtNewPass.getText().toString().trim());
		}
		// This event is logged on every attempt, including ones rejected by local validation.
		GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password", "");
	}
	
	// check if all of the edit textcontrols were filled	
	private boolean isFormValid() {
		// The product of the three trimmed lengths is nonzero only when every field has text; for
		// example lengths 5, 0 and 6 give 0, so the form is invalid.
		return (txtCurrentPass.getText().toString().trim().length()
				* txtNewPass.getText().toString().trim().length()
				* txtConfirmNewPass.getText().toString().trim().length() != 0);
	}	
	
	// check all the conditions for the password
	private Constant.PASSWORD_VERIFICATION verifyPasswords() {
		Constant.PASSWORD_VERIFICATION status;
		if (isFormValid()) {
			// new password field is too short
			if (txtNewPass.getText().toString().trim().length() < 4) {
				status = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_SHORT_PASS;
				return status;
			}
			// new password != confirmed password
			if (!txtNewPass.getText().toString()
					.equals(txtConfirmNewPass.getText().toString())) {
				status = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NOT_MATCH;
				return status;
			}
			status = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK;
			return status;
		}
		// at least one of the fields is empty
		if (txtCurrentPass.getText().toString().trim().length() == 0) {
			status = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_CURRENT_PASS_BLANK;
		} else {
			status = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NEW_PASS_BLANK;
		}
		return status;
	}

	/**
	 * Hides the keyboard, runs verifyPasswords and shows one popup for the first failed rule, then
	 * returns the status so changePass can decide whether to send the request.
	 */
	private Constant.PASSWORD_VERIFICATION setPassword() {
		// Hide keyboard
		Util.hideSoftKeyboard(getActivity());
		// verify the passwords
		Constant.PASSWORD_VERIFICATION status = verifyPasswords();
		// show a popup for each failed check
		switch (status) {
		case PASSWORD_VERIFICATION_SHORT_PASS:
			showErrorMessage(MessageUtil.getMessage("new_password_too_short_msg"), 4);
			break;
		case PASSWORD_VERIFICATION_NOT_MATCH:
			showErrorMessage(MessageUtil.getMessage("new_and_confirm_password_does_not_match"), 3);
			break;
		case PASSWORD_VERIFICATION_NEW_PASS_BLANK:
			showErrorMessage(MessageUtil.getMessage("new_password_cannot_blank_msg"), 2);
			break;
		case PASSWORD_VERIFICATION_CURRENT_PASS_BLANK:
			showErrorMessage(MessageUtil.getMessage("password_can_not_be_blank"), 1);
			break;
		// PASSWORD_VERIFICATION_OK falls through here with no popup.
		default:
			break;
		}
		return status;
	}
	
	private void showErrorMessage(String errorMsg, int popupID) {
        // Each error kind passes its own popupID to CustomPopup.getInstance.
        final CustomPopup customPopup = CustomPopup.getInstance(this.getActivity(), popupID);
        View.OnClickListener[] clicks = { new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customPopup.closePopup();
            }
        } };
        // The popup has an empty title and a single localized OK button whose listener only closes
        // it.
        customPopup.showPopup("", errorMsg, 1, new String[] { MessageUtil.getMessage("ok") }, clicks, null);
    }	
	
	@Override
	public void doBackPress() {
		// Back navigation closes the screen in the same way as the error-page close button.
		closePage();
	}	
	
	// other variables
	UserDataManagerDelegate mUserDataManagerDelegate;
}
