/*
 * Season and episode browser for a series poster. loadData shows the spinner and requests seasons.
 * finishLoadSeasons draws one button per season, asks for rights on the series and the first
 * season's episodes, and renders that season's episodes. Tapping a season button highlights it and
 * requests its episodes, which finishLoadSeasonEpisodes renders. Each episode row gets an id
 * derived from its pid, so media-url replies can find it and show playback progress. Call
 * setEventListener and setDetailFragment before loadData, since rows take the listener at render
 * time and the replies write to the detail fragment.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.ButtonCustom;
import com.garrano.exoplayer.model.Episode;
import com.garrano.fragments.detail.DetailFragment_v2;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EViewGroup(R.layout.vod_episodes_view)
public class VODEpisodesView extends LinearLayout implements ContentDataManagerDelegate.DetailDataManagerDelegate {
	static final String LOG_TAG = VODEpisodesView.class.getSimpleName();

	/**
	 * The series poster from loadData; its pid heads the rights query and its title goes into each
	 * player episode.
	 */
	Poster mPoster;
	ContentDataManager mContentDataManager;
	VODEpisodesViewEventListener mEventListener;
	@ViewById ViewGroup episodesLayout;
	@ViewById ViewGroup seasonLayout;
	@ViewById TextView txtSeason, txtEmptyMsg;
	@ViewById ViewGroup customProgressBar;

	public VODEpisodesView(Context context) {
		super(context);
	}
	public VODEpisodesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VODEpisodesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEventListener(VODEpisodesViewEventListener listener) {
		mEventListener = listener;
	}

	@AfterViews
	public void initLayout() {
		txtSeason.setText(MessageUtil.getMessage("seasons"));
		setPadding(0, 0, 0, Constant.SIZE.PLAYER_H);
	}

	public void loadData(Poster poster) {
		Log.d(LOG_TAG, "[loadData] " + poster.pid);
		customProgressBar.setVisibility(View.VISIBLE);
		mPoster = poster;
		if(mContentDataManager==null) {
			mContentDataManager = new ContentDataManager();
			mContentDataManager.setDetailDelegate(this);
		}
		// Only seasons are requested here, and episodes follow in finishLoadSeasons; repeated
		// calls reuse the same manager.
		mContentDataManager.loadSeasons(poster);

	}

	public void onDestroyView() {
		Log.d(LOG_TAG,"[onDestroyView]");

		if(mContentDataManager!=null) {
			// Detaching before cancelling keeps late replies from reaching this view; the null
			// guard covers the case where loadData never ran.
			mContentDataManager.setDetailDelegate(null);
			mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_SEASON);
			mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_SEASON_EPISODE);
		}
	}

	public interface VODEpisodesViewEventListener {
		void vodEpisodesfinishRenderLayout(boolean isSuccess, int numEpisodes);
		void vodEpisodesPlayButtonClicked(Poster episode);
	}
	DetailFragment_v2 mDetailFragment;
	Season mCurrentSeason;
	/**
	 * mCurrentSeason is the season whose episodes are shown; renderEpisodesLayout reads its
	 * seasonNumber, so it must be set before rendering.
	 */
	boolean mIsSelectedNext, mIsDisplayTwoTabs;

	public void setDetailFragment(DetailFragment_v2 detailFragment) {
		mDetailFragment = detailFragment;
	}

	private void renderSeasonsLayout(List<Season> result) {
		Log.d(LOG_TAG,"[renderSeasonsLayout] "+result.size());

		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

		int btnSeasonW = getContext().getResources().getDimensionPixelSize(R.dimen.height_header_fragment);
		int btnSeasonH = btnSeasonW;

		int i = 0;

		// Buttons are rebuilt from scratch on each call, with a 1dp vertical divider after each
		// one, so the layout holds two children per season.
		seasonLayout.removeAllViews();
		for (Season season : result) {
			Button btnSeason = (Button)inflater.inflate(R.layout.vod_btn_season, null);
			btnSeason.setLayoutParams(new ViewGroup.LayoutParams(btnSeasonW,btnSeasonH));
			btnSeason.setTag(season);
			btnSeason.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner shows and the episodes hide until finishLoadSeasonEpisodes
					// answers.
					customProgressBar.setVisibility(View.VISIBLE);
					episodesLayout.setVisibility(INVISIBLE);
					// Reset every season button, then highlight the selected one
					for(int i =0; i < seasonLayout.getChildCount(); i++) {
						View view = seasonLayout.getChildAt(i);
						// Only ButtonCustom children are reset; the dividers are plain Views and
						// are skipped.
						if(view instanceof ButtonCustom) {
							ButtonCustom btnSeason = (ButtonCustom)view;
							if (!btnSeason.isEnabled()) {
								btnSeason.setEnabled(true);
							}
							btnSeason.setTextColor(getContext().getResources().getColor(R.color.text_blue));
							btnSeason.setBackgroundColor(getContext().getResources().getColor(R.color.app_background_v2));
						}
					}
					ButtonCustom b = (ButtonCustom)v;
					// Disabling the chosen button stops a second tap on the same season from
					// reloading it.
					b.setEnabled(false);
					b.setTextColor(getContext().getResources().getColor(R.color.white));
					b.setBackgroundColor(getContext().getResources().getColor(R.color.text_blue));
					mCurrentSeason = (Season) v.getTag();

					mContentDataManager.loadSeasonEpisodes(mCurrentSeason);
				}
			});
			
			// A non-numeric seasonNumber throws NumberFormatException; e.g. "3" shows as "03",
			// "12" as "12", and 0 or below leaves the button blank.
			int seasonNumber = Integer.parseInt(season.seasonNumber);

			String number = "";
			if(seasonNumber>0) number = String.format("%02d", seasonNumber);

			btnSeason.setText(number);

			// The first season starts out selected (disabled, with white text), matching the
			// episodes that finishLoadSeasons renders first.
			if(i==0) {
				btnSeason.setEnabled(false);
				btnSeason.setTextColor(getContext().getResources().getColor(R.color.white));
			}

			seasonLayout.addView(btnSeason);

			View verticalline = new View(getContext());
			seasonLayout.addView(verticalline);
			verticalline.getLayoutParams().width = Util.convertDpToPixel(1, getContext());
			verticalline.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			verticalline.setBackgroundColor(getContext().getResources().getColor(R.color.text_blue));

			i++;
		}
	}

	public List<Episode> fullscreenPlayerEpisodes = new ArrayList<Episode>();
	private void renderEpisodesLayout(Poster[] episodes) {
		Log.d(LOG_TAG,"[renderEpisodesLayout] "+episodes.length);

		episodesLayout.removeAllViews();
		// The player list is rebuilt alongside the rows; inserting at index 0 leaves it in reverse
		// episode order, e.g. E1,E2,E3 becomes E3,E2,E1.
		fullscreenPlayerEpisodes.clear();
		episodesLayout.setVisibility(View.VISIBLE);
		for (Poster episode : episodes) {
			VODEpisodeItemView itemView = VODEpisodeItemView_.build(getContext());
			// The id comes from the pid, so finishLoadMediaUrlToShowProgressBar can find this row
			// again by pid.
			itemView.setId(APIUtil.hashEpisodeId(episode.pid));
			episodesLayout.addView(itemView);
			itemView.setData(episode, mEventListener);

			mContentDataManager.loadMediaUrl(episode, OTTApplication.sToken.token, false);
			
			String episodeNumber = "";
			String seasonNumber = MessageUtil.getMessage("season")+" "+ mCurrentSeason.seasonNumber;
			// An episode number of 0 or below gives an empty episode label.
			if(episode.episodeNumber>0) episodeNumber = MessageUtil.getMessage("episode")+" "+ episode.episodeNumber;

			String id = episode.pid;
			Episode nexEpisode = new Episode(id, episode.title, mPoster.title, episodeNumber, seasonNumber, "");
			fullscreenPlayerEpisodes.add(0, nexEpisode);

		}

	}

	@Override
	public void finishLoadPosterDetail(boolean isSuccess, Poster poster) {
	}

	@Override
	public void finishLoadUserContentForCheckRight(boolean isSuccess, UserContent userContent) {

	}

	@Override
	public void finishLoadUserContentForCheckRightSeries(boolean isSuccess, UserContent[] userContent) {
		// Rights for the whole series go straight to the detail fragment, which must have been
		// set.
		mDetailFragment.finishLoadUserContentForCheckRightSeries(isSuccess, userContent);
	}

	@Override
	public void finishLoadChannelDetail(boolean isSuccess, Channel channelDetail) {
	}

	@Override
	public void finishLoadMediaUrlToShowProgressBar(float ratio, String mPosterId) {
		Log.d(LOG_TAG,"[finishLoadMediaUrlToShowProgressBar] ratio: "+ratio+" - posterID: "+mPosterId);
		// A ratio of 0 shows no bar, and rows no longer present are skipped.
		if(ratio!=0) {
			VODEpisodeItemView itemView = (VODEpisodeItemView) episodesLayout.findViewById(APIUtil.hashEpisodeId(mPosterId));
			if(itemView!=null) itemView.showProgressBar(ratio);
		}
	}

	@Override
	public void finishLoadCatchupEpisodes(boolean isSuccess, Poster[] episodes) {
	}
	@Override
	public void finishLoadCatchupEpisodes(boolean isSuccess, Poster[] episodes, String series) {
	}

	@Override
	public void finishLoadBookMarkandStarRating(boolean isSuccess,
			UserContent userContent) {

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
		customProgressBar.setVisibility(View.GONE);
		// On failure or a null or empty list, the callback only hides the spinner.
		if (success && seasons != null && seasons.size() != 0) {
			renderSeasonsLayout(seasons);

			// The rights query string is the series pid followed by the first season's pids, e.g.
			// "S1,E1,E2".
			String pids = mPoster.pid;
			Season season = seasons.get(0);
			List<Poster> posterDetail = season.episodes;
			if (posterDetail != null) {
				for(Poster poster2 : posterDetail) {
					pids+=","+poster2.pid;
				}
			}

			mContentDataManager.loadUserContentForCheckRightSeries(pids, OTTApplication.sToken.token);

			Season firstSeason = seasons.get(0);
			if (firstSeason.episodes != null) {
				mCurrentSeason = firstSeason;
				// If the first season carries no episode list, no rows are drawn and
				// mCurrentSeason keeps its earlier value.
				renderEpisodesLayout(firstSeason.episodes.toArray(new Poster[firstSeason.episodes.size()]));
			}

			// The detail fragment's poster becomes the first episode of the first season, when
			// there is one.
			if (posterDetail != null && !posterDetail.isEmpty() && posterDetail.get(0)!=null) mDetailFragment.mPoster = posterDetail.get(0);
		}
	}

	@Override
	public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {
		customProgressBar.setVisibility(View.GONE);
		// Episodes render only for a non-empty success, and the detail fragment then points at the
		// first episode.
		if (success && !ArrayUtils.isEmpty(episodes)) {
			renderEpisodesLayout(episodes);
			mDetailFragment.mPoster = episodes[0];
		}
	}
}
