/*
 * Static helpers behind the login screen. They hide the keyboard, keep a username/password pair in
 * a private preferences file, and check whether saved credentials or an anonymous refresh token
 * exist. They also start login, anonymous or refresh-token login, MSISDN lookup, profile and
 * logout requests. Each request helper follows the same steps: use the caller's UserDataManager or
 * create one, attach the delegate, then fire the call, so results arrive through the delegate
 * rather than a return value. Credentials and the session token pass through static OTTApplication
 * fields, so sUserName/sPassword must be filled before doLogin and sToken before
 * doLoadUserProfile.
 */
package com.garrano.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.facebook.HttpMethod;
import com.garrano.OTTApplication;
import com.garrano.api.data.Token;
import com.garrano.api.datamanager.AbstractDataManager;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.utils.Constant;
import com.garrano.utils.Util;

public class LoginFragmentHelper {
	public final static String COM_GARRANO_CREDENTIAL = "com.garrano.credential";
	public final static String FIRST_TIME_LOGIN = "firstTimeLogin";
	private static final String LOG_TAG = LoginFragmentHelper.class.getSimpleName();
	public static void hideSoftKeyboard(Activity act) {
		// Returns quietly when there is no activity or no focused view, because the window token
		// to hide from is taken from the focused view.
		if (act == null || act.getCurrentFocus() == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);

	}

	private static final String PASSWORD = "password";

	private static final String USERNAME = "username";

