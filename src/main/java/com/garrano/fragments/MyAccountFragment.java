/*
 * Loads and shows the signed-in user's profile. The fields are bound first, then initLayout shows
 * the spinner and starts the request through LoginFragmentHelper with this fragment as delegate.
 * The answer arrives in finishGetUserProfile, which hides the spinner and fills the texts, or
 * shows an error message. The other delegate callbacks are ignored.
 */
package com.garrano.fragments;

import android.app.Activity;
import android.view.View;

import com.garrano.api.data.Token;
import com.garrano.api.data.User;
import com.garrano.api.datamanager.UserDataManager;
import com.garrano.api.datamanager.UserDataManagerDelegate;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.CustomSpinner;
import com.garrano.fragments.login.LoginFragmentHelper;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * "My account" page opened from the side menu: shows the signed-in user's profile as the security
 * API returns it for the current token.
 */
@EFragment(R.layout.my_account_fragment)
public class MyAccountFragment extends AbstractFragment implements UserDataManagerDelegate {

	protected CustomSpinner mSpinner = null;

	@ViewById
	protected TextViewCustom tvMyAccountTitle;
	@ViewById
	protected TextViewCustom tvMyAccountName;
	@ViewById
	protected TextViewCustom tvMyAccountUserName;
	@ViewById
	protected TextViewCustom tvMyAccountEmail;
	@ViewById
	protected TextViewCustom tvMyAccountPhone;
	@ViewById
	protected TextViewCustom tvMyAccountMessage;

	/**
	 * One manager per fragment instance, handed to LoginFragmentHelper for each load.
	 */
	private UserDataManager mUserDataManager = new UserDataManager();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity may have no spinner. Every show and hide checks for null.
		mSpinner = (CustomSpinner) getActivity().findViewById(R.id.spinner);
	}

	@AfterViews
	public void initLayout() {
		tvMyAccountTitle.setText(MessageUtil.getMessage("navigation.myaccount.name"));
		if (mSpinner != null) mSpinner.show();
		LoginFragmentHelper.doLoadUserProfile(this, mUserDataManager);
	}

	@Override
	public void finishGetUserProfile(boolean success, User user) {
		if (mSpinner != null) mSpinner.hide();
		if (success) {
			// trim removes the joining space when one part is empty, e.g. "" and "Smith" give
			// "Smith".
			tvMyAccountName.setText((user.firstName + " " + user.lastName).trim());
			tvMyAccountUserName.setText(user.userName);
			tvMyAccountEmail.setText(user.email);
			tvMyAccountPhone.setText(user.phoneNumber);
			// Hidden on success, so an error text does not stay next to loaded data.
			tvMyAccountMessage.setVisibility(View.GONE);
		} else {
			tvMyAccountMessage.setText(MessageUtil.getMessage("unknown_error"));
			tvMyAccountMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This page only requests the profile, so the login, logout and password callbacks have
	 * nothing to do.
	 */
	@Override
	public void finishLogin(boolean ok, Token token) {
	}

	@Override
	public void finishLogin(boolean ok, Token token, boolean fromRefreshToken) {
	}

	@Override
	public void finishLogout(boolean ok) {
	}

	@Override
	public void finishChangePassword(boolean ok) {
	}

	@Override
	public void finishResetPassword(boolean ok, int errorCode) {
	}
}
