/*
 * Subclass of CatchupEpisodesView that inflates catchup_episodes_view into itself and binds the
 * fields and tab clicks. Each constructor registers this view with its own notifier. The first
 * onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged to look
 * up the views, attach the two tab click listeners and run onViewCreated. The build factories
 * create an instance and call onFinishInflate at once, for creation from code rather than from
 * XML.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.mytv.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatchupEpisodesView_
    extends CatchupEpisodesView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated only once, whether onFinishInflate is called by build or by
     * the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CatchupEpisodesView_(Context context) {
        super(context);
        init_();
    }

    public CatchupEpisodesView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CatchupEpisodesView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * The instance is fully inflated and bound when returned.
     */
    public static CatchupEpisodesView build(Context context) {
        CatchupEpisodesView_ instance = new CatchupEpisodesView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.catchup_episodes_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs after the child views exist.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register with it, then restores
        // whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CatchupEpisodesView build(Context context, AttributeSet attrs) {
        CatchupEpisodesView_ instance = new CatchupEpisodesView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CatchupEpisodesView build(Context context, AttributeSet attrs, int defStyle) {
        CatchupEpisodesView_ instance = new CatchupEpisodesView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtEmptyListMsg = ((TextView) hasViews.findViewById(R.id.txtEmptyListMsg));
        txtEmptyFutureMsg = ((TextView) hasViews.findViewById(R.id.txtEmptyFutureMsg));
        nextLayout = ((ViewGroup) hasViews.findViewById(R.id.nextLayout));
        playButtonLayout = ((ViewGroup) hasViews.findViewById(R.id.playButtonLayout));
        playLayout = ((ViewGroup) hasViews.findViewById(R.id.playLayout));
        txtPlay = ((TextView) hasViews.findViewById(R.id.txtPlay));
        episodesLayout = ((ViewGroup) hasViews.findViewById(R.id.episodesLayout));
        playAndNextButtonLayout = ((ViewGroup) hasViews.findViewById(R.id.playAndNextButtonLayout));
        episodesPlayLayout = ((ViewGroup) hasViews.findViewById(R.id.episodesPlayLayout));
        nextButtonLayout = ((ViewGroup) hasViews.findViewById(R.id.nextButtonLayout));
        episodesFutureLayout = ((ViewGroup) hasViews.findViewById(R.id.episodesFutureLayout));
        mainView = ((ViewGroup) hasViews.findViewById(R.id.mainView));
        txtNext = ((TextView) hasViews.findViewById(R.id.txtNext));
        txtEmptyPlayMsg = ((TextView) hasViews.findViewById(R.id.txtEmptyPlayMsg));
        // Listeners are attached only when the layout contains these ids; clicks then reach the
        // same tab methods as the @Click annotations.
        if (playButtonLayout!= null) {
            playButtonLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    playButtonLayout();
                }

            }
            );
        }
        if (nextButtonLayout!= null) {
            nextButtonLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    nextButtonLayout();
                }

            }
            );
        }
        // Called last, after every field has been assigned.
        onViewCreated();
    }

}
