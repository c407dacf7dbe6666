/*
 * Shows a series' catch-up episodes in two tabs, one for past playable episodes and one for future
 * ones, with a reminder button for the future ones. loadData stores the poster and flags, asks a
 * ContentDataManager (with this view as its delegate) to fetch episodes, and sets up the tab
 * labels. When finishLoadCatchupEpisodes reports a non-empty result, renderLayout builds one item
 * view per episode, splits them between the future and play containers, collects unexpired
 * episodes for the fullscreen player and requests media URLs. setReminderLayout and
 * setDetailFragment must be called before loadData, because initLayout and renderLayout use those
 * views and the fragment without null checks. The reminder button opens a popup whose callbacks
 * update the label and the clock icons on future items.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrano.OTTApplication;
import com.garrano.activities.MainActivity;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIConstant;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.exoplayer.model.Episode;
import com.garrano.fragments.detail.DetailFragment_v2;
import com.garrano.modules.analytics.GAFlurryHandler;
import com.garrano.modules.reminder.customcontrols.ReminderDelegate;
import com.garrano.modules.reminder.customcontrols.ReminderPopup;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.utils.Constant;
import com.garrano.utils.MessageUtil;
import com.garrano.utils.Util;
import com.talrimex.mytv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.ArrayUtils;

@EViewGroup(R.layout.catchup_episodes_view)
public class CatchupEpisodesView extends LinearLayout implements ContentDataManagerDelegate.DetailDataManagerDelegate{

    static final String LOG_TAG = CatchupEpisodesView.class.getSimpleName();

    /**
     * Created on the first loadData and reused afterwards; this view stays its detail delegate
     * until onDestroyView clears it.
     */
    ContentDataManager mContentDataManager;

    Poster mPoster;
    /**
     * Future episodes in the order they were rendered; passed to the reminder popup as the
     * reminder's future episodes.
     */
    List<Poster> mFutureEpisodes = new ArrayList<>();
    /**
     * When true, initLayout opens the future tab instead of the play tab.
     */
    boolean mIsSelectedNext;
    /**
     * When true, expired past episodes are still listed in the play tab.
     */
    boolean mShowExprired;
	/**
	 * Unexpired, non-future episodes converted for the fullscreen player; each is inserted at
	 * index 0, so the list ends up in reverse input order.
	 */
	public List<Episode> fullscreenPlayerEpisodes = new ArrayList<Episode>();

    @ViewById TextView txtEmptyListMsg;
    @ViewById TextView txtEmptyFutureMsg;
    @ViewById ViewGroup mainView;

    @ViewById ViewGroup episodesLayout;
    @ViewById ViewGroup episodesFutureLayout;
    @ViewById ViewGroup episodesPlayLayout;
    @ViewById ViewGroup nextLayout;
    @ViewById ViewGroup playLayout;
    @ViewById ViewGroup nextButtonLayout;
    @ViewById ViewGroup playButtonLayout;
    @ViewById ViewGroup playAndNextButtonLayout;
    @ViewById TextView txtPlay;
    @ViewById TextView txtNext;
    @ViewById TextView txtEmptyPlayMsg;

    //Reminder
    ReminderDataManager mReminderDataManager;
    /**
     * Receives the last past episode shown in the play tab as its firstEpisode.
     */
    DetailFragment_v2 mDetailFragment;
    private LinearLayout llPlayButton;
    private LinearLayout llReminderButton;
    private TextViewCustom tvReminder;
    /**
     * Reminder for mPoster; null until initReminderButton runs, which happens only when future
     * episodes exist and adult mode is off.
     */
    Reminder mReminder;
    CatchupEpisodesViewEventListener mEventListener;

    public CatchupEpisodesView(Context context) {
		super(context);
	}

    public CatchupEpisodesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public CatchupEpisodesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Runs once the layout views are bound, as the last step of onViewChanged in the underscore
     * subclass.
     */
    @AfterViews
    public void onViewCreated(){
        Log.d(LOG_TAG, "[onViewCreated] ");
    }

    public void setEventListener(CatchupEpisodesViewEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public void setDetailFragment(DetailFragment_v2 detailFragment) {
        this.mDetailFragment = detailFragment;
    }

    /**
     * Stores buttons owned by the surrounding layout; a click on the reminder button goes to
     * reminderClickLinner. Must run before loadData, since initLayout writes to tvReminder.
     */
    public void setReminderLayout(LinearLayout llRemider, TextViewCustom tvReminderTextDetailButton, LinearLayout llPlayDetailButton){

        this.llReminderButton = llRemider;
        this.tvReminder = tvReminderTextDetailButton;
        this.llPlayButton = llPlayDetailButton;

        llRemider.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                reminderClickLinner();
            }
        });

    }

    /**
     * The request is sent before initLayout runs; the episodes come back through
     * finishLoadCatchupEpisodes. hasShowPlayButton is passed to the request negated.
     */
    public void loadData(Poster poster, boolean showExprired, boolean isSelectedNext, boolean hasShowPlayButton, boolean isCaCatalog){
        Log.d(LOG_TAG, "[loadData] " + poster.pid);
        mPoster = poster;
        mIsSelectedNext = isSelectedNext;
        mShowExprired = showExprired;

        if (mContentDataManager == null) {
            mContentDataManager = new ContentDataManager();
            mContentDataManager.setDetailDelegate(this);
        }
        mContentDataManager.loadCatchupEpisodes(poster, isCaCatalog, !hasShowPlayButton);
        initLayout();
    }

    /**
     * Selects the starting tab from mIsSelectedNext, then sets the localized labels of both tabs
     * and the reminder button.
     */
    public void initLayout(){
        if (mIsSelectedNext) {
            nextButtonLayout();
        } else {
            playButtonLayout();
        }

        txtNext.setText(MessageUtil.getMessage("detailpage.episodelist.selection.future"));
        txtPlay.setText(MessageUtil.getMessage("detailpage.episodelist.selection.cutv"));
        tvReminder.setText(MessageUtil.getMessage("reminders.set_reminder").toUpperCase());
    }

    /**
     * Detaches the delegate and cancels pending catch-up episode requests, so later results are
     * not delivered to this view.
     */
    public void onDestroyView() {
        Log.d(LOG_TAG, "[onDestroyView]");
        if (mContentDataManager != null) {
            mContentDataManager.setDetailDelegate(null);
            mContentDataManager.cancelAll(APIConstant.REQUEST_TAG.CONTENT_CATCHUP_EPISODE);
        }
    }

    /**
     * Builds the item views, then sets empty messages, tab visibility and the reminder button from
     * the result and the CMS config, and finally notifies the listener.
     */
    private void renderLayout(Poster[] episodeItems) {
        // Bottom padding equal to the player height.
        setPadding(0, 0, 0, Constant.SIZE.PLAYER_H);

        for (final Poster e : episodeItems) {
            CatchupEpisodeItemView v = CatchupEpisodeItemView_.build(getContext());
            v.setData(e, mEventListener, mPoster);
            // The hashed pid becomes the view id, so finishLoadMediaUrlToShowProgressBar can find
            // this item with findViewById.
            v.setId(APIUtil.hashEpisodeId(e.pid));

            String mediaType = APIUtil.getMediaType(e);
            // Future episodes are appended in input order, and only to the future tab.
            if ("FUTURE".equals(mediaType)) {
                episodesFutureLayout.addView(v);
                mFutureEpisodes.add(e);
            } else {
                // Epoch seconds, compared with availableUntil; an episode whose availableUntil
                // equals the current second already counts as expired (1000 <= 1000).
                long currentTimestamp = new Date().getTime() / 1000;
                boolean isExpired = (e.availableUntil <= currentTimestamp);
                if (mShowExprired || !isExpired) {
                    // Adding at index 0 reverses the order. The last qualifying episode in the
                    // array ends up on top, and it is the last value assigned to firstEpisode.
                    episodesPlayLayout.addView(v, 0);
                    mDetailFragment.firstEpisode = e;
                }

                // Independent of mShowExprired: expired episodes never reach the fullscreen list,
                // even when they are displayed.
                if (!isExpired) {
                    String episodeID = e.pid;
                    String episodeTitle = (String) v.txtEpisodeTitle.getText();
                    String episodeSeasonName = "";
                    String episodeUrl = "";

                    String episodeChannelLogo = "";
                    // The logo stays empty when there is no channel pid or the channel is not
                    // found.
                    if (!TextUtils.isEmpty(e.liveChannelPid)){
                        Channel channel = WebCMSDataManager.getInstance().getChannelById(e.liveChannelPid, WebCMSDataManager.getInstance().getConfig().isAdultMode);
                        if (channel != null) {
                            episodeChannelLogo = channel.getImage();
                        }
                    }
                    Episode nexEpisode = new Episode(episodeID, episodeTitle, mPoster.title, episodeSeasonName, episodeUrl, episodeChannelLogo);
                    nexEpisode.start = e.start;
                    nexEpisode.end = e.end;
                    nexEpisode.liveChannelId = e.liveChannelPid;
                    fullscreenPlayerEpisodes.add(0, nexEpisode);
                }

                // Only CUTV items request a media URL.
                if ("CUTV".equals(mediaType)) {
                    mContentDataManager.loadMediaUrl(e, OTTApplication.sToken.token, false);
                }
            }
        }

        boolean showEmptyList = WebCMSDataManager.getInstance().getConfig().episodeShowEmptyList;
        boolean isAdultConfig = WebCMSDataManager.getInstance().getConfig().isAdultMode;
        boolean isShowReminderConfig = WebCMSDataManager.getInstance().getConfig().isShowReminderButton;
        // set up UI
        if (episodesFutureLayout.getChildCount() == 0) {

            txtEmptyFutureMsg.setText(MessageUtil.getMessage("detailpage.episodelist.nofuture"));
            txtEmptyFutureMsg.setVisibility(View.VISIBLE);
            episodesFutureLayout.setVisibility(View.GONE);
            if(!showEmptyList) {
                playAndNextButtonLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
                episodesPlayLayout.setPadding(0, Util.convertDpToPixel(1, getContext()), 0, 0);
            }
            playButtonLayout();

        }else{

            // Adult mode hides the reminder button. Otherwise the reminder state is loaded, and
            // the button is made visible only when the config allows it; if not, its visibility is
            // left as it was.
            if(isAdultConfig) {
                llReminderButton.setVisibility(View.GONE);
            } else {
                initReminderButton();
                if(isShowReminderConfig) {
                    llReminderButton.setVisibility(View.VISIBLE);
                }
            }

        }

        // The play button is shown by default and hidden again below when the play tab is empty.
        llPlayButton.setVisibility(View.VISIBLE);

        // No past episodes: hide the play list and play button, and give the reminder button the
        // play button's width and height. Because this runs after the future block, when both
        // lists are empty the last tab call wins and the future tab is selected.
        if (episodesPlayLayout.getChildCount() == 0) {

            txtEmptyPlayMsg.setText(MessageUtil.getMessage("detailpage.episodelist.noctv"));
            txtEmptyPlayMsg.setVisibility(View.VISIBLE);
            episodesPlayLayout.setVisibility(View.GONE);
            llPlayButton.setVisibility(View.GONE);
            llReminderButton.getLayoutParams().width = llPlayButton.getLayoutParams().width;
            llReminderButton.getLayoutParams().height = llPlayButton.getLayoutParams().height;

            if(!showEmptyList) {
                playAndNextButtonLayout.setVisibility(View.GONE);
                playLayout.setVisibility(View.GONE);
                episodesFutureLayout.setPadding(0, Util.convertDpToPixel(1, getContext()), 0, 0);
            }
            nextButtonLayout();
        }

        mainView.setVisibility(View.VISIBLE);

        // notify the listener once the layout has been laid out
        final Poster[] thisPosters = episodeItems;
        if(mEventListener != null) {
            // hasFuture and the reminder label's position are read when the runnable runs, 100 ms
            // after posting, not at render time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean hasFuture = episodesFutureLayout.getChildCount() > 0;
                    Point pointReminder =  Util.getPointOfView(tvReminder);

                    Log.d(LOG_TAG, "Point of Reminder: " + pointReminder);
                    mEventListener.catchupEpisodesfinishRenderLayout(hasFuture, pointReminder, thisPosters);
                }
            }, 100);
        }
    }

    /**
     * mReminder is null when initReminderButton never ran, for example with no future episodes or
     * in adult mode, and then only an error toast is shown.
     */
    public void reminderClickLinner(){
        if (mReminder == null){
            Toast.makeText(getContext(), MessageUtil.getMessage("an_error_occurred"), Toast.LENGTH_SHORT).show();
        }else{
            // Stays unclickable until reminderPopupClosed, which blocks a second popup while one
            // is open.
            llReminderButton.setClickable(false);
            ReminderDataManager mManager = new ReminderDataManager(getContext());
            mManager.getDataFromPreference();
            // A fresh manager rereads preferences, so the position reflects the stored reminders
            // at click time.
            int positionReminder = mManager.getPositionReminder(mReminder.pId);

            // Takes the first poster image URL, so the poster must have at least one image.
            mReminder.image = mPoster.images.urls[0].url;
            mReminder.futureEpisodes = mFutureEpisodes;

            ReminderPopup reminderPopup = new ReminderPopup(mReminder, positionReminder, false);
            reminderPopup.setDetailDelegate(new ReminderDelegate.ReminderDetailFragementDelegate() {

                @Override
                public void onUpdateReminder(boolean recurring, int offset) {
                    tvReminder.setText(MessageUtil.getMessage("reminders.edit_reminder").toUpperCase());

                    updateClockForAllFutureEpisodes(recurring, offset);
                }

                @Override
                public void onDeleteReminder(int position) {
                    tvReminder.setText(MessageUtil.getMessage("reminders.set_reminder").toUpperCase());

                    for(int i=0; i < episodesFutureLayout.getChildCount(); i++){
                        CatchupEpisodeItemView itemView = (CatchupEpisodeItemView) episodesFutureLayout.getChildAt(i);
                        itemView.showReminderIcon(false);
                    }
                }

                @Override
                public void reminderPopupClosed() {
                    llReminderButton.setClickable(true);
                }

				@Override
				public void resetReminderFutureEpisodes() {
					// do nothing
					
				}


            });
            FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
            reminderPopup.show(fm, "popup_reminder");
            GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Sets/Edits reminder on detail page", "Click_" + mPoster.pid);
        }
    }

    /**
     * Selects the play tab. Its own button is disabled so it can't be reselected, the colors are
     * swapped, and only playLayout is shown. nextButtonLayout mirrors this for the future tab.
     */
    @Click public void playButtonLayout(){
        playButtonLayout.setEnabled(false);
        playButtonLayout.setBackgroundColor(getContext().getResources().getColor(R.color.text_blue));
        txtPlay.setTextColor(getResources().getColor(R.color.white));
        nextButtonLayout.setEnabled(true);
        nextButtonLayout.setBackgroundColor(getContext().getResources().getColor(R.color.app_background_v2));
        txtNext.setTextColor(getResources().getColor(R.color.text_blue));
        nextLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
    }

    @Click public void nextButtonLayout(){
        playButtonLayout.setEnabled(true);
        playButtonLayout.setBackgroundColor(getContext().getResources().getColor(R.color.app_background_v2));
        txtPlay.setTextColor(getResources().getColor(R.color.text_blue));
        nextButtonLayout.setEnabled(false);
        nextButtonLayout.setBackgroundColor(getContext().getResources().getColor(R.color.text_blue));
        txtNext.setTextColor(getResources().getColor(R.color.white));
        nextLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
    }

    //Reminder

    private void initReminderButton() {
        // Preferences are reread on every call, so a reminder stored elsewhere is picked up.
        if(mReminderDataManager == null) {
            mReminderDataManager = new ReminderDataManager(getContext());
        }
        mReminderDataManager.getDataFromPreference();
        String idReminder = mPoster.pid;
        Log.e("Jamie Rivers", "initReminderButton idReminder: " + idReminder);
        int reminderIndex = mReminderDataManager.getPositionReminder(idReminder);
        // -1 means no stored reminder for this poster. A new, unsaved Reminder is built from the
        // poster's fields.
        if (reminderIndex == -1){
            tvReminder.setText(MessageUtil.getMessage("reminders.set_reminder").toUpperCase());

            mReminder = new Reminder();
            mReminder.pId = idReminder;
            mReminder.title = mPoster.title;
            // Empty logo when the poster has no channel.
            mReminder.channelLogo = mPoster.channel == null ? "" : mPoster.channel.getImage();
            mReminder.chanelId = mPoster.liveChannelPid;

        }else{
            tvReminder.setText(MessageUtil.getMessage("reminders.edit_reminder").toUpperCase());

            // An existing reminder is taken from the manager's list at that index, and its
            // settings drive the clock icons.
            mReminder = mReminderDataManager.getmReminders().get(reminderIndex);
            updateClockForAllFutureEpisodes(mReminder.recurring, mReminder.offset);
        }

        GAFlurryHandler.getInstance().analyticsLogEvent("Detail Page", "Opens reminder on detail page", "Click_" + mPoster.pid);
    }

    /**
     * With a non-recurring reminder, only the first future item (index 0) can show a clock. With a
     * recurring one, each item is checked. For example, with 3 items and recurring false, items 1
     * and 2 are cleared without a check.
     */
    private void updateClockForAllFutureEpisodes(boolean recurring, int offset) {
        for(int i=0; i < episodesFutureLayout.getChildCount(); i++){
            CatchupEpisodeItemView itemView = (CatchupEpisodeItemView) episodesFutureLayout.getChildAt(i);

            boolean showClock;
            if((! recurring) && i > 0){
                showClock = false;
            }else{
                showClock = isShowClock(offset, itemView.mEpisode);
            }

            itemView.showReminderIcon(showClock);
        }
    }

    /**
     * The offset is added to the current epoch second and compared with the episode start. For
     * example, with offset 600 and now at 1000, a start of 1700 shows the clock (1600 < 1700),
     * while a start of 1500 does not.
     */
    private boolean isShowClock(int offset, Poster episode) {
        long currentTimeStamp = new Date().getTime()/1000;

        return offset + currentTimeStamp < episode.start;
    }

    /*
     * DetailDataManagerDelegate
     */
    @Override
    public void finishLoadChannelDetail(boolean success, Channel channel) {

    }

    /**
     * These delegate callbacks are left empty. This view reacts only to the two-argument catch-up
     * result and to media URL progress.
     */
    @Override
    public void finishLoadPosterDetail(boolean success, Poster poster) {

    }

    @Override
    public void finishLoadSeasons(boolean success, List<Season> seasons) {

    }

    @Override
    public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {

    }

    @Override
    public void finishLoadUserContentForCheckRight(boolean success, UserContent userContent) {

    }

    @Override
    public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContent) {

    }

    @Override
    public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent) {

    }

    @Override
    public void finishAddOrRemoveToWatchList(boolean success) {

    }

    @Override
    public void finishLoadAgeRating(int rate) {

    }

    @Override
    public void finishStarRating(boolean success) {

    }

    /**
     * A failed request, or a null or empty array, shows the expired message instead of rendering.
     */
    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes) {
        if (success && !ArrayUtils.isEmpty(episodes)) {
            renderLayout(episodes);
        } else {
            txtEmptyListMsg.setText(MessageUtil.getMessage("content_already_expired"));
            txtEmptyListMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This three-argument overload, which carries an error code, is ignored; only the two-argument
     * variant drives rendering.
     */
    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes, String errorCode) {

    }

    /**
     * A progress of 0 is ignored. Items are looked up by hashed id among episodesLayout's
     * descendants, and ids with no matching view are skipped.
     */
    @Override
    public void finishLoadMediaUrlToShowProgressBar(float progressValue, String posterID) {
        Log.d(LOG_TAG, "[finishLoadMediaUrlToShowProgressBar] ratio: " + progressValue + " - posterID: " + posterID);
        if(progressValue!=0){
            View mView = episodesLayout.findViewById(APIUtil.hashEpisodeId(posterID));
            if(mView!=null){
               ((CatchupEpisodeItemView)mView).showProgressBar(progressValue);
            }
        }
    }

    /**
     * Callbacks to the host: a play request for an episode, passed to each item view through
     * setData, and end of rendering, with whether future items exist, the reminder label's
     * on-screen point and the rendered episodes.
     */
    public interface CatchupEpisodesViewEventListener {
        void catchupEpisodesPlayButtonClicked(Poster episode);

        void catchupEpisodesfinishRenderLayout(boolean hasFuture, Point pointReminder, Poster[] episodeItems);
    }
}