	/**
	 * Saves whatever OTTApplication.sUserName and sPassword hold at this moment; commit() writes
	 * synchronously before returning.
	 */
	public static void storeCredentialInformation(Activity activity) {
		SharedPreferences sharedPref = activity.getSharedPreferences(COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(USERNAME, OTTApplication.sUserName);
		editor.putString(PASSWORD, OTTApplication.sPassword);
		editor.commit();

	}

	/**
	 * Resets the in-memory session (token and login mode) and removes both the saved
	 * username/password and the anonymous refresh-token entries, so both load checks below return
	 * false afterwards.
	 */
	public static void clearCredentialInformation(Activity activity) {
		OTTApplication.sToken = null;
		Constant.USER_LOGIN_MODE = Constant.USER_MODE.DEFAULT;
		SharedPreferences sharedPref = activity.getSharedPreferences(COM_GARRANO_CREDENTIAL,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(USERNAME);
		editor.remove(PASSWORD);
		editor.commit();
		SharedPreferencesUtil.remove(OTTApplication.getInstance().getBaseContext(),"anonymous_refresh_token");
		SharedPreferencesUtil.remove(OTTApplication.getInstance().getBaseContext(),"anonymous_refresh_token_expiration");
	}

	/**
	 * The activity argument is not used; values come from the application context. A missing
	 * expiration reads as 0L, and String.valueOf turns that into "0", so its length is at least 1.
	 * The product of lengths is therefore positive exactly when the refresh token is non-empty: ""
	 * gives 0*1 = 0 and false.
	 */
	public static boolean loadCredentialInformation(Activity activity) {
		Token token=new Token();
		token.refreshToken=SharedPreferencesUtil.getStringStore(OTTApplication.getInstance().getBaseContext(), "anonymous_refresh_token","");
		token.tokenExpiration=String.valueOf(SharedPreferencesUtil.getLongStore(OTTApplication.getInstance().getBaseContext(), "anonymous_refresh_token_expiration",0L));
		return token.refreshToken.length() *token.tokenExpiration.length() > 0;
	}

	/**
	 * Copies the saved pair into the static fields that doLogin reads, then reports whether both
	 * are non-empty: "bob" with "" gives 3*0 = 0 and false.
	 */
	public static boolean loadCredentialInformationByUsernameAndPassword(Activity activity) {
		SharedPreferences sharedPref = activity.getSharedPreferences(COM_GARRANO_CREDENTIAL,
				Context.MODE_PRIVATE);
		OTTApplication.sUserName = sharedPref.getString(USERNAME, "");
		OTTApplication.sPassword = sharedPref.getString(PASSWORD, "");
		return OTTApplication.sUserName.length() * OTTApplication.sPassword.length() > 0;
	}

	/**
	 * Reassigning the parameter is local only; a manager created here is not handed back to the
	 * caller.
	 */
	public static void doLogin(UserDataManagerDelegate delegate, UserDataManager mUserDataManager) {
		if (mUserDataManager == null)
			mUserDataManager = new UserDataManager();

		mUserDataManager.setDelegate(delegate);
		mUserDataManager.login(OTTApplication.sUserName, OTTApplication.sPassword);

	}

	public static void doLoginByRefreshToken(final UserDataManagerDelegate delegate, UserDataManager mUserDataManager) {
		Log.d(LOG_TAG,"[doLoginAsAnonymous]");
		// Missing token reads as "", which is still passed on to updateRefreshToken.
		String refreshToken = SharedPreferencesUtil.getStringStore(OTTApplication.getInstance(), "anonymous_refresh_token", "");
		if (mUserDataManager == null){
			mUserDataManager = new UserDataManager();
		}

		mUserDataManager.setDelegate(delegate);

		// Maps the token listener onto the login delegate: onReady reports success with the new
		// token, and onTokenExpired reports failure with a null token.
		mUserDataManager.updateRefreshToken(new AbstractDataManager.OnTokenReadyListener() {
			@Override
			public void onReady(Token token) {
				delegate.finishLogin(true, token);
			}

			@Override
			public void onTokenExpired() {
				delegate.finishLogin(false, null);
			}
		}, refreshToken);
	}

	public static void doLoginAsAnonymous(UserDataManagerDelegate delegate, UserDataManager mUserDataManager) {
		Log.d(LOG_TAG,"[doLoginAsAnonymous]");
		String refreshToken = SharedPreferencesUtil.getStringStore(OTTApplication.getInstance(), "anonymous_refresh_token", "");
		if (mUserDataManager == null){
			mUserDataManager = new UserDataManager();
		}
		mUserDataManager.setDelegate(delegate);
		// Sends the stored anonymous refresh token, or "" when none is saved.
		mUserDataManager.loginAsAnonymous(refreshToken);
	}

	/**
	 * Always uses a fresh manager. The GET request to the MSISDN URL from the CMS config is
	 * signed, and the configured simulated phone number is passed with the signature.
	 */
	public static void doLoginWithMSISDN(UserDataManagerDelegate.UserRegisterDataManagerDelegate delegate) {
		UserDataManager userDataManager = new UserDataManager();
		String simulatePhoneNumber = WebCMSDataManager.getInstance().getConfig().msisdnSimulatePhoneNumber;
		String url = WebCMSDataManager.getInstance().getMsisdnApiUrl();
		String authValue = Util.generatorMSISDNSignature(HttpMethod.GET,url, "YOUR_MSISDN_SHARED_KEY");

		userDataManager.setRegisterDelegate(delegate);
		userDataManager.getMsisdn(simulatePhoneNumber,authValue);
	}

    public static void doLoadUserProfile(UserDataManagerDelegate delegate, UserDataManager mUserDataManager) {
		if (mUserDataManager == null){
			mUserDataManager = new UserDataManager();
		}

		mUserDataManager.setDelegate(delegate);
		// Dereferences OTTApplication.sToken, so a login must have set it first.
		mUserDataManager.getUserProfile(OTTApplication.sToken.token);
	}

	public static void doLogout(UserDataManagerDelegate delegate, UserDataManager mUserDataManager){

		if (mUserDataManager == null){
			mUserDataManager = new UserDataManager();
		}

		mUserDataManager.setDelegate(delegate);
		mUserDataManager.logout();
	}

	/**
	 * Returns the saved username, or "" once clearCredentialInformation has run or nothing was
	 * stored.
	 */
	public static String getUserId(Activity mActivity){
		String userId;
		SharedPreferences sharedPref = mActivity.getSharedPreferences(COM_GARRANO_CREDENTIAL, Context.MODE_PRIVATE);
		userId = sharedPref.getString(USERNAME, "");
		return userId;
	}

}
