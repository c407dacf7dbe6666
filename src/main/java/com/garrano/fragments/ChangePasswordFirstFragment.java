/*
 * Lets the user replace their current password with a new one, and offers a Continue path to the
 * home page. Any edit in the three fields re-runs isFormValid to enable or disable the
 * set-password button. Pressing that button, or Done on the confirm field, runs verifyPasswords
 * through setPassword, which shows a numbered popup for each kind of failure. Only an OK result
 * starts UserDataManager.changePassword with the session token. This fragment, as the manager's
 * delegate, then receives finishChangePassword, which hides the spinner, records the new password
 * and either opens the home page or reports invalid credentials.
 */
package com.garrano.fragments;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * Implements UserDataManagerDelegate for the password change only; the login, logout, reset and
 * profile callbacks below are left empty.
 */
@EFragment(R.layout.change_password_first_time_v2)
public class ChangePasswordFirstFragment extends AbstractFragment implements UserDataManagerDelegate {

	public User mUser;
	public FragmentDelegate mDelegate;
	public boolean isRegistrationSuccess;

	/**
	 * Taken from the host activity's layout in onAttach, shown while a change request runs and
	 * hidden again in finishChangePassword.
	 */
	protected CustomSpinner mSpinner = null;

	@ViewById(R.id.page_header_btn_close)
	protected TextView btnClose;
	@ViewById(R.id.page_header_search_area)
	protected FrameLayout searchArea;
	@ViewById(R.id.change_pass_first_llChangePassContentLayout)
	protected LinearLayout mainContentLayout;
	@ViewById(R.id.page_header_title)
	protected TextView lbPageTitle;
	@ViewById(R.id.change_pass_first_txtCurrentPass)
	protected EditText etxtCurrentPass;
	@ViewById(R.id.change_pass_first_txtNewPass)
	protected EditText etxtNewPass;
	@ViewById(R.id.change_pass_first_txtConfirmNewPass)
	protected EditText etxtConfirmPass;
	@ViewById(R.id.change_pass_first_btnChangePass)
	protected RelativeLayout btnSetNewPass;
	@ViewById(R.id.btnContinue)
	protected RelativeLayout btnContinue;
	@ViewById(R.id.btnChangePassText)
	protected TextView lbBtnChangePassText;
	@ViewById(R.id.btnContinueText)
	protected TextView lbBtnContinueText;
	@ViewById(R.id.change_pass_first_registration_info)
	protected TextView lbChangePassInfo;
	@ViewById(R.id.change_pass_first_registration_success)
	protected TextView txtRegistrationSuccess;

