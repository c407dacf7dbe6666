package com.garrano.fragments.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds LoginFragment's views, buttons and credential watchers, then calls init. The layout comes
 * from LoginFragment.onCreateView, which picks it from the config, so this class inflates none of
 * its own.
 */
public final class LoginFragment_ extends LoginFragment
		implements HasViews, OnViewChangedListener {

	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only while init_ and super.onCreate run is this fragment's notifier the current one, so
		// the registration lands on it; the previous one is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Null before onCreateView and after onDestroyView.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// @EFragment names no layout: LoginFragment.onCreateView inflates the one the config picks,
		// and that view is kept for the lookups.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Cleared first so no lookup reaches the destroyed hierarchy.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding runs after super.onViewCreated, once the view exists.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		btnLogin = ((ButtonCustom) hasViews.findViewById(R.id.btnLogin));
		txt_t_and_cs = ((TextViewCustom) hasViews.findViewById(R.id.txt_t_and_cs));
		btnRegister = ((ButtonCustom) hasViews.findViewById(R.id.btnRegister));
		imgLogo = ((ImageView) hasViews.findViewById(R.id.imgLogo));
		ivHeaderBackground = ((NetworkImageView) hasViews.findViewById(R.id.ivHeaderBackground));
		tvBranding = ((TextViewCustom) hasViews.findViewById(R.id.tvBranding));
		tvRegisterSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvRegisterSymbol));
		tvAnonymousSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvAnonymousSymbol));
		tvQuestionCircle = ((TextViewCustom) hasViews.findViewById(R.id.tvQuestionCircle));
		tvUserSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvUserSymbol));
		tvLoginSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvLoginSymbol));
		tvAnoSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvAnoSymbol));
		tvPlusSymbol = ((TextViewCustom) hasViews.findViewById(R.id.tvPlusSymbol));
		txtForgotPass = ((TextViewCustom) hasViews.findViewById(R.id.txtForgotPass));
		txtTitle = ((TextViewCustom) hasViews.findViewById(R.id.txtTitle));
		txtUserName = ((EditText) hasViews.findViewById(R.id.txtUserName));
		txtPasswordLabel = ((TextViewCustom) hasViews.findViewById(R.id.txtPasswordLabel));
		txtPassword = ((EditText) hasViews.findViewById(R.id.txtPassword));
		btnAnonymous = ((ButtonCustom) hasViews.findViewById(R.id.btnAnonymous));
		{
			View view = hasViews.findViewById(R.id.transparentView);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LoginFragment_.this.transparentView();
					}
				});
			}
		}
		if (btnLogin != null) {
			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginFragment_.this.btnLogin();
				}
			});
		}
		if (btnRegister != null) {
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginFragment_.this.btnRegister();
				}
			});
		}
		if (btnAnonymous != null) {
			btnAnonymous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginFragment_.this.btnAnonymous();
				}
			});
		}
		if (txtForgotPass != null) {
			txtForgotPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginFragment_.this.txtForgotPass();
				}
			});
		}
		if (txt_t_and_cs != null) {
			txt_t_and_cs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginFragment_.this.txt_t_and_cs();
				}
			});
		}
		// User name and password are copied out after every edit, so both fields get the same
		// watcher.
		{
			final TextView view = ((TextView) hasViews.findViewById(R.id.txtUserName));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						LoginFragment_.this.textChanged(view);
					}
				});
			}
		}
		{
			final TextView view = ((TextView) hasViews.findViewById(R.id.txtPassword));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						LoginFragment_.this.textChanged(view);
					}
				});
			}
		}
		// init() runs last, after every field and listener above is set.
		init();
	}
}
