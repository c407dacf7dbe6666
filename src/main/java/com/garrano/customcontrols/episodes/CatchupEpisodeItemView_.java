/*
 * Subclass of CatchupEpisodeItemView that inflates R.layout.catchup_episode_item into itself, then
 * fills the parent's view fields by id and hooks their click listeners to the parent's handlers.
 * Each constructor registers the instance with its own OnViewChangedNotifier, and onFinishInflate
 * inflates once and fires that notifier, which calls onViewChanged. The build factories construct
 * and then call onFinishInflate directly, so a view made in code is ready for setData when
 * returned.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrano.assets.customcontrols.TextViewCustom;
import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatchupEpisodeItemView_ extends CatchupEpisodeItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate call so later calls skip inflation and rebinding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CatchupEpisodeItemView_(Context context) {
        super(context);
        init_();
    }

    public CatchupEpisodeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CatchupEpisodeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CatchupEpisodeItemView build(Context context) {
        CatchupEpisodeItemView_ instance = new CatchupEpisodeItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children must exist before notifyViewChanged, because onViewChanged looks them up by
            // id.
            inflate(getContext(), R.layout.catchup_episode_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes its own notifier current just long enough to register this listener, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CatchupEpisodeItemView build(Context context, AttributeSet attrs) {
        CatchupEpisodeItemView_ instance = new CatchupEpisodeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CatchupEpisodeItemView build(Context context, AttributeSet attrs, int defStyle) {
        CatchupEpisodeItemView_ instance = new CatchupEpisodeItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigns each view field of the parent from the inflated tree; an id absent from the
        // layout yields null.
        customProgressBarPlaybackOffset = ((ProgressBar) hasViews.findViewById(R.id.customProgressBarPlaybackOffset));
        txtExpiredTime = ((TextView) hasViews.findViewById(R.id.txtExpiredTime));
        tvPlayButton = ((TextViewCustom) hasViews.findViewById(R.id.tvPlayButton));
        txtEpisodeTitle = ((TextView) hasViews.findViewById(R.id.txtEpisodeTitle));
        catchupEpisodeLayout = ((ViewGroup) hasViews.findViewById(R.id.catchupEpisodeLayout));
        View view_relLayoutPlaySection = hasViews.findViewById(R.id.relLayoutPlaySection);
        // Listeners are attached only to views that were found, each forwarding to the matching
        // click method on the parent.
        if (view_relLayoutPlaySection != null) {
            view_relLayoutPlaySection.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CatchupEpisodeItemView_.this.onClick();
                }
            });
        }
        if (tvPlayButton != null) {
            tvPlayButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    CatchupEpisodeItemView_.this.tvPlayButton();
                }
            });
        }
    }
}