	/**
	 * Replaced with a new instance on each valid submit, so every request has its own manager with
	 * this fragment as delegate.
	 */
	private UserDataManager mUserDataManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Navigation goes through the ScreenNavigation singleton; both Continue and a successful
		// change call its initHomePage.
		this.mDelegate = ScreenNavigation.getInstance();
		this.mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
	}

	@AfterViews
	public void init() {
		settupView();
	}

	private void settupView() {

		btnClose.setVisibility(View.GONE); // Hidden default.

		searchArea.setVisibility(View.GONE);

		// On tablets the form column is narrowed to half of Constant.SIZE.SCREEN_H, e.g. a value
		// of 1200 gives a width of 600.
		if (Util.isTablet(getActivity())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainContentLayout.getLayoutParams();
			lp.width = Constant.SIZE.SCREEN_H / 2;
			mainContentLayout.setLayoutParams(lp);
		}

		if (Util.isScreenHeightLowerThan481DPIs(getActivity())) {
		}

		txtRegistrationSuccess.setText(MessageUtil.getMessage("registration_success_text"));

		lbPageTitle.setText(MessageUtil.getMessage("newpassword.headertitle"));
		Log.i("Jane.Doe", "pageTitle: " + MessageUtil.getMessage("newpassword.headertitle"));

		lbChangePassInfo.setText(Html.fromHtml(MessageUtil.getMessage("update_password_logo_text")));
		etxtCurrentPass.setHint(MessageUtil.getMessage("enter_current_password"));
		etxtNewPass.setHint(MessageUtil.getMessage("enter_new_password"));
		etxtConfirmPass.setHint(MessageUtil.getMessage("confirm_new_password"));
		// Both button labels are forced to upper case whatever case the message text has.
		lbBtnChangePassText.setText(MessageUtil.getMessage("set_new_password").toUpperCase());
		lbBtnContinueText.setText(MessageUtil.getMessage("update_password_continue_btn").toUpperCase());

		// if a registration password is available show it in editText
		if (!Constant.REGISTRATION_PASSWORD.trim().isEmpty()) {

			// The registration password is consumed once: clearing the constant leaves the field
			// empty on a later visit, and plain text input shows the prefilled value instead of
			// masking it.
			etxtCurrentPass.setText(Constant.REGISTRATION_PASSWORD.trim());
			Constant.REGISTRATION_PASSWORD = "";
			etxtCurrentPass.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		etxtConfirmPass.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Done on the last field submits just like the button; returning false leaves the
				// event unconsumed so the default Done handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					etxtConfirmPass.clearFocus();
					btnSetNewPass();
				}
				return false;
			}
		});
	}

	@Click(R.id.change_pass_first_btnChangePass)
	public void btnSetNewPass() {

		// setPassword shows its own popup for each failure, so only the OK case needs handling
		// here.
		if (this.setPassword() == Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK) {
			mSpinner.show();
			mUserDataManager = new UserDataManager();
			mUserDataManager.setDelegate(this);
			// Both passwords are trimmed before sending, matching the trimmed checks in
			// verifyPasswords; the token comes from the shared OTTApplication.sToken.
			mUserDataManager.changePassword(OTTApplication.sToken.token, etxtCurrentPass.getText().toString().trim(), etxtNewPass
					.getText().toString().trim());
		}
	}

	@Click(R.id.btnContinue)
	public void btnContinue() {
		// Uses MainActivity's spinner, not mSpinner, and nothing in this class hides it again.
		MainActivity.getInstance().mSpinner.show();
		// Continue stays disabled for 1000 ms, so a second tap inside that window does not call
		// initHomePage again.
		btnContinue.setEnabled(false);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				btnContinue.setEnabled(true);
			}
		}, 1000);

		mDelegate.initHomePage();
		GAFlurryHandler.getInstance().analyticsLogEvent("Login", "Welcome page: Clicked on Continue", "");
	}

	@TextChange({ R.id.change_pass_first_txtNewPass, R.id.change_pass_first_txtCurrentPass, R.id.change_pass_first_txtConfirmNewPass })
	public void textChanged(TextView txt) {
		// Runs on every edit in any of the three fields, so the button state always reflects the
		// current contents.
		this.btnSetNewPass.setEnabled(this.isFormValid());
	}

	private boolean isFormValid() {
		// The product of the three trimmed lengths is zero when any field is blank, e.g. 5*0*7 = 0
		// disables the button while 5*6*6 = 180 enables it.
		int length = this.etxtCurrentPass.getText().toString().trim().length() * this.etxtNewPass.getText().toString().trim().length()
				* this.etxtConfirmPass.getText().toString().trim().length();
		return length == 0 ? false : true;
	}

	/**
	 * Checks in order: the trimmed new password must be at least 4 long, then new and confirm must
	 * match untrimmed. E.g. new "abc" yields SHORT_PASS even if confirm differs, while new "abcd"
	 * with confirm "abcd " passes length but yields NOT_MATCH.
	 */
	private Constant.PASSWORD_VERIFICATION verifyPasswords() {

		Constant.PASSWORD_VERIFICATION passVeri;

		if (this.isFormValid()) {

			if (etxtNewPass.getText().toString().trim().length() < 4) {
				passVeri = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_SHORT_PASS;
			} else if (!etxtNewPass.getText().toString().equals(etxtConfirmPass.getText().toString())) {
				passVeri = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NOT_MATCH;
			} else {
				passVeri = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_OK;
			}

		} else if (etxtCurrentPass.getText().toString().trim().length() == 0) {
			passVeri = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_CURRENT_PASS_BLANK;
		} else {
			// Reached when current is filled but new or confirm is blank, so a blank confirm field
			// is also reported as a blank new password.
			passVeri = Constant.PASSWORD_VERIFICATION.PASSWORD_VERIFICATION_NEW_PASS_BLANK;
		}

		return passVeri;
	}

	private Constant.PASSWORD_VERIFICATION setPassword() {

		// The keyboard is hidden before any popup appears.
		Util.hideSoftKeyboard(getActivity());

		Constant.PASSWORD_VERIFICATION verify = verifyPasswords();

		switch (verify) {

		case PASSWORD_VERIFICATION_OK:
			break;
		case PASSWORD_VERIFICATION_CURRENT_PASS_BLANK:
			// The second argument is the popup id given to CustomPopup.getInstance: validation
			// failures use 1 to 4, and finishChangePassword uses 5 and 6.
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
		final CustomPopup customPopup = CustomPopup.getInstance(getActivity(), popupID);

		OnClickListener[] listeners = new OnClickListener[] { new OnClickListener() {

			@Override
			public void onClick(View v) {
				customPopup.closePopup();
			}
		} };

		// Each popup has a single button, labelled with the "ok" message, whose listener closes
		// that same popup instance.
		String[] titles = new String[] { MessageUtil.getMessage("ok") };

		customPopup.showPopup("", message, 1, titles, listeners, null);
	}

	@Override
	public void finishLogin(boolean _success, Token _token) {
	}

	@Override
	public void finishLogin(boolean _success, Token _token, boolean _isPushTokenRefreshNeeded) {
	}

	@Override
	public void finishLogout(boolean _success) {
	}

	@Override
	public void finishChangePassword(boolean _success) {

		// Hidden first, whatever the outcome.
		mSpinner.hide();

		if (_success) {

			// The new trimmed password is put into OTTApplication.sPassword before the credentials
			// are stored through LoginFragmentHelper.
			OTTApplication.sPassword = etxtNewPass.getText().toString().trim();
			LoginFragmentHelper.storeCredentialInformation(MainActivity.getInstance());

			// The confirmation popup is requested before navigating to the home page.
			showErrorMessage(MessageUtil.getMessage("new_password_set_msg"), 5);
			mDelegate.initHomePage();
		} else {
			// On failure the fields keep their contents, so the user can correct them and submit
			// again.
			showErrorMessage(MessageUtil.getMessage("invalid_credentials_msg"), 6);
		}
	}

	@Override
	public void finishResetPassword(boolean success, int reponseCode) {
	}

	@Override
	public void finishGetUserProfile(boolean success, User sUser) {
	}
}
