/*
 * Subclass of VODEpisodeItemView that inflates vod_episode_item_view into itself, binds the
 * @ViewById fields and wires the two click handlers. Each constructor registers the instance with
 * its own OnViewChangedNotifier. onFinishInflate then inflates once and fires that notifier, which
 * calls onViewChanged to look up views and finally run onViewCreated. The build methods call
 * onFinishInflate directly, so the views are ready when build returns.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VODEpisodeItemView_
    extends VODEpisodeItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VODEpisodeItemView_(Context context) {
        super(context);
        init_();
    }

    public VODEpisodeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public VODEpisodeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static VODEpisodeItemView build(Context context) {
        VODEpisodeItemView_ instance = new VODEpisodeItemView_(context);
        // The instance is not inflated from XML, so onFinishInflate is called by hand to inflate
        // and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.vod_episode_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier slot is static: the previous notifier is swapped out only for the
        // registration, so this instance listens on its own notifier and the outer state is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static VODEpisodeItemView build(Context context, AttributeSet attrs) {
        VODEpisodeItemView_ instance = new VODEpisodeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static VODEpisodeItemView build(Context context, AttributeSet attrs, int defStyle) {
        VODEpisodeItemView_ instance = new VODEpisodeItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against the freshly inflated layout; a missing id leaves the field null.
        customProgressBarPlaybackOffset = ((ProgressBar) hasViews.findViewById(R.id.customProgressBarPlaybackOffset));
        rlcustomProgressBarPlaybackOffset = ((RelativeLayout) hasViews.findViewById(R.id.rlcustomProgressBarPlaybackOffset));
        txtEpisodeNumber = ((TextView) hasViews.findViewById(R.id.txtEpisodeNumber));
        txtFree = ((TextView) hasViews.findViewById(R.id.txtFree));
        txtEpisodeTitle = ((TextView) hasViews.findViewById(R.id.txtEpisodeTitle));
        {
            View view = hasViews.findViewById(R.id.tvPlayButton);
            // Click wiring is skipped if the layout has no view with this id.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VODEpisodeItemView_.this.tvPlayButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.vodEpisodeLayout);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VODEpisodeItemView_.this.vodEpisodeLayout();
                    }

                }
                );
            }
        }
        // Runs the @AfterViews method last, after every field and listener is in place.
        onViewCreated();
    }

}
