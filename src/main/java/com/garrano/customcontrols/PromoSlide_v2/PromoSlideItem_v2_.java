package com.garrano.customcontrols.PromoSlide_v2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrano.customcontrols.NetworkImageViewEx;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates promo_slide_item_view_v2 into one promo page, binds its image and frame and wires the
 * image click before initLayout sizes them. PromoSlide_v2_Adapter creates each page through
 * build(Context).
 */
public final class PromoSlideItem_v2_ extends PromoSlideItem_v2
		implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public PromoSlideItem_v2_(Context context) {
		super(context);
		init_();
	}

	public static PromoSlideItem_v2 build(Context context) {
		PromoSlideItem_v2_ instance = new PromoSlideItem_v2_(context);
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
			inflate(getContext(), R.layout.promo_slide_item_view_v2, this);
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
		ivPromoSlideItem = ((NetworkImageViewEx) hasViews.findViewById(R.id.ivPromoSlideItem));
		promoSlideItemMainLayout = ((RelativeLayout) hasViews.findViewById(R.id.promoSlideItemMainLayout));
		// The click goes on iv_promo_slide_item, the id @Click names, which is not the id of the
		// bound ivPromoSlideItem field.
		{
			View view = hasViews.findViewById(R.id.iv_promo_slide_item);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PromoSlideItem_v2_.this.onItemClick();
					}
				});
			}
		}
		// initLayout() runs last, after every field and listener above is set.
		initLayout();
	}
}
