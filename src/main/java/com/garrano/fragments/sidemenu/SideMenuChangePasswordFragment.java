/*
 * Side-menu screen that lets a logged-in user change their password. Confirm, or Done in the
 * confirm field, validates the three fields locally and shows a popup for the first problem found.
 * Only when every check passes does it show the shared spinner and send both passwords with the
 * session token through a new UserDataManager. The answer arrives in finishChangePassword, which
 * hides the spinner and either stores the new password and replaces the button with a status line,
 * or shows an error popup. Tapping any field restores the button and hides the status.
 */
package com.garrano.fragments.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.Constant.PASSWORD_VERIFICATION;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

public class SideMenuChangePasswordFragment extends AbstractFragment implements UserDataManagerDelegate {

    EditText    edtCurrPass;
    EditText    edtNewPass;
    EditText    edtConfirmPass;
    Button      btnBack;
    Button      btnConfirm;
    FragmentDelegate   mDelegate;
    ScrollView  sideMenuScrollView;
    TextView    edtScreenTitle;
    CustomSpinner mSpinner;
    /**
     * Replaced with a new instance on every submit that passes validation.
     */
    UserDataManager mUserDataManager;
    TextView        txtStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_side_menu_change_pass, container, false);
        
        // Looked up in the host activity's layout, not this fragment's, so the spinner is shared
        // with other screens.
        mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
        sideMenuScrollView = (ScrollView) v.findViewById(R.id.sideMenuScrollViewChangePass);
        sideMenuScrollView.setLayoutParams(new LinearLayout.LayoutParams(Constant.SIZE.SIDEMENU_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));

        edtScreenTitle = (TextView) v.findViewById(R.id.change_pass_title);
        edtScreenTitle.setText(MessageUtil.getMessage("change_password"));
        
        edtCurrPass = (EditText) v.findViewById(R.id.change_pass_cur_pass);
        edtCurrPass.setHint(MessageUtil.getMessage("enter_current_password"));
        // Tapping a field after a successful change brings back the Confirm button that
        // finishChangePassword hid and hides the status text.
        edtCurrPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateScreen();				
			}
		});
        
        edtNewPass = (EditText) v.findViewById(R.id.change_pass_new_pass);
        edtNewPass.setHint(MessageUtil.getMessage("enter_new_password"));
        edtNewPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateScreen();				
			}
		});
        
        edtConfirmPass = (EditText) v.findViewById(R.id.change_pass_confirm_pass);
        edtConfirmPass.setHint(MessageUtil.getMessage("confirm_new_password"));
        edtConfirmPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				updateScreen();
				
			}
		});
        // Done submits through the same path as tapping Confirm. btnConfirm is assigned further
        // down, which works because this only runs after onCreateView returns. Returning false
        // leaves the action unconsumed.
        edtConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnConfirm.performClick();
                } 
                
                return false;
            }
        });



        btnBack = (Button)v.findViewById(R.id.change_pass_back_button);
        btnBack.setText(MessageUtil.getMessage("back"));
        
        btnConfirm = (Button)v.findViewById(R.id.change_pass_confirm_button);
        btnConfirm.setText(MessageUtil.getMessage("set_new_password"));
        
        txtStatus = (TextView)v.findViewById(R.id.change_pass_status); 
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // mDelegate is set in onAttach, which runs before this view is created.
                mDelegate.openCloseSideMenuFragment(Constant.SIDE_MENU_PAGES.CHANGE_PASS);
            }
        });
        
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changePass();
                // Logged on every tap, including taps that fail validation, because changePass
                // returns nothing.
                GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password", "");
            }
        });

        return v;
    }
    
    private void updateScreen(){
        
    	txtStatus.setVisibility(View.GONE);
    	btnConfirm.setVisibility(View.VISIBLE);
        
    }
    /**
     * The request is sent only when setPassword returns OK, after any error popup has been shown.
     * Values are trimmed, and OTTApplication.sToken must be set, because its token field is read
     * directly.
     */
    private void changePass(){
        
        if (setPassword() == PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK) {
                        
            mSpinner.show();
            
            mUserDataManager = new UserDataManager();
            mUserDataManager.setDelegate((UserDataManagerDelegate)this);

            mUserDataManager.changePassword(OTTApplication.sToken.token, edtCurrPass.getText().toString().trim(), edtNewPass.getText().toString().trim());     
        }
    }
    
    /**
     * Multiplies the three trimmed lengths, so any blank field makes the product zero. For
     * example, lengths 6, 0, 6 give 0 and the form is incomplete, while 6, 8, 8 give 384.
     */
    private boolean isFormValid() {
        return !((edtCurrPass.getText().toString().trim().length()
                * edtNewPass.getText().toString().trim().length()
                * edtConfirmPass.getText().toString().trim().length()) == 0);
    }
    
    /**
     * Verify that the password fields are not empty, that the new password is
     * long enough and that it matches the confirmation.
     * 
     * @return the verification status.
     */
    private PASSWORD_VERIFICATION verifyPasswords() {
        // The first failure wins. With a blank field, a blank current password is reported;
        // otherwise NEW_PASS_BLANK is reported even when only the confirmation is blank. Length
        // uses the trimmed new password, and anything under 4 fails. Matching compares untrimmed
        // text: new "abcd " and confirm "abcd" pass the length check at 4, then fail as not
        // matching.
        PASSWORD_VERIFICATION status = PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK;

        if (isFormValid()) {
            if (edtNewPass.getText().toString().trim().length() < 4) {
                status = PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_SHORT_PASS;
            } else if (!edtNewPass.getText().toString().equals(edtConfirmPass.getText().toString())) {
                status = PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NOT_MATCH;
            }
        } else {
            if (edtCurrPass.getText().toString().trim().length() == 0) {
                status = PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_CURRENT_PASS_BLANK;
            } else {
                status = PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NEW_PASS_BLANK;
            }
        }

        return status;
    }
    
    private PASSWORD_VERIFICATION setPassword() {
        // The keyboard is hidden before any popup appears, on both success and failure.
        Util.hideSoftKeyboard(getActivity());

        PASSWORD_VERIFICATION verify = verifyPasswords();

        // Each failure gets its own message and popup id, 1 to 4. OK shows nothing and is returned
        // so changePass can go on.
        switch (verify) {
            case PASSWORD_VERIFICATION_CURRENT_PASS_BLANK:
                showErrorMessage(MessageUtil.getMessage("password_can_not_be_blank"), 1);
                break;
                
            case PASSWORD_VERIFICATION_NEW_PASS_BLANK:
                showErrorMessage(MessageUtil.getMessage("new_password_cannot_blank_msg"), 2);
                break;

            case PASSWORD_VERIFICATION_NOT_MATCH:
                showErrorMessage(MessageUtil.getMessage("new_and_confirm_password_does_not_match"), 3);
                break;

            case PASSWORD_VERIFICATION_SHORT_PASS:
                showErrorMessage(MessageUtil.getMessage("new_password_too_short_msg"), 4);
                break;

            default:
                break;
        }

        return verify;
    }
    
    private void showErrorMessage(String message, int popupID) {
        
        // The popup instance comes from the activity and popupID. Its title is empty and its
        // single OK button only closes it.
        final CustomPopup customPopup = CustomPopup.getInstance(getActivity(), popupID);
        
        View.OnClickListener[] listeners = new View.OnClickListener[]{
            
            new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    customPopup.closePopup();
                }
            }
        };
        
    	customPopup.showPopup("", message, 1,
	            new String[] { MessageUtil.getMessage("ok")},
	            listeners, null);
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The ScreenNavigation singleton, which Back uses to toggle this side-menu page.
        mDelegate = ScreenNavigation.getInstance();

    }

    /**
     * Only finishChangePassword does any work, since this screen issues only changePassword
     * requests and leaves the other delegate callbacks empty.
     */
    @Override
    public void finishLogin(boolean success,Token token) {
        
    }

    @Override
    public void finishLogout(boolean success) {
        
    }

    @Override
    public void finishGetUserProfile(boolean success, User user) {
        
    }

    @Override
    public void finishChangePassword(boolean success) {
        // Hidden first so the spinner goes away on both outcomes.
        mSpinner.hide();
        if (success) {
        	
        	GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password SUCCESSFULLY", "");
        	
            // Read before the fields are cleared below, because reordering would store an empty
            // string. It is trimmed, matching what changePass sent.
            OTTApplication.sPassword = edtNewPass.getText().toString().trim();
            LoginFragmentHelper.storeCredentialInformation(MainActivity.getInstance());

            txtStatus.setText(MessageUtil.getMessage("new_password_set_msg"));
            txtStatus.setVisibility(View.VISIBLE);
            // Confirm stays hidden until the user taps a field again.
            btnConfirm.setVisibility(View.INVISIBLE);
            edtConfirmPass.setText("");
            edtCurrPass.setText("");
            edtNewPass.setText("");
            
        } else {
        	
        	GAFlurryHandler.getInstance().analyticsLogEvent("SideMenu", "User updates new password: ERROR", "");
        	
            // The callback carries only a boolean, so every failure is shown as invalid
            // credentials, with popup id 6.
            showErrorMessage(MessageUtil.getMessage("invalid_credentials_msg"), 6);
        }
    }

	@Override
	public void finishResetPassword(boolean success, int reponseCode) {
		
		
	}

	@Override
	public void finishLogin(boolean success, Token token,
			boolean isPushTokenRefreshNeeded) {
		
	}

}
