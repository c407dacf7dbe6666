/*
 * Inflates content_package_item_view into itself, binds every view field of ContentPackageItemView
 * by ID, and routes the order and remove buttons to the parent's click methods. Each constructor
 * registers the instance with its own OnViewChangedNotifier. The first onFinishInflate inflates
 * the layout and fires that notifier, which calls onViewChanged to do the binding. The build
 * factories create an instance and call onFinishInflate at once, so views are bound before
 * loadData; views created from XML get that call from the framework instead.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This class represents for each item Content package item
 * 
 */
public final class ContentPackageItemView_ extends ContentPackageItemView implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation, since build calls onFinishInflate directly and the framework
     * may call it again after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContentPackageItemView_(Context context) {
        super(context);
        init_();
    }

    public ContentPackageItemView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    public ContentPackageItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use this rather than a bare constructor when creating the view in code; a bare constructor
     * leaves all view fields null until onFinishInflate runs.
     */
    public static ContentPackageItemView build(Context context) {
        ContentPackageItemView_ instance = new ContentPackageItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as parent, so the layout's views become its children and
            // findViewById in onViewChanged can find them.
            inflate(getContext(), R.layout.content_package_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the static current notifier for this view's own, registers this view on it, and
        // then restores the previous one. The registration therefore lands only on
        // onViewChangedNotifier_, and any other notifier in use is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContentPackageItemView build(Context context, AttributeSet attrs) {
        ContentPackageItemView_ instance = new ContentPackageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ContentPackageItemView build(Context context, AttributeSet attrs, int defStyle) {
        ContentPackageItemView_ instance = new ContentPackageItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contentSubscriptionItemPrice = ((RelativeLayout) hasViews.findViewById(R.id.contentSubscriptionItemPrice));
        btnOrderContentSubscription = ((RelativeLayout) hasViews.findViewById(R.id.btnOrderContentSubscription));
        contentSubscriptionItemMarketingInfo = ((TextViewCustom) hasViews
                .findViewById(R.id.contentSubscriptionItemMarketingInfo));
        contentSubscriptionIcon = ((TextViewCustom) hasViews.findViewById(R.id.contentSubscriptionIcon));
        btnRemoveContentSubscription = ((RelativeLayout) hasViews.findViewById(R.id.btnRemoveContentSubscription));
        contentSubscriptionItemTitle = ((TextViewCustom) hasViews.findViewById(R.id.contentSubscriptionItemTitle));
        subscribedArea = ((RelativeLayout) hasViews.findViewById(R.id.subscribedArea));
        subscribedText = ((TextViewCustom) hasViews.findViewById(R.id.subscribedText));
        contentSubscriptionItemPriceTextView = ((TextViewCustom) hasViews
                .findViewById(R.id.contentSubscriptionItemPriceTextView));
        contentSubscriptionItemMetadata = ((RelativeLayout) hasViews.findViewById(R.id.contentSubscriptionItemMetadata));
        contentSubscriptionItemMainLayout = ((LinearLayout) hasViews.findViewById(R.id.contentSubscriptionItemMainLayout));
        contentSubscriptionItemPriceUnitTextView = ((TextViewCustom) hasViews
                .findViewById(R.id.contentSubscriptionItemPriceUnitTextView));
        tvButtonTextContentSubscription = ((TextViewCustom) hasViews.findViewById(R.id.tvButtonTextContentSubscription));

        // Listeners are attached only when the inflated layout contains the button, so a layout
        // without it still binds without error.
        if (btnOrderContentSubscription != null) {
            btnOrderContentSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentPackageItemView_.this.btnOrderContentSubscriptionClick();
                }
            });
        }
        if (btnRemoveContentSubscription != null) {
            btnRemoveContentSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentPackageItemView_.this.btnRemoveContentSubscriptionClick();
                }
            });
        }
    }

}
