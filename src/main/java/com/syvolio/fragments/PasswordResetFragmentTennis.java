package com.syvolio.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.EmailValidator;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.net.HttpURLConnection;

/**
 * A fragment PasswordResetFragment for tennis client
 */
@EFragment(R.layout.fragment_password_reset_tennis)
public class PasswordResetFragmentTennis extends Fragment implements UserDataManagerDelegate{

    //Button handle the forget password action
    @ViewById
    Button btnSubmit;

    //Field edit email address
    @ViewById
    EditText edtEmailAddress;

    //Layout contains form input text email address
    @ViewById
    LinearLayout layoutFormForgotpass;

    //Layout show the result message
    @ViewById
    LinearLayout layoutResult;

    //Layout show the check message
    @ViewById
    LinearLayout layoutResultCheck;

    //Text view show the check message
    @ViewById
    TextView txtResultCheck;

    //TextViews show the information message
    @ViewById
    TextView txtForgotPasswordInfor1;

    /**
     * btnReturn and btnReturnToLogin get the same label and the same click handler.
     */
    @ViewById
    Button btnReturn;

    @ViewById
    Button btnReturnToLogin;


    /**
     * An UserDataManager object
     */
    private UserDataManager mUserDataManager = new UserDataManager();

    /**
     * A spin loading progress bar show the loading data while submitting the reset request,
     * after the response the spinner is hidden
     */
    protected CustomSpinner mSpinner = null;

