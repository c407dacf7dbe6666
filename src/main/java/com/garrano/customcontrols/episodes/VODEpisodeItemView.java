/*
 * A single episode row: setData fills the number, title and free-content label, and asks a lazily
 * created ContentDataManager for the user's rights on the episode. The rights reply arrives in
 * finishLoadUserContentForCheckRight, which decides whether the free label shows. Taps on the play
 * button or on the row pass the same location check before telling the listener supplied by the
 * episodes list. The parent list calls showProgressBar when a playback offset is known. The
 * @ViewById fields are bound by VODEpisodeItemView_, so instances should come from its build
 * methods before setData runs.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.CMSConfig;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.vod_episode_item_view)
public class VODEpisodeItemView extends RelativeLayout implements ContentDataManagerDelegate.DetailDataManagerDelegate {
	static final String LOG_TAG = VODEpisodeItemView.class.getSimpleName();
	/**
	 * One manager per row, created on the first setData and kept with this view as its detail
	 * delegate.
	 */
	ContentDataManager mContentDataManager;
	VODEpisodesView.VODEpisodesViewEventListener mEventListener;
	Poster mEpisode;
	/**
	 * Kept so the click handlers can show the geoblocking popup.
	 */
	Context context;

	public VODEpisodeItemView(Context context) {
		super(context);
		this.context=context;
	}

	public VODEpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	public VODEpisodeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	@ViewById ProgressBar customProgressBarPlaybackOffset;
	@ViewById RelativeLayout rlcustomProgressBarPlaybackOffset;
	@ViewById TextView txtEpisodeNumber;
	@ViewById TextView txtFree;
	@ViewById TextView txtEpisodeTitle;

	@AfterViews
	public void onViewCreated() {
		Log.d(LOG_TAG,"[onViewCreated]");
	}

	public void setData(Poster episode, VODEpisodesView.VODEpisodesViewEventListener eventListener) {
		Log.d(LOG_TAG,"[setData]");

		if(mContentDataManager==null) {
			mContentDataManager = new ContentDataManager();
			mContentDataManager.setDetailDelegate(this);
		}
		// Started before mEpisode is assigned; the reply handler reads mEpisode, and the token
		// must already exist on OTTApplication.
		mContentDataManager.loadUserContentForCheckRight(episode, OTTApplication.sToken.token);

		mEpisode = episode;
		mEventListener = eventListener;

		// An episode number of 0 hides the number view; e.g. 5 shows "5".
		if(mEpisode.episodeNumber==0) txtEpisodeNumber.setVisibility(View.GONE);
		else {
			txtEpisodeNumber.setVisibility(View.VISIBLE);
			txtEpisodeNumber.setText(String.valueOf(mEpisode.episodeNumber));
		}

		txtEpisodeTitle.setText(mEpisode.title);

		CMSConfig config = WebCMSDataManager.getInstance().getConfig();
		// Color.parseColor throws IllegalArgumentException if the configured colour string is not
		// a valid colour; the label text comes from the message table.
		txtFree.setTextColor(Color.parseColor(config.detailpageFreecontentLabelColor));
		txtFree.setText(MessageUtil.getMessage("detailpage.freecontent.label.free"));
	}

	@Click
	public void tvPlayButton() {
		Log.e("Alex Doe", "locationCanPlay: " + OTTApplication.locationCanPlay);
		// Both click handlers share this rule: with location blocked, a popup shows and no
		// listener is called; with no listener set, the tap does nothing.
		if (OTTApplication.locationCanPlay) {
			if (mEventListener!=null) mEventListener.vodEpisodesPlayButtonClicked(mEpisode);
		} else {
			String message = MessageUtil.getMessage("error.geoblocking.access_denied");
			Log.e("Alex Doe", "message: " + message);
			ScreenNavigation.getInstance().showPopup(context, message);
		}
	}

	@Click
	public void vodEpisodeLayout() {
		Log.e("Alex Doe", "locationCanPlay: " + OTTApplication.locationCanPlay);
		if (OTTApplication.locationCanPlay) {
			if (mEventListener!=null) mEventListener.vodEpisodesPlayButtonClicked(mEpisode);
		} else {
			ScreenNavigation.getInstance().showPopup(context, MessageUtil.getMessage("error.geoblocking.access_denied"));
		}
	}

	public void showProgressBar(float ratio) {
		// The drawable is reapplied on each call; a ratio of 0.42 becomes progress 42, and the
		// bar's container becomes visible.
		Drawable customStyle = getResources().getDrawable(R.drawable.on_now_progress_bar_style);
		customProgressBarPlaybackOffset.setProgressDrawable(customStyle);
		customProgressBarPlaybackOffset.setProgress((int) (100 * ratio));
		rlcustomProgressBarPlaybackOffset.setVisibility(View.VISIBLE);
	}

	@Override
	public void finishLoadChannelDetail(boolean isSuccess, Channel channelDetail) {
	}

	@Override
	public void finishLoadPosterDetail(boolean isSuccess, Poster poster) {
	}

	@Override
	public void finishLoadUserContentForCheckRight(boolean isSuccess, UserContent userContent) {
		// The free label needs both a free product per Util.isFreeContent and rights in the reply;
		// any other outcome hides it, and isSuccess is not consulted.
		if(Util.isFreeContent(mEpisode.attributes.caProduct) && userContent.hasRights) txtFree.setVisibility(VISIBLE);
		else txtFree.setVisibility(GONE);
	}

	@Override
	public void finishLoadUserContentForCheckRightSeries(boolean isSuccess, UserContent[] userContent) {
	}

	@Override
	public void finishLoadCatchupEpisodes(boolean isSuccess, Poster[] episodes) {
	}
	@Override
	public void finishLoadCatchupEpisodes(boolean b, Poster[] posters, String series) {

	}

	@Override
	public void finishLoadMediaUrlToShowProgressBar(float ratio, String mPosterId) {
	}
	@Override
	public void finishLoadBookMarkandStarRating(boolean isSuccess, UserContent userContent) {

	}

	@Override
	public void finishAddOrRemoveToWatchList(boolean isSuccess) {
	}

	@Override
	public void finishStarRating(boolean isSuccess)	{
	}

	@Override
	public void finishLoadAgeRating(int minAge) {
	}

	@Override
	public void finishLoadSeasons(boolean success, List<Season> seasons) {
	}

	@Override
	public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
	}
}
