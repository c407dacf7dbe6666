/*
 * Renders a large featured poster tile with a blurred backdrop, title, duration, description and
 * star rating. loadData sets both images and the title, then requests the poster detail. The
 * detail reply fills the duration and description and asks for the user's bookmark and rating. The
 * rating reply shows the user's own rating, or the poster's rating if that cannot be read. The
 * grey-out check runs 100 ms after loadData, and tapping the backdrop opens the detail screen and
 * hands this view to it.
 */
package com.garrano.customcontrols.poster;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.toolbox.NetworkImageView;
import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

public class SpecialPosterView extends AbstractPosterView {

	private static final String LOG_TAG = "SpecialPosterView";
	
	private NetworkImageView ivPoster;
	private NetworkImageView ivPosterBlur;
	private TextViewCustom tvTitle;
	private TextViewCustom tvDuration;	
	private TextViewCustom tvDescription;	
	private RatingBar starBarRating;
	private ContentDataManager mContentDataManager;
	/**
	 * Holds this view so that the click listener can pass it to the detail fragment.
	 */
	private SpecialPosterView mSpecialPosterView;

	private ContentDataManagerDelegate.DetailDataManagerDelegate	mDetailDataManageDelegate = new ContentDataManagerDelegate.DetailDataManagerDelegate() {

		@Override
		public void finishLoadUserContentForCheckRightSeries(
				boolean isSuccessful, UserContent[] contents) {}

		@Override
		public void finishLoadUserContentForCheckRight(boolean isLoaded,
				UserContent item) {}

		@Override
		public void finishAddOrRemoveToWatchList(boolean isSuccessful) {}

		@Override
		public void finishLoadSeasons(boolean isLoaded, List<Season> seasons) {}
		
		@Override
		public void finishLoadSeasonEpisodes(boolean isLoaded,
				Poster[] seasonEpisodes) { }

		@Override
		public void finishLoadPosterDetail(boolean isLoaded, Poster poster) {
			// With no token string, the reply is ignored entirely, so duration, description and
			// rating stay hidden.
			if(OTTApplication.sToken.token == null){
				return;
			}
			if(isLoaded){
				tvDuration.setVisibility(View.VISIBLE);
				tvDescription.setVisibility(View.VISIBLE);
				mPoster = poster;
				
				tvDuration.setText(calculateDuration(poster));
				tvDescription.setText(poster.description);
				
				// The rating request is sent only after a successful detail load and uses the
				// poster returned by that load.
				mContentDataManager.loadBookMarkandStarRating(mPoster, OTTApplication.sToken.token);
				
			}
		}

		@Override
		public void finishLoadMediaUrlToShowProgressBar(float progress, String tag) {
		}
		
		@Override
		public void finishLoadChannelDetail(boolean isLoaded, Channel channel) {
			
		}

		@Override
		public void finishLoadCatchupEpisodes(boolean isLoaded,
				Poster[] seasonEpisodes, String tag) {
		}

		@Override
		public void finishLoadCatchupEpisodes(boolean isLoaded,
				Poster[] seasonEpisodes) {
		}

		@Override
		public void finishStarRating(boolean isSuccessful) {}

		@Override
		public void finishLoadBookMarkandStarRating(boolean isSuccessful,
				UserContent userContent) {
			if(isSuccessful){
				float userRating=0f;
				// A missing "Rating" tag, a null value or text that is not a number ends up in the
				// catch, which shows the poster's own rating instead.
				try{
					userRating = Float.valueOf(userContent.tags.get("Rating")).floatValue();
					showStarRating(userRating);
				}catch(Exception e){
					showStarRating(mPoster.rating);
				}
			}
		}

		@Override
		public void finishLoadAgeRating(int ageRating) {
			
		}
	};
	
	public SpecialPosterView(Context context) {
		super(context);
		mMainView = ((Activity) context).getLayoutInflater().inflate(R.layout.special_poster_view, null);
		mContentDataManager = new ContentDataManager();
		mCurrentPage = ScreenNavigation.getInstance().mSelectedPageTag;
		
		if (Constant.PAGES.CATALOG.equals(mCurrentPage)){
			mWillShowAllEpisodesInDetail = false;
		}
		
		// The click listener is an anonymous class, so the outer instance is stored in a field for
		// it to pass on.
		mSpecialPosterView = SpecialPosterView.this;

		mapXMLLayout();
		renderLayout();
		setEventListener();
	}
	