    /**
     * The init method of entire screen
     */
    @AfterViews
    public void init() {

        // Texts, padding and the screen analytics event are set before the keyboard listener is
        // attached.
        this.settupView();

        //Add an editor action (keyboard popup)
        edtEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            /**
             * When the editor's done action is triggered and the form is valid,
             * this method submits the password reset request
             *
             * @return true if the listened will consume the event
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if(isFormValid()){
                        // The form is valid inside this branch, so this always enables the button
                        // before submitting.
                        btnSubmit.setEnabled(isFormValid());
                        submitResetPass();
                    }
                    // The DONE action is consumed even when the field is blank, so nothing else
                    // acts on it. Other actions return false and pass through.
                    handled = true;
                }
                return handled;
            }
        });



    }

    /**
     * The invoked method listen the text changed in the email address field
     * with the annotation @AfterTextChange, and enables the submit button
     * only when the field is not empty
     */
    @AfterTextChange(R.id.edtEmailAddress)
    public void textChanged(TextView txt) {
        // Clearing the field restores the default black info text, which removes an earlier red
        // wrong-email message.
        if(!isFormValid()){
            txtForgotPasswordInfor1.setText(MessageUtil.getMessage("password-reset.infotext1"));
            txtForgotPasswordInfor1.setTextColor(getResources().getColor(R.color.black));
        }
        btnSubmit.setEnabled(isFormValid());
    }

    /**
     * Setting up the view in the screen
     */
    private void settupView(){
        // Screens lower than 481 dp get smaller padding on both the form and result layouts.
        if(Util.isScreenHeightLowerThan481DPIs(getActivity())){
            layoutFormForgotpass.setPadding(20,10,20,10);
            layoutResult.setPadding(20, 10, 20, 10);
        }
        txtForgotPasswordInfor1.setText(MessageUtil.getMessage("password-reset.infotext1"));
        btnReturnToLogin.setText(MessageUtil.getMessage("return_to_log_in"));
        btnReturn.setText(MessageUtil.getMessage("return_to_log_in"));
        GAFlurryHandler.getInstance().analyticsLogScreen("Forgot PW Page loaded");
    }

    /**
     * The action return to login screen
     */
    @Click ({R.id.btnReturnToLogin, R.id.btnReturn})
    public void returnToLogin(){
        ScreenNavigation.getInstance().closePasswordResetFragmentTennis();
    }

    /**
     * Set listen method submit the password reset request
     */
    @Click
    public void btnSubmit(){
        submitResetPass();
    }

    /**
     * Hides the keyboard and submits the password reset request to the API
     */
    public void submitResetPass(){
        LoginFragmentHelper.hideSoftKeyboard(getActivity());
        doResetPassword();
    }

    /**
     * Validate input form (email address)
     *
     * @return true if all fields are valid, false otherwise
     */
    private boolean isFormValid() {
        // Text made only of whitespace counts as empty, which keeps the submit button disabled.
        return !TextUtils.isEmpty(edtEmailAddress.getText().toString().trim());
    }

    /**
     * Validate email address is valid or not
     *
     * @param emailStr as an email string
     * @return true if email address is valid, false otherwise
     */
    private boolean isEmail(String emailStr){
        EmailValidator eva= new EmailValidator();
        return  eva.validate(emailStr);
    }

    /**
     * Resets the UserProfile's password.
     */
    public void doResetPassword() {
        String emailAddress = edtEmailAddress.getText().toString();
        // The form check only requires non-blank text, so the format is checked here. The text is
        // sent as typed, without trimming.
        if(isEmail(emailAddress)){
            if(mSpinner != null) mSpinner.show();
            if (mUserDataManager == null)
                mUserDataManager = new UserDataManager();
            // The delegate is set on each request, so the result reaches this fragment even if the
            // manager was just recreated.
            mUserDataManager.setDelegate(this);
            mUserDataManager.resetPassword(emailAddress);
        }else {
            txtForgotPasswordInfor1.setText(MessageUtil.getMessage("password-reset.error.wrong-email"));
            txtForgotPasswordInfor1.setTextColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * MARK: UserDelegate Interface
     */

    @Override
    public void finishChangePassword(boolean success) {

    }

    /**
     * This is required by UserDataManagerDelegate. This screen only acts on finishResetPassword.
     */
    @Override
    public void finishLogin(boolean success, Token token) {

    }

    @Override
    public void finishLogin(boolean success, Token token, boolean isPushTokenRefreshNeeded) {

    }

    @Override
    public void finishResetPassword(boolean success, int reponseCode) {
        // The spinner is hidden for every response code, including unexpected ones.
        if(mSpinner != null) mSpinner.hide();
        // Only 400 keeps the form on screen with a red wrong-email message, so the user can
        // correct the address and resend. 200 and every other code replace the form with the
        // result layout.
        if (reponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            txtForgotPasswordInfor1.setText(MessageUtil.getMessage("password-reset.error.wrong-email"));
            txtForgotPasswordInfor1.setTextColor(getResources().getColor(R.color.red));
        } else if (reponseCode == HttpURLConnection.HTTP_OK) {
            txtResultCheck.setText(MessageUtil.getMessage("password-reset.infotext2"));
            txtResultCheck.setVisibility(View.VISIBLE);
            layoutResultCheck.setVisibility(View.VISIBLE);
            layoutResult.setVisibility(View.VISIBLE);
            layoutFormForgotpass.setVisibility(View.GONE);
        } else {
            txtResultCheck.setText(MessageUtil.getMessage("password-reset.error.unknown_error"));
            txtResultCheck.setTextColor(getResources().getColor(R.color.red));
            txtResultCheck.setVisibility(View.VISIBLE);
            layoutResultCheck.setVisibility(View.VISIBLE);
            layoutResult.setVisibility(View.VISIBLE);
            layoutFormForgotpass.setVisibility(View.GONE);
        }

    }

    @Override
    public void finishLogout(boolean success) {

    }

    @Override
    public void finishGetUserProfile(boolean success, User userProfile) {

    }

    @Override
    public void onAttach(Activity activity) {
        // mSpinner stays null if the host activity has no view with the spinner id. Every use of
        // it checks for null.
        super.onAttach(activity);
        //find the loading spinner of the hosting activity
        mSpinner = (CustomSpinner) this.getActivity().findViewById(R.id.spinner);
    }

}
