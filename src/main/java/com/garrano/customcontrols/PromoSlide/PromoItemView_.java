package com.garrano.customcontrols.PromoSlide;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.data.LNK;
import com.garrano.customcontrols.GifWebView;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates myfragment_layout into PromoItemView and binds img and gifPromo before onCreateView
 * shows the promo. PromoSlideFragment builds each page through build(Context, LNK).
 */
public final class PromoItemView_ extends PromoItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PromoItemView_(Context context, LNK promo) {
        super(context, promo);
        init_();
    }

    public static PromoItemView build(Context context, LNK promo) {
        PromoItemView_ instance = new PromoItemView_(context, promo);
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
            inflate(getContext(), R.layout.myfragment_layout, this);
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
        img = ((NetworkImageView) hasViews.findViewById(R.id.promo_img));
        gifPromo = ((GifWebView) hasViews.findViewById(R.id.gif_promo));
        // onCreateView() runs last, after every field and listener above is set.
        onCreateView();
    }
}
