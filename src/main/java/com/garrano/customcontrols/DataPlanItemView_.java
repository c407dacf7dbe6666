/*
 * Subclasses the plan card to inflate its layout, bind its child views by id and attach the order
 * click handler. All three constructors register the instance as a view-changed listener.
 * onFinishInflate then inflates the layout once and notifies the listener. onViewChanged fills the
 * fields and connects btnOrder to btnOrderClick. The build factories run onFinishInflate for cards
 * created in code.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataPlanItemView_ extends DataPlanItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation to once, even if onFinishInflate is called by both build and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DataPlanItemView_(Context context) {
        super(context);
        init_();
    }

    public DataPlanItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DataPlanItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code-built cards skip XML inflation, so the factory inflates them.
     */
    public static DataPlanItemView build(Context context) {
        DataPlanItemView_ instance = new DataPlanItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dataplan_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current for the registration and then the previous one
        // is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DataPlanItemView build(Context context, AttributeSet attrs) {
        DataPlanItemView_ instance = new DataPlanItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DataPlanItemView build(Context context, AttributeSet attrs, int defStyle) {
        DataPlanItemView_ instance = new DataPlanItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivLargeIcon = ((NetworkImageViewEx) hasViews.findViewById(R.id.ivLargeIcon));
        tvPrice = ((TextViewCustom) hasViews.findViewById(R.id.tvPrice));
        tvButtonText = ((TextViewCustom) hasViews.findViewById(R.id.tvButtonText));
        tvTitleLine1 = ((TextViewCustom) hasViews.findViewById(R.id.tvTitleLine1));
        rlMetadata = ((RelativeLayout) hasViews.findViewById(R.id.rlMetadata));
        tvTitleLine2 = ((TextViewCustom) hasViews.findViewById(R.id.tvTitleLine2));
        btnOrder = ((RelativeLayout) hasViews.findViewById(R.id.btnOrder));
        dataPlanItemMainView = ((RelativeLayout) hasViews.findViewById(R.id.dataPlanItemMainView));
        tvPriceUnit = ((TextViewCustom) hasViews.findViewById(R.id.tvPriceUnit));
        // With no btnOrder in the layout, clicks are simply not wired.
        if (btnOrder!= null) {
            btnOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    btnOrderClick();
                }

            }
            );
        }
    }

}
