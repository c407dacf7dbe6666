/*
 * Handles the results of user data manager calls: login, logout, profile and MSISDN results are
 * written into the static fields on OTTApplication and into shared preferences. A successful login
 * with a token goes to tokenUpdate, which saves the refresh token, its expiration and the
 * logged-in flag. When asked, it also sends the stored push token to the server, then broadcasts
 * "uux.login.finished" with the current user name. Logout clears the same keys and the static
 * token and user. LoginFragment's callback subclasses this class to add screen navigation on top.
 */
package com.garrano.fragments.login;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.garrano.OTTApplication;
import com.garrano.api.data.MsisdnResult;
import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.api.utils.SharedPreferencesUtil;

public class LoginBUS implements UserDataManagerDelegate,UserDataManagerDelegate.UserRegisterDataManagerDelegate{
	@Override
	public void finishLogin(boolean status,Token token) {
		// tokenUpdate runs again here only when status is true, so a failed login leaves the
		// stored refresh token and the logged-in flag as they were.
		finishLogin(status, token, true);
		if(status){
			tokenUpdate(token);
		}
	}

	@Override
	public void finishLogin(boolean status,Token token, boolean isPushTokenRefreshNeeded) {
		 
		if(status){

			if(token != null){
			
				tokenUpdate(token);
								
				 if(isPushTokenRefreshNeeded){
					 UserDataManager udm = new UserDataManager();
					 udm.sendDevicePushToken(token.token, SharedPreferencesUtil.getStringStore(OTTApplication.sContext, "push_token", ""));
				 }
				 // broadcast here
				 // after doing user data manager login
				 sendBroadcastEvent(OTTApplication.sUserName);
			}
				
		}
			
	}

	/**
	 * A token counts as usable only when both its expiration and its refresh token are non-empty.
	 * Otherwise all three preference keys are removed, so no earlier session survives a partial
	 * token. tokenExpiration must be a decimal number: for example "3600" is stored as the long
	 * 3600, while a non-numeric value makes Long.parseLong throw NumberFormatException.
	 */
	private void tokenUpdate(Token token) {
		if(token != null && token.tokenExpiration != null && !token.tokenExpiration.equals("") &&
				token.refreshToken != null && !token.refreshToken.equals("")){
			OTTApplication.sToken = token;
			SharedPreferencesUtil.setStringStore(OTTApplication.getInstance(), "anonymous_refresh_token", token.refreshToken);
			SharedPreferencesUtil.setLongStore(OTTApplication.getInstance(), "anonymous_refresh_token_expiration",Long.parseLong(token.tokenExpiration));
			SharedPreferencesUtil.setBooleanStore(OTTApplication.getInstance(),"IS_USER_LOGGED_IN", true);
		}else{
			SharedPreferencesUtil.remove(OTTApplication.getInstance(), "anonymous_refresh_token");
			SharedPreferencesUtil.remove(OTTApplication.getInstance(), "anonymous_refresh_token_expiration");
			SharedPreferencesUtil.remove(OTTApplication.getInstance(),"IS_USER_LOGGED_IN");
		}
	}

	private void sendBroadcastEvent(String username) {
	    Context context = OTTApplication.getInstance().getApplicationContext();
	    Intent intent = new Intent("uux.login.finished");
	    // Setting the package limits delivery of the broadcast to receivers in this app.
	    intent.setPackage(context.getPackageName());
	    intent.putExtra("broadcast_string", username);
	    context.sendBroadcast(intent);
	}

	@Override
	public void finishLogout(boolean status) {
		// On success the logged-in flag is set to false rather than removed, unlike the
		// failed-token branch of tokenUpdate.
		if(status){
			OTTApplication.sToken = null;
			OTTApplication.sUser = null;
			SharedPreferencesUtil.remove(OTTApplication.getInstance().getBaseContext(), "anonymous_refresh_token");
			SharedPreferencesUtil.remove(OTTApplication.getInstance().getBaseContext(), "anonymous_refresh_token_expiration");
			SharedPreferencesUtil.setBooleanStore(OTTApplication.getInstance(),"IS_USER_LOGGED_IN", false);
		}
	}

	@Override
	public void finishGetUserProfile(boolean success, User user) {
		if(success){
			OTTApplication.sUser = user;
		}
	}

	@Override
	public void finishChangePassword(boolean success) {

	}

	@Override
	public void finishGetMsisdn(MsisdnResult msisdnResult) {
		// A null result changes nothing; otherwise the result's token goes through the same
		// store-or-clear rule as a login. The broadcast is skipped when no user name is known.
		if(msisdnResult != null){
			tokenUpdate(msisdnResult.token);
			if(OTTApplication.sUserName != null){
				sendBroadcastEvent(OTTApplication.sUserName);
			}
		}
	}

	@Override
	public void getMsisdnError(VolleyError e) {

	}

	@Override
	public void finishResetPassword(boolean success, int reponseCode) {
		
	}

}
