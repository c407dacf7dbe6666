/*
 * Inflates the item layout into itself, binds the child views by id and wires the container click,
 * then hands over to onCreateView. build creates the instance and calls onFinishInflate, which
 * inflates once and fires the notifier. The notifier then calls onViewChanged, which looks up each
 * view, attaches the click listener and runs the parent's setup. The constructor must register
 * this view on its own notifier before any inflation, or onViewChanged would never run.
 */
package com.garrano.customcontrols.PromoSlide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.api.data.CMSPromo;
import com.garrano.customcontrols.GifWebView;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ValidFragment")
public final class PromoSlideLandscapeItem_
    extends PromoSlideLandscapeItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PromoSlideLandscapeItem_(Context context, CMSPromo promo, CustomPromoSlideItem.OnPromoItemClick onPromoItemClick) {
        super(context,promo,onPromoItemClick);
        init_();
    }

    /**
     * The views are bound, and onCreateView has run, by the time this returns.
     */
    public static PromoSlideLandscapeItem build(Context context, CMSPromo promo, CustomPromoSlideItem.OnPromoItemClick onPromoItemClick) {
        PromoSlideLandscapeItem_ instance = new PromoSlideLandscapeItem_(context,promo,onPromoItemClick);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_promo_landscape_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this view's notifier as the current one so that registration lands
        // on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtTitle = (TextView) hasViews.findViewById(R.id.text_view_promo_title);
        frameLayoutBanner = (FrameLayout) hasViews.findViewById(R.id.frame_layout_promo_banner);
        gifPromoBanner = (GifWebView) hasViews.findViewById(R.id.gif_promo_banner);
        linearLayoutPosterLarge = (LinearLayout) hasViews.findViewById(R.id.linear_layout_promo_poster_large);
        imgBanner = (NetworkImageView) hasViews.findViewById(R.id.promo_banner);
        imgPosterLarge = (NetworkImageView) hasViews.findViewById(R.id.promo_poster_large);
        gifPromoPoster = (GifWebView) hasViews.findViewById(R.id.gif_promo_poster_large);
        txtDesciption = (TextView) hasViews.findViewById(R.id.text_view_promo_desciption);
        linearLayoutPromoView = (LinearLayout) hasViews.findViewById(R.id.linear_layout_promo_view);
        // Click wiring is skipped if the layout has no view with that id.
        if (linearLayoutPromoView!= null) {
            linearLayoutPromoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromoSlideLandscapeItem_.this.linearLayoutPromoView();
                }
            });
        }
        // Runs last so that initSize and initData see every bound view.
        onCreateView();
    }

}
