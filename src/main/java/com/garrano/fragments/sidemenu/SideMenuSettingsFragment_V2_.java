package com.garrano.fragments.sidemenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds SideMenuSettingsFragment_V2's setting rows and toggles and the close icon, then calls
 * initLayout. ScreenNavigation creates this subclass.
 */
public final class SideMenuSettingsFragment_V2_ extends SideMenuSettingsFragment_V2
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
		// A view returned by the superclass wins; fragment_side_menu_settings_v2 is inflated only
		// when it returns null. attachToRoot is false because the fragment manager attaches the
		// view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_side_menu_settings_v2, container, false);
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
		pageIcon = ((TextViewCustom) hasViews.findViewById(R.id.page_header_icon));
		pageTitle = ((TextViewCustom) hasViews.findViewById(R.id.page_header_title));
		searchArea = ((FrameLayout) hasViews.findViewById(R.id.page_header_search_area));
		llMainContentView = ((LinearLayout) hasViews.findViewById(R.id.settings_page_main_content_view_v2));
		wifiWrapper = ((RelativeLayout) hasViews.findViewById(R.id.settings_wifi_wrapper));
		wifiOnlyText = ((TextViewCustom) hasViews.findViewById(R.id.settings_wifi_text));
		wifiOnlyToggle = ((ToggleButton) hasViews.findViewById(R.id.settings_wifi_toggle));
		carrierNetworkText = ((TextViewCustom) hasViews.findViewById(R.id.settings_mobile_data_text));
		carrierNetworkToggle = ((ToggleButton) hasViews.findViewById(R.id.settings_mobile_data_toggle));
		dataUsageWrapper = ((RelativeLayout) hasViews.findViewById(R.id.settings_data_usage_wrapper));
		carrierNetworkWrapper = ((RelativeLayout) hasViews.findViewById(R.id.settings_carrier_network_wrapper));
		lblDataUsage = ((TextViewCustom) hasViews.findViewById(R.id.settings_optimize_text));
		dataUsageToggle = ((ToggleButton) hasViews.findViewById(R.id.settings_optimize_toggle));
		lblLanguage = ((TextViewCustom) hasViews.findViewById(R.id.settings_language_text));
		lblLangugeSelection = ((TextViewCustom) hasViews.findViewById(R.id.settings_language_select));
		languageWrapper = ((RelativeLayout) hasViews.findViewById(R.id.settings_language_wrapper));
		lblVersionText = ((TextViewCustom) hasViews.findViewById(R.id.settings_version_text));
		lblVersionNumber = ((TextViewCustom) hasViews.findViewById(R.id.settings_version_number));
		{
			View view = hasViews.findViewById(R.id.page_header_close_icon);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SideMenuSettingsFragment_V2_.this.closePage();
					}
				});
			}
		}
		// initLayout() runs last, after every field and listener above is set.
		initLayout();
	}
}
