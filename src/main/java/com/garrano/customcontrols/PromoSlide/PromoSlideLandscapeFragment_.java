package com.garrano.customcontrols.PromoSlide;

import android.content.Context;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_promo_landscape into the landscape promo slider. The class has no bound views
 * or callbacks, so onViewChanged is empty. DeviceFactory creates it through build(Context).
 */
public final class PromoSlideLandscapeFragment_ extends PromoSlideLandscapeFragment
		implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public PromoSlideLandscapeFragment_(Context c) {
		super(c);
		init_();
	}

	public static PromoSlideLandscapeFragment build(Context c) {
		PromoSlideLandscapeFragment_ instance = new PromoSlideLandscapeFragment_(c);
		// Views created in code get no onFinishInflate from the framework, so build calls it to
		// inflate the layout and bind the views.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The guard inflates the layout only once, even if onFinishInflate is called again.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.fragment_promo_landscape, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// The current notifier is static: swapping in this view's own, registering and restoring
		// the previous one keeps this registration off any other view being built.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
	}
}
