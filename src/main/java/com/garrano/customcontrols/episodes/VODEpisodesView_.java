/*
 * Inflates the episodes layout into this view once and binds its child views to the inherited
 * fields. Each constructor registers this instance as a listener on its own notifier.
 * onFinishInflate then inflates the layout and fires that notifier, which calls onViewChanged to
 * look up the views and run initLayout. The static build methods construct an instance and call
 * onFinishInflate right away, so a view created in code ends up in the same state as one inflated
 * from XML.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VODEpisodesView_
    extends VODEpisodesView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard so that a second onFinishInflate call, such as build followed by the framework, does
     * not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VODEpisodesView_(Context context) {
        super(context);
        init_();
    }

    public VODEpisodesView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VODEpisodesView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns the subclass instance typed as the base view, already inflated and bound.
     */
    public static VODEpisodesView build(Context context) {
        VODEpisodesView_ instance = new VODEpisodesView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout only once, then notifies listeners that the views are available.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vod_episodes_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current only for the static registration call, so the
        // listener lands on this view's own notifier and the notifier that was current before is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VODEpisodesView build(Context context, AttributeSet attrs) {
        VODEpisodesView_ instance = new VODEpisodesView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VODEpisodesView build(Context context, AttributeSet attrs, int defStyle) {
        VODEpisodesView_ instance = new VODEpisodesView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field receives whatever findViewById returns, which is null if that id is absent
        // from the inflated layout.
        txtEmptyMsg = ((TextView) hasViews.findViewById(R.id.txtEmptyMsg));
        seasonLayout = ((ViewGroup) hasViews.findViewById(R.id.seasonLayout));
        episodesLayout = ((ViewGroup) hasViews.findViewById(R.id.episodesLayout));
        customProgressBar = ((ViewGroup) hasViews.findViewById(R.id.customProgressBar));
        txtSeason = ((TextView) hasViews.findViewById(R.id.txtSeason));
        // Runs only after all five fields are assigned, so initLayout can read them.
        initLayout();
    }

}
