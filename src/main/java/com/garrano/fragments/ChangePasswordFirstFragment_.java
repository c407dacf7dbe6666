package com.garrano.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds ChangePasswordFirstFragment's views, its two buttons and the text watchers of the three
 * password fields, then calls init. ScreenNavigation creates this subclass; the superclass alone
 * never sets its @ViewById fields.
 */
public final class ChangePasswordFirstFragment_ extends ChangePasswordFirstFragment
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
		// A view returned by the superclass wins; change_password_first_time_v2 is inflated only
		// when it returns null. attachToRoot is false because the fragment manager attaches the
		// view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.change_password_first_time_v2, container, false);
		}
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
		btnClose = ((TextView) hasViews.findViewById(R.id.page_header_btn_close));
		searchArea = ((FrameLayout) hasViews.findViewById(R.id.page_header_search_area));
		mainContentLayout = ((LinearLayout) hasViews.findViewById(R.id.change_pass_first_llChangePassContentLayout));
		lbPageTitle = ((TextView) hasViews.findViewById(R.id.page_header_title));
		etxtCurrentPass = ((EditText) hasViews.findViewById(R.id.change_pass_first_txtCurrentPass));
		etxtNewPass = ((EditText) hasViews.findViewById(R.id.change_pass_first_txtNewPass));
		etxtConfirmPass = ((EditText) hasViews.findViewById(R.id.change_pass_first_txtConfirmNewPass));
		btnSetNewPass = ((RelativeLayout) hasViews.findViewById(R.id.change_pass_first_btnChangePass));
		btnContinue = ((RelativeLayout) hasViews.findViewById(R.id.btnContinue));
		lbBtnChangePassText = ((TextView) hasViews.findViewById(R.id.btnChangePassText));
		lbBtnContinueText = ((TextView) hasViews.findViewById(R.id.btnContinueText));
		lbChangePassInfo = ((TextView) hasViews.findViewById(R.id.change_pass_first_registration_info));
		txtRegistrationSuccess = ((TextView) hasViews.findViewById(R.id.change_pass_first_registration_success));
		if (btnSetNewPass != null) {
			btnSetNewPass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChangePasswordFirstFragment_.this.btnSetNewPass();
				}
			});
		}
		if (btnContinue != null) {
			btnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChangePasswordFirstFragment_.this.btnContinue();
				}
			});
		}
		// Each password field re-runs textChanged on every edit, so the change button follows the
		// form.
		{
			final TextView view = ((TextView) hasViews.findViewById(R.id.change_pass_first_txtNewPass));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						ChangePasswordFirstFragment_.this.textChanged(view);
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
		{
			final TextView view = ((TextView) hasViews.findViewById(R.id.change_pass_first_txtCurrentPass));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						ChangePasswordFirstFragment_.this.textChanged(view);
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
		{
			final TextView view = ((TextView) hasViews.findViewById(R.id.change_pass_first_txtConfirmNewPass));
			if (view != null) {
				view.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						ChangePasswordFirstFragment_.this.textChanged(view);
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
		// init() runs last, after every field and listener above is set.
		init();
	}
}
