/*
 * Concrete subclass of DetailFragment that provides its root view, view lookup and click wiring.
 * It inflates fragment_detail when the parent's onCreateView returns null and keeps the root in
 * contentView_. After onViewCreated it fills the parent's view fields by id. It then attaches
 * click listeners that forward to the parent's handler methods and calls the parent's init last,
 * so init sees bound fields. Instances come from FragmentBuilder_, which sets the builder's
 * argument bundle on the new fragment.
 */
package com.garrano.fragments;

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

@SuppressLint("NewApi")
public final class DetailFragment_
		extends DetailFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * Root view from onCreateView; it is null before creation and after onDestroyView, and
	 * findViewById returns null in those periods.
	 */
	private View contentView_;

	/**
	 * Belongs to this instance; onViewCreated uses it to deliver onViewChanged back to this
	 * fragment.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is made current while init_ registers the listener, then the
		// previous notifier is restored, so the registration lands on onViewChangedNotifier_ and
		// not on a notifier installed by an enclosing object.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups search only this fragment's own root, not the whole activity.
		return ((contentView_ == null) ? null : contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// A view returned by the parent takes precedence; fragment_detail is inflated only as a
		// fallback, with attachToRoot false because the fragment manager adds the view to the
		// container itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_detail, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Cleared before the parent's teardown, so later lookups return null instead of views from
		// a destroyed hierarchy.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The parent's onViewCreated runs first; the notify then calls onViewChanged with this
		// fragment as the view source, resolving ids against contentView_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each field is cast to the view type expected for its id; an id the layout lacks leaves
		// its field null.
		starBarRating = ((RatingBar) hasViews.findViewById(R.id.starBarRating));
		txtDescription = ((TextView) hasViews.findViewById(R.id.txtDescription));
		btnAddToWatchList = ((Button) hasViews.findViewById(R.id.btnAddToWatchList));
		txtChannelTitle = ((TextView) hasViews.findViewById(R.id.txtChannelTitle));
		progressBarPlaybackOffset = ((ProgressBar) hasViews.findViewById(R.id.progressBarPlaybackOffset));
		imgBtnPlay = ((ImageButton) hasViews.findViewById(R.id.imgBtnPlay));
		starRatingLayout = ((LinearLayout) hasViews.findViewById(R.id.starRatingLayout));
		shareAndAddWatchListLayout = ((RelativeLayout) hasViews.findViewById(R.id.shareAndAddWatchListLayout));
		txtOriginalTitle = ((TextView) hasViews.findViewById(R.id.txtOriginalTitle));
		catchupEpisodesView = ((CatchupEpisodesView) hasViews.findViewById(R.id.catchupEpisodesView));
		titleOniPadRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.titleOniPadRelativeLayout));
		imgBtnClose = ((ImageButton) hasViews.findViewById(R.id.imgBtnClose));
		scrollViewDetail = ((ScrollView) hasViews.findViewById(R.id.scrollViewDetail));
		rlContent = ((RelativeLayout) hasViews.findViewById(R.id.rlContent));
		btnRecommend = ((Button) hasViews.findViewById(R.id.btnRecommend));
		detailHeaderBtnClose = ((TextViewCustom) hasViews.findViewById(R.id.detailHeaderBtnClose));
		detailHeaderBtnSearch = ((TextViewCustom) hasViews.findViewById(R.id.detailHeaderBtnSearch));
		txtProductionYear = ((TextView) hasViews.findViewById(R.id.txtProductionYear));
		btnSubcribe = ((Button) hasViews.findViewById(R.id.btnSubcribe));
		subscriptionLL = ((LinearLayout) hasViews.findViewById(R.id.subscriptionLL));
		vodEpisodesView = ((VODEpisodesView) hasViews.findViewById(R.id.vodEpisodesView));
		ivFacebook = ((ImageView) hasViews.findViewById(R.id.ivFacebook));
		btnFacebook = ((Button) hasViews.findViewById(R.id.btnFacebook));
		imgAgeRating = ((ImageView) hasViews.findViewById(R.id.imgAgeRating));
		txtCast = ((TextView) hasViews.findViewById(R.id.txtCast));
		relLayoutPoster = ((RelativeLayout) hasViews.findViewById(R.id.relLayoutPoster));
		titleOniPadTextView = ((TextView) hasViews.findViewById(R.id.titleOniPadTextView));
		imgPoster = ((NetworkImageView) hasViews.findViewById(R.id.imgPoster));
		rlParent = ((RelativeLayout) hasViews.findViewById(R.id.rlParent));
		scrollViewMetaData = ((ScrollView) hasViews.findViewById(R.id.scrollViewMetaData));
		ratingTotalVote = ((TextView) hasViews.findViewById(R.id.ratingTotalVote));
		txtOriginCountry = ((TextView) hasViews.findViewById(R.id.txtOriginCountry));
		// A listener is attached only when its view was found, so a layout without one of these
		// buttons skips it instead of throwing.
		if (btnSubcribe != null) {
			btnSubcribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.btnSubcribe();
				}
			});
		}
		if (detailHeaderBtnClose != null) {
			detailHeaderBtnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.detailHeaderBtnClose();
				}
			});
		}
		if (detailHeaderBtnSearch != null) {
			detailHeaderBtnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.detailHeaderBtnSearch();
				}
			});
		}
		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.btnFacebook();
				}
			});
		}
		if (btnRecommend != null) {
			btnRecommend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.btnRecommend();
				}
			});
		}
		if (imgBtnPlay != null) {
			imgBtnPlay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.imgBtnPlay();
				}
			});
		}
		if (btnAddToWatchList != null) {
			btnAddToWatchList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DetailFragment_.this.btnAddToWatchList();
				}
			});
		}
		// Called last, after every field and listener is set, so init can rely on them.
		init();
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, DetailFragment> {

		@Override
		public DetailFragment build() {
			// build returns this subclass while being typed as DetailFragment, so callers always
			// get the version with views bound.
			DetailFragment_ fragment_ = new DetailFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
