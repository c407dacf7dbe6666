package com.garrano.customcontrols.PromoSlide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_promo into the portrait promo slider and binds the pager, the indicator row and
 * the empty message before onCreateView fills them. DeviceFactory creates it through
 * build(Context).
 */
public final class PromoSlideFragment_ extends PromoSlideFragment
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PromoSlideFragment_(Context c) {
        super(c);
        init_();
    }

    public static PromoSlideFragment build(Context c) {
        PromoSlideFragment_ instance = new PromoSlideFragment_(c);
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
            inflate(getContext(), R.layout.fragment_promo, this);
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
        pager = ((ViewPager) hasViews.findViewById(R.id.promo_viewpager));
        indicatorLayout = ((LinearLayout) hasViews.findViewById(R.id.promo_control));
        txtEmptyMessage = ((TextView) hasViews.findViewById(R.id.text_view_nopromo_message));
        // onCreateView() runs last, after every field and listener above is set.
        onCreateView();
    }
}
