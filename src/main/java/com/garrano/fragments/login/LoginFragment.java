/*
 * Builds the login screen and drives its login, anonymous browse, register and password-reset
 * actions. The remote config chooses between two layouts and sets which labels and icons init
 * fills in. Typing updates the static user name and password on OTTApplication. Login is then
 * gated by isFormValid and isDataValid before LoginFragmentHelper performs it. Both login paths
 * finish in LoginCallBack, which stores state through LoginBUS and then opens either the
 * first-login change-password screen or the home page.
 */
package com.garrano.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Token;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.PhoneNumberValidator;
import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomPopup;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.factories.DeviceFactory;
import com.garrano.fragments.AbstractFragment;
import com.garrano.fragments.FragmentDelegate;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.EmailValidator;
import com.garrano.utils.ImageCacheManager;
import com.garrano.utils.ImageDownloadUtil;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.Date;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class LoginFragment extends AbstractFragment{
	public FragmentDelegate mDelegate;
	@ViewById
	protected ButtonCustom btnLogin;
	@ViewById
	protected TextViewCustom txt_t_and_cs;
	@ViewById
	protected ButtonCustom btnRegister;
	@ViewById
	protected ImageView imgLogo;
	@ViewById
	protected NetworkImageView ivHeaderBackground;
	
	@ViewById
	protected TextViewCustom tvBranding,tvRegisterSymbol,tvAnonymousSymbol,tvQuestionCircle,tvUserSymbol,tvLoginSymbol,tvAnoSymbol,tvPlusSymbol;

	private UserDataManager mUserDataManager = new UserDataManager();
	private ImageDownloadUtil imageDownloadUtil;
	@ViewById
	protected TextViewCustom txtForgotPass;

	@ViewById
	protected TextViewCustom txtTitle;

	@ViewById
	protected EditText txtUserName;

	@ViewById
	protected TextViewCustom txtPasswordLabel;
	

	@ViewById
	protected EditText txtPassword;
	
	@ViewById
	ButtonCustom btnAnonymous;
	public static final String LOGINFIRST = "loginfirst";
	
	protected CustomSpinner mSpinner = null;
	
	private String loginPageLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the config value "FE-2043" selects the v2 layout; any other value inflates the
		// default layout. init later reads the same stored value to decide which views to fill.
		loginPageLayout=WebCMSDataManager.getInstance().getConfig().loginPageLayout;
		View view;
		if(loginPageLayout.equalsIgnoreCase("FE-2043")){
			view = inflater.inflate(R.layout.fragment_login_v2, container, false);
		}else{
			view = inflater.inflate(R.layout.fragment_login, container, false);
		}
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The delegate and the shared spinner are looked up when the fragment attaches, before
		// init runs. The spinner lives in the activity's layout, so mSpinner can be null, and each
		// use checks for that.
		mDelegate = ScreenNavigation.getInstance();
		mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
		
	}
	
	@Click
	public void transparentView() {
		LoginFragmentHelper.hideSoftKeyboard(getActivity());
	}
	
	@AfterViews
	public void init() {
		boolean isRegisterButton = WebCMSDataManager.getInstance().getConfig().registerButtonAndroidEnable;
		if (isRegisterButton == false) {
			btnRegister.setVisibility(View.GONE);
		} else {
			btnRegister.setVisibility(View.VISIBLE);
		}
		imageDownloadUtil=new ImageDownloadUtil();
		imageDownloadUtil.downloadPromoImages_v2();
		
		btnRegister.requestFocus();
		// Pressing the keyboard's Done action in the password field runs the same checks and login
		// as the login button.
		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					doLogin();
					handled = true;
				}
				return handled;
			}
		});

	
		// On short screens the default layout scales the logo to three quarters, e.g. 200 by 120
		// becomes 150 by 90, with integer division rounding down.
		if( Util.isScreenHeightLowerThan481DPIs(getActivity()) && !loginPageLayout.equalsIgnoreCase("FE-2043")){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgLogo.getLayoutParams();
			params.height = params.height * 3 / 4;
			params.width = params.width * 3 / 4;
			params.topMargin = 10;
			imgLogo.setLayoutParams(params);
		}
		// In default mode, values the user typed earlier are put back into the fields from the
		// static fields.
		if(Constant.USER_LOGIN_MODE==Constant.USER_MODE.DEFAULT){
			txtUserName.setText(OTTApplication.sUserName);
			txtPassword.setText(OTTApplication.sPassword);
		}
		txtTitle.setText(MessageUtil.getMessage("your_tn_mobile_phone_no"));
		btnLogin.setText(MessageUtil.getMessage("login"));
		btnRegister.setText(MessageUtil.getMessage("loginpage.register"));
		btnAnonymous.setText(MessageUtil.getMessage("loginpage.justbrowse"));
		txtForgotPass.setText(MessageUtil.getMessage("request_new_password"));
		if(loginPageLayout.equalsIgnoreCase("FE-1427")){
			txtPasswordLabel.setText(MessageUtil.getMessage("password"));
			txt_t_and_cs.setText(MessageUtil.getMessage("t_and_cs"));
		}
		else if(loginPageLayout.equalsIgnoreCase("FE-2043")){
			tvBranding.setText(MessageUtil.getMessage("loginpage.headline"));
			txtTitle.setText(MessageUtil.getMessage("log_in").toUpperCase());
			tvPlusSymbol.setText(getActivity().getString(R.string.fa_plus_circle));
			tvRegisterSymbol.setText(getActivity().getString(R.string.login_fa_chevron_right));
			tvAnonymousSymbol.setText(getActivity().getString(R.string.login_fa_chevron_right));
			tvQuestionCircle.setText(getActivity().getString(R.string.login_fa_question_circle));
			tvUserSymbol.setText(getActivity().getString(R.string.login_fa_user));
			tvLoginSymbol.setText(getActivity().getString(R.string.login_fa_chevron_right));
			
			// Each hint is wrapped in two small tags, so it renders at a reduced size.
			txtUserName.setHint(Html.fromHtml("<small><small>" + MessageUtil.getMessage("loginpage.phonenumber") + "</small></small>"));
			txtPassword.setHint(Html.fromHtml("<small><small>" + MessageUtil.getMessage("loginpage.passwordfield") + "</small></small>"));
			txtForgotPass.setPaintFlags(txtForgotPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtTitle.setText(MessageUtil.getMessage("log_in"));
			
			tvAnoSymbol.setText(getActivity().getString(R.string.fa_plus_circle));
			tvPlusSymbol.setText(getActivity().getString(R.string.fa_eye));
			String bgUrl;
			if (Constant.SCREENMODE == DeviceFactory.SCREEN_MODE.LANDSCAPE) {
				bgUrl=WebCMSDataManager.getInstance().getConfig().login_background_tablet;
			}else{
				bgUrl=WebCMSDataManager.getInstance().getConfig().login_background_phone;
			}
			// The background image is prefetched only for a non-empty URL, but the header view is
			// given the URL either way.
			if(bgUrl.length()>0){
				imageDownloadUtil.downloadLoginImages_v2(bgUrl);
			}
			ivHeaderBackground.setImageUrl(bgUrl, ImageCacheManager.getInstance().getImageLoader());
		}
		sendBroadcastEvent();

		//Prefetch EPG data at the login screen
		if (WebCMSDataManager.getInstance().getConfig().sideMenuLiveTVEnable)
			preloadEPGDataForOneDayOnTablet();
	}


	private void preloadEPGDataForOneDayOnTablet(){
		ContentDataManager cdm = new ContentDataManager();
		cdm.loadEPGDataForOneDay( new Date(),"");
	}
	
	
	private void sendBroadcastEvent() {
	    Intent intent = new Intent("uux.app.last_open");
	    OTTApplication.getInstance().getApplicationContext().sendBroadcast(intent);
	}


	@Click
	public void btnLogin(){
		doLogin();
	}

	private void hideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Click
	public void btnRegister(){

		hideSoftKeyboard();
		if("tab".equals(Util.getDevice())){
			if(!Util.checkSimExist(getActivity()) )
			{
				GAFlurryHandler.getInstance().analyticsLogScreen("Registeration TABLET popup");
				if (WebCMSDataManager.getInstance().getConfig().registrationSelectionEnabled)
				{
					CustomPopup.showPopupRegistrationOnTablet();
				}
				else
				{
					final CustomPopup customPopup = CustomPopup.getInstance(getActivity(), 12345	);
					View.OnClickListener[] listeners = new View.OnClickListener[] { new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							customPopup.closePopup();
						}
					} };

					customPopup.showPopup("", MessageUtil.getMessage("reg_message"), 1, new String[] { MessageUtil.getMessage("sms_message_confirm_body") }, listeners,null);
				}
			}
			else
			{
				imageDownloadUtil.downloadAllRemainingRegistrationImages();
				GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Register Now");
				mDelegate.openRegistrationFragment();
			}
		}else{
			imageDownloadUtil.downloadAllRemainingRegistrationImages();
			GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Register Now");
			mDelegate.openRegistrationFragment();
		}
		GAFlurryHandler.getInstance().analyticsLogEventForGA("Login", "User clicks on Register button", "");
		ScreenNavigation.getInstance().isShowRegisterPopup=true;
	}
	
	@Click
	public void btnAnonymous(){
		hideSoftKeyboard();
		// If the app is already in anonymous mode, the screen is simply closed and no second
		// anonymous login starts.
		if(Constant.USER_LOGIN_MODE==Constant.USER_MODE.ANONYMOUS){
			ScreenNavigation.getInstance().closeLoginAnonymousFragment();
		}else{
		
		LoginFragmentHelper.hideSoftKeyboard(getActivity());
		if (mSpinner != null) mSpinner.show();
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Writing false here means a successful anonymous login skips the first-login
		// change-password screen and goes to the home page.
		editor.putBoolean(LOGINFIRST, false);
		editor.commit();
		GAFlurryHandler.getInstance().analyticsLogEventForGA("Login", "User clicks on Browse only button","");
		LoginFragmentHelper.doLoginAsAnonymous(new LoginCallBack(Constant.USER_MODE.ANONYMOUS),mUserDataManager);
	  }
	}

	/**
	 * Carries the login mode into the shared completion logic; the mode becomes the global
	 * USER_LOGIN_MODE only when the login succeeds.
	 */
	private class LoginCallBack extends LoginBUS{
		Constant.USER_MODE mode;
		public LoginCallBack(Constant.USER_MODE mode){
			this.mode = mode;
		}
		@Override
		public void finishLogin(boolean status, Token token) {
			// The spinner is hidden before anything else, so it goes away on failure too. The call
			// to super then stores the token and broadcasts before navigation happens.
			if (mSpinner != null) mSpinner.hide();
			super.finishLogin(status, token);
			if(status){
				Constant.USER_LOGIN_MODE = mode;
				if(Constant.USER_LOGIN_MODE==Constant.USER_MODE.DEFAULT){
					LoginFragmentHelper.storeCredentialInformation(getActivity());
				}
				//The first login opens the change password screen.
				SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
				// The flag defaults to true, so the first successful login opens the
				// change-password screen; it is then set to false, and later logins go to the home
				// page.
				boolean first = sharedPref.getBoolean(LOGINFIRST, true);
				if(first){
					mDelegate.openChangePasswordFirstFragment(false);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean(LOGINFIRST, false);
	 			    editor.commit();
		   		}
				else {
					mDelegate.initHomePage();
				}
				GAFlurryHandler.getInstance().analyticsLogEvent("Login", "User logged in successfully","");
			} else {
				//To handle invalid user
				showErrorMessage(MessageUtil.getMessage("email_phone_number_or_pwd_incorrect_msg"));
				GAFlurryHandler.getInstance().analyticsLogEvent("Login", "Manual Login incorrect","");
				GAFlurryHandler.getInstance().analyticsLogEvent("Error", "Credentials error", "");
			}
			
		}
	}

	private void doLogin() {
		// isFormValid only checks that both fields are non-empty. isDataValid then checks the
		// content and shows a popup when it rejects the input.
		if(isFormValid()){
			LoginFragmentHelper.hideSoftKeyboard(getActivity());
			if(isDataValid()){
				if (mSpinner != null) mSpinner.show();
				LoginFragmentHelper.doLogin(new LoginCallBack(Constant.USER_MODE.DEFAULT),mUserDataManager);
			}
		}
	}
	
	@AfterTextChange({R.id.txtUserName, R.id.txtPassword})
	public void textChanged(TextView txt) {
	    if(txt == txtUserName){
	    	OTTApplication.sUserName = txtUserName.getText().toString();

	    }else if(txt == txtPassword) {
	    	OTTApplication.sPassword = txtPassword.getText().toString();
	    }
	    // The login button stays disabled until both fields hold at least one character.
	    btnLogin.setEnabled(isFormValid());
	}
	
	private boolean isFormValid(){
		// The product of the two lengths is zero exactly when either field is empty, e.g. lengths
		// 7 and 0 give 0, so the form is invalid.
		if(OTTApplication.sUserName.length() * OTTApplication.sPassword.length() == 0)
			return false;
		return true;
	}

	/**
	 * Returns the first failing rule. "abc" has length 3, below 5, so it gets username_too_short.
	 * "abcde12" passes the length rule but is neither an email address nor a phone number, so it
	 * gets the second message.
	 */
	private boolean isDataValid(){
		String message = "";
		if(OTTApplication.sUserName.length() < 5){
			message = MessageUtil.getMessage("username_too_short");
		} else if(!(isEmail(OTTApplication.sUserName) || isPhoneNumber(OTTApplication.sUserName) )){
			message = MessageUtil.getMessage("please_enter_a_valid_phone_no_or_email_id_to_login");
		}
		// message stays the same empty literal unless a branch reassigns it, so the identity
		// comparison tells whether an error was set.
		if ("" != message)
			showErrorMessage(message);
		return "" == message;
	}
	
	private boolean isEmail(String input){
		 EmailValidator eva =  new EmailValidator();
		 return eva.validate(input);
	}
	private boolean isPhoneNumber(String input){
		 PhoneNumberValidator pnva =  new PhoneNumberValidator();
		 return pnva.validate(input);
	}

	private void showErrorMessage(String message){
		// The popup has one OK button, and its listener only closes the popup.
		final CustomPopup customPopup = CustomPopup.getInstance(getActivity(), 1234	);
		View.OnClickListener[] listeners = new View.OnClickListener[] { new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				customPopup.closePopup();
			}
		} };

		customPopup.showPopup("", message, 1, new String[] { MessageUtil.getMessage("ok") }, listeners,null);
	}
	
	@Click
	public void txtForgotPass(){
		LoginFragmentHelper.hideSoftKeyboard(getActivity());
		String config = WebCMSDataManager.getInstance().getConfig().passwordReset;
		
		// The config value is compared without regard to case. Only "email" opens the
		// password-reset screen; any other value, including null, opens the forgot-password
		// screen.
		if("email".equalsIgnoreCase(config)){
			mDelegate.openPasswordResetFragmentTennis();
		}else{
			mDelegate.openForgotPasswordFragment();
		}
	}
	
	@Click
	public void txt_t_and_cs(){
		
		// The terms URL from the config is opened in whatever app handles a view intent.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebCMSDataManager.getInstance().getConfig().urlsTermsandconditionsTn));
		startActivity(browserIntent);
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
