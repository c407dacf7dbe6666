/*
 * Shows the registration steps as four panels inside one layout: welcome, phone entry, confirm and
 * a shared loading panel. openScreen makes a panel visible and loads its CMS images. hideScreen
 * only hides one, so each step change hides the old panel before opening the new one. Clicks go
 * through onClick, either closing the fragment or calling the inherited RegistrationBUS for the
 * verify and confirm SMS steps. The phone field is pre-filled from an MSISDN lookup, and the login
 * button is enabled only while the welcome panel is opened.
 */
package com.garrano.modules.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.data.CMSImage;
import com.garrano.api.data.MsisdnResult;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

/**
 * Acts as the single click listener for all six clickable views wired in onCreateView.
 */
public class RegistrationFragment extends AbstractRegistrationFragment implements View.OnClickListener {

	private static final String LOG_TAG = "RegistrationFragment";
	private LinearLayout linearLayoutContentScreenWelcome;
	private LinearLayout linearLayoutContentScreenActive;
	private LinearLayout linearLayoutContentScreenConfirm;
	private RelativeLayout linearLayoutContentScreenLoading;
	private TextView txtInformationText;
	private TextView txtRegisterText;
	private TextView txtServiceInformation;
	private Button btnLogin;
	private Button btnRegister;
	private TextView txtActiveInformation;
	private TextView txtActivePhone;
	private EditText edtActivePhone;
	private TextView txtActiveInfomation;
	private TextView txtConfirmInformation;
	private TextView txtFilm;
	private TextView txtCsaladi;
	private TextView txtServicesInfomationConfirm;
	private Button btnActiveRegister;
	private Button btnRegisterConfirm;
	private TextView txtActiveCancel;
	private TextView txtConfirmCancel;
	private NetworkImageView imgLoading;
	private NetworkImageView imgRegWelcome;
	private NetworkImageView imgRegWelcomeLogo;
	private NetworkImageView imgRegActiveLogo;
	private NetworkImageView imgRegConfirm;
	private NetworkImageView imgRegConfirmFilm;
	private NetworkImageView imgRegConfirmCsaladi;

	private TextView txtLoading;

	/**
	 * Makes the "MSISDN entered" analytics event fire once per fragment instance, on the first
	 * text change. Text set before the watcher is attached is not counted. A later setText, such
	 * as the one in finishGetMsisdn, does fire the event.
	 */
	private boolean numberPhoneFirstEnter = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initUI must run first, because initText, setMsisdnValue and the listener wiring all use
		// the fields it looks up.
		View v = inflater.inflate(R.layout.fragment_registration, container, false);
		initUI(v);
		initText();
		setMsisdnValue(edtActivePhone);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnActiveRegister.setOnClickListener(this);
		txtActiveCancel.setOnClickListener(this);
		txtConfirmCancel.setOnClickListener(this);
		btnRegisterConfirm.setOnClickListener(this);

		edtActivePhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(numberPhoneFirstEnter){
					numberPhoneFirstEnter = false;
					GAFlurryHandler.getInstance().analyticsLogEvent("Registration",
                            "Signup: MSISDN entered",
                            "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The fragment always starts on the welcome panel. This also re-enables the login button.
		openScreen(REGISTER_SCREEN_TYPE.SCREEN_WELCOME);
		return v;
	}

	private void initText() {
		btnLogin.setText(MessageUtil.getMessage("log_in"));
		btnRegister.setText(MessageUtil.getMessage("register_welcome_popup_register_button_text"));
		txtInformationText.setText(Html.fromHtml(MessageUtil.getMessage("register_welcome_popup_information_text")));
		txtRegisterText.setText(MessageUtil.getMessage("register_welcome_popup_register_text"));
		txtServiceInformation.setText(Html.fromHtml(MessageUtil.getMessage("register_welcome_popup_service_text")));
		txtActiveInformation.setText(Html.fromHtml(MessageUtil.getMessage("register_active_popup_information_text")));
		txtActivePhone.setText(MessageUtil.getMessage("register_active_popup_phone_number_text"));
		// The hint is a fixed literal, unlike the other texts, which come from MessageUtil.
		edtActivePhone.setHint("20 1234567");
		txtActiveInfomation.setText(Html.fromHtml(MessageUtil.getMessage("reg_desc")));
		btnActiveRegister.setText(MessageUtil.getMessage("register_active_popup_activate_button_text"));
		txtActiveCancel.setText(MessageUtil.getMessage("cancel"));
		txtConfirmInformation.setText(Html.fromHtml(MessageUtil.getMessage("register_confirm_popup_information_text")));
		txtFilm.setText(MessageUtil.getMessage("register_confirm_popup_film_text"));
		txtCsaladi.setText(MessageUtil.getMessage("register_confirm_popup_csaladi_text"));
		txtServicesInfomationConfirm.setText(Html.fromHtml(MessageUtil.getMessage("register_confirm_popup_service_text")));
		btnRegisterConfirm.setText(MessageUtil.getMessage("Confirm"));
		txtConfirmCancel.setText(MessageUtil.getMessage("cancel"));
	}

	private void initUI(View v) {
		linearLayoutContentScreenWelcome = (LinearLayout) v.findViewById(R.id.linearLayoutContentScreenWelcome);
		linearLayoutContentScreenActive = (LinearLayout) v.findViewById(R.id.linearLayoutContentScreenActive);
		linearLayoutContentScreenConfirm = (LinearLayout) v.findViewById(R.id.linearLayoutContentScreenConfirm);
		linearLayoutContentScreenLoading = (RelativeLayout) v.findViewById(R.id.linearLayoutContentScreenLoading);
		btnLogin =(Button) v.findViewById(R.id.register_button_login);
		btnRegister = (Button) v.findViewById(R.id.register_button_register);
		txtInformationText = (TextView) v.findViewById(R.id.register_information_text);
		txtRegisterText = (TextView) v.findViewById(R.id.register_text);
		txtServiceInformation = (TextView) v.findViewById(R.id.register_service_information);
		txtActiveInformation = (TextView) v.findViewById(R.id.register_active_information_text);
		txtActivePhone = (TextView) v.findViewById(R.id.register_active_phone_text);
		edtActivePhone = (EditText) v.findViewById(R.id.register_active_phone);
		txtActiveInfomation = (TextView) v.findViewById(R.id.register_active_infomation);
		btnActiveRegister = (Button) v.findViewById(R.id.register_button_active);
		txtActiveCancel = (TextView) v.findViewById(R.id.register_cancel);
		txtConfirmInformation = (TextView) v.findViewById(R.id.register_confirm_information_text);
		txtFilm = (TextView) v.findViewById(R.id.register_confirm_film);
		txtCsaladi = (TextView) v.findViewById(R.id.register_confirm_csaladi);
		txtServicesInfomationConfirm = (TextView) v.findViewById(R.id.register_services_infomation);
		btnRegisterConfirm = (Button) v.findViewById(R.id.register_button_register_confirm);
		txtConfirmCancel = (TextView) v.findViewById(R.id.register_service_information_cancel);
		imgLoading = (NetworkImageView)v.findViewById(R.id.register_loading_img);
		txtLoading = (TextView) v.findViewById(R.id.register_loading_text);

		imgRegWelcome = (NetworkImageView) v.findViewById(R.id.img_reg_welcome);
		imgRegWelcomeLogo = (NetworkImageView) v.findViewById(R.id.img_reg_welcome_logo);
		imgRegActiveLogo = (NetworkImageView) v.findViewById(R.id.img_reg_active_logo);
		imgRegConfirm = (NetworkImageView) v.findViewById(R.id.img_reg_confirm);
		imgRegConfirmFilm = (NetworkImageView) v.findViewById(R.id.img_reg_confirm_film);
		imgRegConfirmCsaladi = (NetworkImageView) v.findViewById(R.id.img_reg_confirm_csaladi);
	}

	@Override
	public void openScreen(REGISTER_SCREEN_TYPE ScreenType) {
		disableLoginAction();
		if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE) {
			CMSImage cmsActiveLogo = getImgById(2985);
			if (cmsActiveLogo != null){
				loadImageForImageView(imgRegActiveLogo, cmsActiveLogo.url);
			}
			linearLayoutContentScreenActive.setVisibility(View.VISIBLE);
			GAFlurryHandler.getInstance().analyticsLogScreen("Signup: MSISDN page loaded");
		} else if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING || ScreenType == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING) {
			linearLayoutContentScreenLoading.setVisibility(View.VISIBLE);
		} else if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM) {
			CMSImage cmsConfirm = getImgById(2991);
			if (cmsConfirm != null) {
				loadImageForImageView(imgRegConfirm, cmsConfirm.url);
			}
			CMSImage cmsConfirmFilm = getImgById(2997);
			if (cmsConfirmFilm != null) {
				loadImageForImageView(imgRegConfirmFilm, cmsConfirmFilm.url);
			}
			CMSImage imgConfirmCsaladi = getImgById(2994);
			if (imgConfirmCsaladi != null) {
				loadImageForImageView(imgRegConfirmCsaladi, imgConfirmCsaladi.url);
			}
			linearLayoutContentScreenConfirm.setVisibility(View.VISIBLE);
			GAFlurryHandler.getInstance().analyticsLogScreen("Signup: Confirm page");
		} else {
			enableLoginAction();
			linearLayoutContentScreenWelcome.setVisibility(View.VISIBLE);
			CMSImage cmsWelcome = getImgById(2976);
			if (cmsWelcome != null) {
				loadImageForImageView(imgRegWelcome, cmsWelcome.url);
			}
			CMSImage cmsWelcomeLogo = getImgById(2979);
			if (cmsWelcomeLogo != null) {
				loadImageForImageView(imgRegWelcomeLogo, cmsWelcomeLogo.url);
			}
		}
	}

	@Override
	public void hideScreen(REGISTER_SCREEN_TYPE ScreenType) {
		if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE) {
			linearLayoutContentScreenActive.setVisibility(View.GONE);
		} else if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_WELCOME) {
			linearLayoutContentScreenWelcome.setVisibility(View.GONE);
		} else if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM) {
			linearLayoutContentScreenConfirm.setVisibility(View.GONE);
		} else if (ScreenType == REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING
				|| ScreenType == REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING) {
			linearLayoutContentScreenLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Both clickable and enabled are cleared, so the button neither reacts to taps nor looks
	 * active.
	 */
	private void disableLoginAction(){
		btnLogin.setClickable(false);
		btnLogin.setEnabled(false);
	}

	@Override
	protected void enableLoginAction(){
		btnLogin.setClickable(true);
		btnLogin.setEnabled(true);
	}

	@Override
	public void openActiveScreenLoading() {
		CMSImage cmsActiveLoading = getImgById(2988);
		if (cmsActiveLoading != null) {
			loadImageForImageView(imgLoading, cmsActiveLoading.url);
		}
		String txt = MessageUtil.getMessage("register_waiting_popup_information_text");
		initLoadingScreen(txtLoading, txt);
		openScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE_LOADING);
	}

	@Override
	public void openConfirmScreenLoading() {

		CMSImage cmsConfirmLoading = getImgById(3000);
		if (cmsConfirmLoading != null) {
			loadImageForImageView(imgLoading, cmsConfirmLoading.url);
		}
		String txt = MessageUtil.getMessage("register_passord_creation_popup_information_text");
		initLoadingScreen(txtLoading, txt);
		openScreen(REGISTER_SCREEN_TYPE.SCREEN_CONFIRM_LOADING);
	}

	@Override
	public void onDestroyView() {
		this.cancelCountDownUpdateInfo();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		this.cancelCountDownUpdateInfo();
		int id = view.getId();
		switch (id) {
			case R.id.register_button_login:
				closeRegistrationFragment();
				break;
			case R.id.register_button_active:
				// The trimmed phone text is validated. Passing a null subscription means
				// RegistrationBUS sends its default message body.
				registrationBUS.verifyRegistration(getActivity(), edtActivePhone.getText().toString().trim(), isNewRegistrationFlow, null);
				break;
			case R.id.register_cancel:
				closeRegistrationFragment();
				break;
			case R.id.register_button_register_confirm:
				registrationBUS.confirmRegistration(getActivity());
				break;
			case R.id.register_service_information_cancel:
				closeRegistrationFragment();
				break;
			case R.id.register_button_register:
				// The welcome panel is hidden explicitly, because openScreen for the phone-entry
				// panel does not hide it.
				hideScreen(REGISTER_SCREEN_TYPE.SCREEN_WELCOME);
				openScreen(REGISTER_SCREEN_TYPE.SCREEN_ACTIVE);
				break;
			default:
				break;
		}
		GAFlurryHandler.getInstance().doAnalyticsForButtonActionAtRegistrationPage(id);
	}

    @Override
    public void getMsisdnError(VolleyError error) {

    }

    @Override
	public void finishGetMsisdn(MsisdnResult msisdn) {
		super.finishGetMsisdn(msisdn);
        Log.d(LOG_TAG, "[finishGetMsisdn]: "+ msisdn);
		if (edtActivePhone!=null) edtActivePhone.setText(Util.verifyPhoneNumber(msisdn.msisdn));
	}

	@Override
	public void hideWaitingScreen() {
		super.hideWaitingScreen();
	}
}
