package com.garrano.fragments.sidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds SideMenuChangePasswordFragment_V2's header, password fields and buttons, then calls
 * initLayout. ScreenNavigation creates this subclass.
 */
public final class SideMenuChangePasswordFragment_V2_ extends SideMenuChangePasswordFragment_V2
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
		// A view returned by the superclass wins; fragment_side_menu_change_password_v2 is inflated
		// only when it returns null. attachToRoot is false because the fragment manager attaches
		// the view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_side_menu_change_password_v2, container, false);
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
		flSearchArea = ((FrameLayout) hasViews.findViewById(R.id.page_header_search_area));
		lblPageTitle = ((TextViewCustom) hasViews.findViewById(R.id.page_header_title));
		llContentLayout = ((LinearLayout) hasViews.findViewById(R.id.llChangePassContentLayout));
		txtCurrentPass = ((EditTextCustom) hasViews.findViewById(R.id.txtCurrentPass));
		txtNewPass = ((EditTextCustom) hasViews.findViewById(R.id.txtNewPass));
		txtConfirmNewPass = ((EditTextCustom) hasViews.findViewById(R.id.txtConfirmNewPass));
		btnChangePass = ((RelativeLayout) hasViews.findViewById(R.id.btnChangePass));
		btnText = ((TextViewCustom) hasViews.findViewById(R.id.btnText));
		lblChangePassStatus = ((TextViewCustom) hasViews.findViewById(R.id.lblChangePassStatus));
		{
			View view = hasViews.findViewById(R.id.restAPIErrorClosePage);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SideMenuChangePasswordFragment_V2_.this.closePage();
					}
				});
			}
		}
		if (btnChangePass != null) {
			btnChangePass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SideMenuChangePasswordFragment_V2_.this.changePass();
				}
			});
		}
		// initLayout() runs last, after every field and listener above is set.
		initLayout();
	}
}
