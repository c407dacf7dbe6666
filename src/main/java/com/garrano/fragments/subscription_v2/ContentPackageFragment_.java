package com.garrano.fragments.subscription_v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.EditTextCustom;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds ContentPackageFragment's list and header and wires its back and search buttons, then calls
 * initLayout. ScreenNavigation creates this subclass.
 */
public final class ContentPackageFragment_ extends ContentPackageFragment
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
		// A view returned by the superclass wins; content_subscription_fragment is inflated only
		// when it returns null. attachToRoot is false because the fragment manager attaches the
		// view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.content_subscription_fragment, container, false);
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
		lvContentSubscription = ((ListView) hasViews.findViewById(R.id.lvContentSubscription));
		contentSubscriptionTitle = ((TextViewCustom) hasViews.findViewById(R.id.contentSubscriptionTitle));
		btnSearchContentSubscription = ((TextViewCustom) hasViews.findViewById(R.id.btnSearchContentSubscription));
		rlSearchForTablet = ((RelativeLayout) hasViews.findViewById(R.id.rlSearchForTablet));
		etSearch = ((EditTextCustom) hasViews.findViewById(R.id.etSearch));
		{
			View view = hasViews.findViewById(R.id.btn_ContentSubscriptionBack);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ContentPackageFragment_.this.btnContentSubscriptionBackClick();
					}
				});
			}
		}
		if (btnSearchContentSubscription != null) {
			btnSearchContentSubscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ContentPackageFragment_.this.btnSearchContentSubscriptionClick();
				}
			});
		}
		// initLayout() runs last, after every field and listener above is set.
		initLayout();
	}
}
