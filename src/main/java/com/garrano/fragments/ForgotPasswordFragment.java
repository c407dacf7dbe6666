/*
 * Shows the forgotten-password screen. After the views are bound, settupView fills the title, the
 * HTML body and the button label from MessageUtil, adds header padding on short screens and logs
 * the screen view. The return button asks the ScreenNavigation delegate to close this fragment.
 */
package com.garrano.fragments;

import android.app.Activity;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.User;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forgotpassword)
public class ForgotPasswordFragment extends AbstractFragment {

	public User mUser;
	public FragmentDelegate mDelegate;

	@ViewById
	protected TextView btnReturnToLoginText;
	@ViewById
	protected TextView txtContentText;
	@ViewById
	protected TextView txtTitle;
	@ViewById
	protected RelativeLayout btnReturnToLogin;
	@ViewById
	protected LinearLayout layout_header_forgotpass;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mDelegate = ScreenNavigation.getInstance();
	}

	@AfterViews
	public void init() {
		this.settupView();
	}

	private void settupView() {

		if (Util.isScreenHeightLowerThan481DPIs(getActivity())) {
			// Applied only when isScreenHeightLowerThan481DPIs is true; setPadding takes pixel
			// values.
			layout_header_forgotpass.setPadding(20, 10, 20, 10);
		}

		txtContentText.setText(Html.fromHtml(MessageUtil.getMessage("forgot_password_content")));
		txtTitle.setText(MessageUtil.getMessage("forgotten_your_password_title"));
		btnReturnToLoginText.setText(MessageUtil.getMessage("return_to_log_in"));

		// GA
		GAFlurryHandler.getInstance().analyticsLogScreen("Forgot PW Page loaded");

	}

	@Click
	public void btnReturnToLogin() {
		// Relies on mDelegate, which onAttach sets from the ScreenNavigation singleton.
		mDelegate.closeForgotPasswordFragment();
	}
}
