/*
 * Subclasses the spinner to inflate its layout and bind the progress bar and message text fields.
 * Each constructor registers the instance as a view-changed listener. onFinishInflate then
 * inflates the layout once and notifies that listener, which looks up the child views by id. The
 * build factories call onFinishInflate themselves, for views created in code.
 */
package com.garrano.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomSpinner_ extends CustomSpinner
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CustomSpinner_(Context context) {
        super(context);
        init_();
    }

    public CustomSpinner_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Code-built views are not inflated from XML, so the factory triggers inflation itself.
     */
    public static CustomSpinner build(Context context) {
        CustomSpinner_ instance = new CustomSpinner_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.custom_spinner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this instance's notifier is
        // swapped in for the call and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CustomSpinner build(Context context, AttributeSet attrs) {
        CustomSpinner_ instance = new CustomSpinner_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        txtLoading = ((TextView) hasViews.findViewById(R.id.txtLoading));
    }

}
