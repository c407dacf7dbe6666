/*
 * A LinearLayout that registers itself as the detail delegate of a ContentDataManager, which it
 * creates lazily in loadData. loadData issues no request, and every delegate callback has an empty
 * body, so nothing is rendered from results. onDestroyView detaches the delegate and cancels
 * catch-up episode requests. It must come after loadData, because the manager exists only once
 * loadData has run.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.utils.APIConstant;

import java.util.List;

public class SeasonEpisodesView extends LinearLayout implements ContentDataManagerDelegate.DetailDataManagerDelegate {
	static final String LOG_TAG = SeasonEpisodesView.class.getSimpleName();

	/**
	 * Created on the first loadData call and reused afterwards; null until then.
	 */
	ContentDataManager mContentDataMaanger;

	public SeasonEpisodesView(Context context) {
		super(context);
	}

	public SeasonEpisodesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SeasonEpisodesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void loadData(Poster poster) {
		// Logs the poster pid, so a null poster throws here; repeated calls keep the first manager
		// and delegate.
		Log.d(LOG_TAG,"[loadData] "+poster.pid);
		if(mContentDataMaanger==null) {
			mContentDataMaanger = new ContentDataManager();
			mContentDataMaanger.setDetailDelegate(this);
		}
	}

	public void onDestroyView() {
		Log.d(LOG_TAG,"[onDestroyView]");
		// Clearing the delegate first stops late replies from reaching this view; cancelAll then
		// drops pending requests tagged as catch-up episodes.
		mContentDataMaanger.setDetailDelegate(null);

		mContentDataMaanger.cancelAll(APIConstant.REQUEST_TAG.CONTENT_CATCHUP_EPISODE);
	}
	
	/**
	 * Callbacks for a host: render completion with an episode count, and a play request for one
	 * episode.
	 */
	public interface SeasonEpisodesViewEventListener {
		void seasonEpisodesfinishRenderLayout(boolean isSuccess, int numEpisodes);
		void seasonEpisodesPlayButtonClicked(Poster episode);
	}

	@Override
	public void finishLoadPosterDetail(boolean isSuccess, Poster poster) {
	}

	@Override
	public void finishLoadUserContentForCheckRight(boolean isSuccess, UserContent userContent) {

	}

	@Override
	public void finishLoadUserContentForCheckRightSeries(boolean isSuccess, UserContent[] userContent) {}

	@Override
	public void finishLoadCatchupEpisodes(boolean isSuccess, Poster[] episodes) {
	}

	@Override
	public void finishLoadCatchupEpisodes(boolean b, Poster[] posters, String series) {

	}

	@Override
	public void finishLoadChannelDetail(boolean isSuccess, Channel channelDetail) {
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
	public void finishLoadAgeRating(int minAge) {

	}

	@Override
	public void finishStarRating(boolean isSuccess)	{

	}

	@Override
	public void finishLoadSeasons(boolean success, List<Season> seasons) {

	}

	@Override
	public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
	}
}