	private void mapXMLLayout() {
		ivPoster 		 = (NetworkImageView) mMainView.findViewById(R.id.ivPoster);
		ivPosterBlur 	 = (NetworkImageView) mMainView.findViewById(R.id.ivPosterBlur);
		tvTitle  	     = (TextViewCustom) mMainView.findViewById(R.id.tvTitle);
		tvDuration 	  	 = (TextViewCustom) mMainView.findViewById(R.id.tvDuration);
		tvDescription 	 = (TextViewCustom) mMainView.findViewById(R.id.tvDescription);
		starBarRating 	 = (RatingBar) mMainView.findViewById(R.id.starBarRating);
	}
	
	private void renderLayout() {
		// Sizes only the sharp image; the blurred backdrop keeps its layout size.
		ivPoster.getLayoutParams().width = Constant.SIZE.POSTER_W;
		ivPoster.getLayoutParams().height = Constant.SIZE.POSTER_H;
	}
	
	private void setEventListener() {
		ivPosterBlur.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigation navigation = ScreenNavigation.getInstance();
				navigation.openDetailFragment(mPoster, mWillShowAllEpisodesInDetail, mHeaderTitle);
				navigation.mDetailFragment.openedFromPageTag = navigation.mSelectedPageTag;
				navigation.mDetailFragment.mSpecialPosterView = mSpecialPosterView;
				GAFlurryHandler.getInstance().doTrackingInClickingAPoster(mCurrentPage, mPoster.pid);
			}
		});
	}
	
	@Override
	public void loadData(final Poster poster) {
		mPoster = poster;
		if (poster.images.urls.length > 0) {
			ivPoster.setImageUrl(poster.images.urls[0].url, OTTApplication.getInstance().getImageLoader());
			ivPosterBlur.setImageUrl(poster.images.urls[0].url, OTTApplication.getInstance().getImageLoader());
		}
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(poster.title);
		
		mContentDataManager.setDetailDelegate(mDetailDataManageDelegate);
		mContentDataManager.loadPosterDetail(poster);
		
		// The grey-out is posted to the calling thread's looper and runs 100 ms later, not right
		// away.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				displayGreyOutPoster(poster);
			}
		}, 100);
	}
	
	/**
	 * Converts the duration from seconds to whole minutes and leaves the text empty unless both
	 * the minutes and the year are non-zero; the year is checked but not shown. For example, 5700
	 * s gives 95 min, which becomes 1 hour and 35 minutes. 3600 s gives 60 min, which is not above
	 * 60 and so stays "60" plus the minute label.
	 */
	private String calculateDuration(Poster poster){
		String duration = "";
		int min = poster.duration/60;
		int year = poster.year;
		if(min != 0 && year != 0){
			if(min >60){
				int hour = min/60;
				min = min % 60;
				duration = hour+ MessageUtil.getMessage("hour") + min + MessageUtil.getMessage("minute");
				
			}else{
				duration = min + MessageUtil.getMessage("minute");
			}
		}
		
		return duration;
	}

	public void showStarRating(float userRating){
			starBarRating.setVisibility(View.VISIBLE);

			starBarRating.setStepSize(0.5f);
			boolean isCustomRating = false;
			// A rating of zero or less counts as no user rating, so the poster's rating is used
			// instead.
			if(userRating > 0){isCustomRating = true;}
			
			float oldRatingValue = isCustomRating ? userRating:mPoster.rating;
			int intNum = (int)oldRatingValue;

			// Any fractional part becomes exactly one half: 3.2 and 3.7 both give 3.5, while 4.0
			// stays 4, matching the 0.5 step size.
			double floatNum = oldRatingValue - (double)intNum;
			float ratingNum = 0;
			if(floatNum > 0) {ratingNum = (float) (intNum+0.5);}
			else{ratingNum = intNum;}
			starBarRating.setRating(ratingNum);
	}
	
	@Override
	public void displayGreyOutPoster(Poster mContentPoster){
		if(Constant.USER_MODE.ANONYMOUS != Constant.USER_LOGIN_MODE){
			ivPoster.setAlpha(1.0f);
			float greyoutAlpha = getContext().getResources().getInteger(R.integer.greyout_poster_alpha)/100.0f;
			if(!Util.authorizeUserPermissionForContent(mPoster)){
				ivPoster.setAlpha(greyoutAlpha);
			}
		}
	}
}
