/*
 * Adds view binding and click wiring to DetailFragment_v2 for the detail screen, using the
 * AndroidAnnotations runtime. onCreate registers this fragment with its own notifier; onCreateView
 * keeps the parent's view or inflates fragment_detail_v2; onViewCreated then fires the notifier,
 * which calls onViewChanged to look up the view fields, attach click listeners that forward to the
 * parent's methods of the same name, and finally call init(). findViewById resolves against the
 * stored content view, so lookups only work between onCreateView and onDestroyView. Instances come
 * from builder(), whose build returns this subclass with the collected arguments.
 */
package com.garrano.fragments.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.customcontrols.episodes.CatchupEpisodesView;
import com.garrano.customcontrols.episodes.VODEpisodesView;
import com.talrimex.mytv.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so the notifier can pass this fragment to onViewChanged, where its own
 * findViewById serves the lookups.
 */
@SuppressLint("NewApi")
public final class DetailFragment_v2_ extends DetailFragment_v2 implements HasViews, OnViewChangedListener {

    /**
     * Root of the current view hierarchy; set in onCreateView and cleared in onDestroyView.
     */
    private View contentView_;

    /**
     * Owned by this fragment and fired from its onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the one it displaced, so the
        // static registration in init_ lands here rather than on a notifier of some enclosing
        // object.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the displaced notifier so registrations after this point go where they went
        // before.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the view's lifetime, so lookups made then yield null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's own view takes precedence; the layout is inflated only when it returns
        // null, without attaching to the container since the fragment manager adds the view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_detail_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown so that findViewById returns null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Runs while this fragment's notifier is current, see onCreate; without it onViewChanged
        // never runs and no field or listener is bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs before the fields below are bound in this pass.
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, here this fragment, passing itself as
        // the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment; arguments set on the builder end up as the fragment's
     * arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout has no such id; the casts throw ClassCastException
        // if the view under an id has another type.
        progressBarPlaybackOffset = ((ProgressBar) hasViews.findViewById(R.id.progressBarPlaybackOffset));
        catchupEpisodesView = ((CatchupEpisodesView) hasViews.findViewById(R.id.catchupEpisodesView));
        imgPoster = ((NetworkImageView) hasViews.findViewById(R.id.imgPoster));
        scrollViewMetaData = ((ScrollView) hasViews.findViewById(R.id.scrollViewMetaData));
        rlBlurBackgroundWrapper = ((RelativeLayout) hasViews.findViewById(R.id.rlBlurBackgroundWrapper));
        imgAgeRating = ((ImageView) hasViews.findViewById(R.id.imgAgeRating));
        txtOriCountry = ((TextViewCustom) hasViews.findViewById(R.id.txtOriCountry));
        txtDirector = ((TextViewCustom) hasViews.findViewById(R.id.txtDirector));
        rlProgressBarPlaybackOffset = ((RelativeLayout) hasViews.findViewById(R.id.rlProgressBarPlaybackOffset));
        llPoster = ((LinearLayout) hasViews.findViewById(R.id.llPoster));
        titleOniPadTextView = ((TextView) hasViews.findViewById(R.id.titleOniPadTextView));
        llReminderButton = ((LinearLayout) hasViews.findViewById(R.id.llReminderButton));
        rlContent = ((RelativeLayout) hasViews.findViewById(R.id.rlContent));
        txtProdYear = ((TextViewCustom) hasViews.findViewById(R.id.txtProdYear));
        titleOniPadRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.titleOniPadRelativeLayout));
        tvPlayButton = ((TextViewCustom) hasViews.findViewById(R.id.tvPlayButton));
        llMessengerButton = ((LinearLayout) hasViews.findViewById(R.id.llMessengerButton));
        rlInfoPoster = ((RelativeLayout) hasViews.findViewById(R.id.rlInfoPoster));
        tvFacebook = ((TextViewCustom) hasViews.findViewById(R.id.tvFacebook));
        relLayoutPoster = ((RelativeLayout) hasViews.findViewById(R.id.relLayoutPoster));
        txtGenre = ((TextViewCustom) hasViews.findViewById(R.id.txtGenre));
        detailHeaderBtnSearch = ((TextViewCustom) hasViews.findViewById(R.id.detailHeaderBtnSearch));
        rlParent = ((RelativeLayout) hasViews.findViewById(R.id.rlParent));
        txtChannelTitle = ((TextView) hasViews.findViewById(R.id.txtChannelTitle));
        txtOriTitle = ((TextViewCustom) hasViews.findViewById(R.id.txtOriTitle));
        vPopupBackground = hasViews.findViewById(R.id.vPopupBackground);
        imgBtnClose = ((ImageButton) hasViews.findViewById(R.id.imgBtnClose));
        tvAddToList = ((TextViewCustom) hasViews.findViewById(R.id.tvAddToList));
        btnSubcribe = ((Button) hasViews.findViewById(R.id.btnSubcribe));
        rlMiddlePage = ((RelativeLayout) hasViews.findViewById(R.id.rlMiddlePage));
        detailHeaderBtnClose = ((TextViewCustom) hasViews.findViewById(R.id.detailHeaderBtnClose));
        subscriptionLL = ((LinearLayout) hasViews.findViewById(R.id.subscriptionLL));
        ratingTotalVote = ((TextView) hasViews.findViewById(R.id.ratingTotalVote));
        scrollViewDetail = ((ScrollView) hasViews.findViewById(R.id.scrollViewDetail));
        vodEpisodesView = ((VODEpisodesView) hasViews.findViewById(R.id.vodEpisodesView));
        llFacebookButton = ((LinearLayout) hasViews.findViewById(R.id.llFacebookButton));
        llSocialButton = ((LinearLayout) hasViews.findViewById(R.id.llSocialButton));
        ivBlurBackground = ((NetworkImageView) hasViews.findViewById(R.id.ivBlurBackground));
        tvDescription = ((TextViewCustom) hasViews.findViewById(R.id.tvDescription));
        tvReminderButton = ((TextViewCustom) hasViews.findViewById(R.id.tvReminderButton));
        tvMessengerButton = ((TextViewCustom) hasViews.findViewById(R.id.tvMessengerButton));
        vGradientBlurImage = hasViews.findViewById(R.id.vGradientBlurImage);
        starBarRating = ((RatingBar) hasViews.findViewById(R.id.starBarRating));
        txtTitle = ((TextViewCustom) hasViews.findViewById(R.id.txtTitle));
        txtCastPerson = ((TextViewCustom) hasViews.findViewById(R.id.txtCastPerson));
        llPlayButton = ((LinearLayout) hasViews.findViewById(R.id.llPlayButton));
        starRatingLayout = ((LinearLayout) hasViews.findViewById(R.id.starRatingLayout));
        // Listeners are attached only to views that were found, each forwarding to the parent
        // method of the same name.
        if (detailHeaderBtnClose != null) {
            detailHeaderBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.detailHeaderBtnClose();
                }
            });
        }
        if (llFacebookButton != null) {
            llFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.llFacebookButton();
                }
            });
        }
        if (llMessengerButton != null) {
            llMessengerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.llMessengerButton();
                }
            });
        }
        if (tvAddToList != null) {
            tvAddToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.tvAddToList();
                }
            });
        }
        if (detailHeaderBtnSearch != null) {
            detailHeaderBtnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.detailHeaderBtnSearch();
                }
            });
        }
        if (llPlayButton != null) {
            llPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.llPlayButton();
                }
            });
        }
        if (btnSubcribe != null) {
            btnSubcribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailFragment_v2_.this.btnSubcribe();
                }
            });
        }
        // Runs after every field and listener is set, and again each time the view is recreated,
        // since onViewCreated fires this method anew.
        init();
    }

    /**
     * Builds this subclass rather than the plain DetailFragment_v2, so the binding above takes
     * effect.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DetailFragment_v2> {

        @Override
        public DetailFragment_v2 build() {
            DetailFragment_v2_ fragment_ = new DetailFragment_v2_();
            // args is the Bundle filled by the builder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
