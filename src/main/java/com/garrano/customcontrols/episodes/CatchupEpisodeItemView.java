/*
 * Renders one catch-up episode row: setData fills in a date-formatted title, a play or reminder
 * glyph, and a status line built from the episode's media type, its availableUntil time and, when
 * the episode airs on a channel other than the parent poster's, that channel's title. Taps on the
 * play button and on the play section go through the same check. Future episodes are ignored, a
 * geoblocking popup shows when OTTApplication.locationCanPlay is false, and otherwise the episode
 * goes to the listener stored by setData, which must therefore run before any tap.
 */
package com.garrano.customcontrols.episodes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrano.OTTApplication;
import com.garrano.activities.ScreenNavigation;
import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.assets.customcontrols.TextViewCustom;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.catchup_episode_item)
public class CatchupEpisodeItemView extends RelativeLayout {

    final static String LOG_TAG = CatchupEpisodeItemView.class.getSimpleName();

    @ViewById
    public TextView txtEpisodeTitle, txtExpiredTime;

    @ViewById
    ViewGroup catchupEpisodeLayout;

    @ViewById
    ProgressBar customProgressBarPlaybackOffset;
    @ViewById
    TextViewCustom tvPlayButton;

    /**
     * Stored by setData and read by both click handlers; they stay null until setData runs.
     */
    Poster mEpisode;
    CatchupEpisodesView.CatchupEpisodesViewEventListener mEventListener;

    Context context;

    public CatchupEpisodeItemView(Context context) {
        super(context);
        this.context = context;
    }

    public CatchupEpisodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CatchupEpisodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Expects the view fields already bound and parentPoster non-null; availableUntil is handled
     * as epoch seconds, as the later multiply by 1000 for Date shows.
     */
    public void setData(Poster episode, CatchupEpisodesView.CatchupEpisodesViewEventListener eventListener, Poster parentPoster) {
        mEpisode = episode;
        mEventListener = eventListener;

        String title = DateUtil.getDate(mEpisode.start, "MM.dd. (HH:mm)");
        txtEpisodeTitle.setText(title);
        //get expiry of this episode. if available show
        String strExpire = "";
        String mType = APIUtil.getMediaType(mEpisode);
        if ("FUTURE".equals(mType)) {
            // hide the play button
            showReminderIcon(false);
            tvPlayButton.setText(getContext().getResources().getString(R.string.telenor_icon_sidemenu_reminder));
        } else {
            tvPlayButton.setText(getContext().getResources().getString(R.string.telenor_icon_mytv));
            // Seconds left before the episode stops being available: current milliseconds are
            // divided by 1000 to match availableUntil, and zero or less means expired.
            long availableTime = mEpisode.availableUntil - ((new Date()).getTime() / 1000);
            if (availableTime <= 0) {
                tvPlayButton.setVisibility(INVISIBLE);
                strExpire = MessageUtil.getMessage("Expired");
            } else if ("LIVE".equals(mType)) {
                strExpire = MessageUtil.getMessage("on_now");
                catchupEpisodeLayout.setBackgroundColor(getResources().getColor(R.color.background_grey));
            } else {
                // When DateUtil.compareDate returns true for now and the expiry instant, the label
                // is expires_today without counting days.
                if (DateUtil.compareDate(new Date(), new Date(mEpisode.availableUntil * 1000L))) {
                    strExpire = MessageUtil.getMessage("expires_today");
                } else {
                    // toDays truncates: 200000 seconds left gives 2 and an expires_in 2 days
                    // label, 30000 gives 0 and expires_today, and more than 5 whole days leaves
                    // the label empty.
                    int day = (int) TimeUnit.SECONDS.toDays(availableTime);
                    if (day == 0) {
                        strExpire = MessageUtil.getMessage("expires_today");
                    } else if (day <= 5) { //Expiration within 5 days
                        strExpire = MessageUtil.getMessage("expires_in") + " " + day + " " + MessageUtil.getMessage("days");
                    }
                }
            }
        }

        String channelName = "";
        String channelOfParentPoster;
        // The parent's channel id comes from its Channel object when present, otherwise from its
        // liveChannelPid.
        if (parentPoster.channel != null) {
            channelOfParentPoster = parentPoster.channel.pid;
        } else {
            channelOfParentPoster = parentPoster.liveChannelPid;
        }
        //if episode has different channel link with it, then show channel
        if (!TextUtils.isEmpty(episode.liveChannelPid) && !channelOfParentPoster.equalsIgnoreCase(episode.liveChannelPid)) {
            // Reached only when the episode's pid differs case-insensitively from the parent's; an
            // unknown id leaves channelName empty.
            Channel channel = WebCMSDataManager.getInstance().getChannelById(episode.liveChannelPid);
            if (channel != null) {
                channelName = channel.title;
            }
        }

        // With channel X and label L the text becomes X - L, with only one of them it is that one
        // alone; an empty result is hidden with GONE so it takes no space.
        strExpire = (TextUtils.isEmpty(channelName)) ? strExpire : ((TextUtils.isEmpty(strExpire)) ? channelName : channelName + " - " + strExpire);
        txtExpiredTime.setText(strExpire);
        txtExpiredTime.setVisibility((TextUtils.isEmpty(strExpire)) ? View.GONE : View.VISIBLE);
    }

    @Click
    public void tvPlayButton() {

        // Future episodes do nothing; otherwise playback needs the location flag, and a missing
        // listener drops the tap silently.
        String mType = APIUtil.getMediaType(mEpisode);
        if ("FUTURE".equals(mType)) {
            //dont do anything on future episode
        } else {
            if (OTTApplication.locationCanPlay) {
                if (mEventListener != null) {
                    mEventListener.catchupEpisodesPlayButtonClicked(mEpisode);
                }
            } else {
                ScreenNavigation.getInstance().showPopup(context, MessageUtil.getMessage("error.geoblocking.access_denied"));
            }
        }
    }

    @Click(R.id.relLayoutPlaySection)
    public void onClick() {
        // Same rule as tvPlayButton, bound to the surrounding play section so a tap anywhere there
        // acts like a tap on the button.
        String mType = APIUtil.getMediaType(mEpisode);
        if ("FUTURE".equals(mType)) {
            //dont do anything on future episode
        } else {
            if (OTTApplication.locationCanPlay) {
                if (mEventListener != null) {
                    mEventListener.catchupEpisodesPlayButtonClicked(mEpisode);
                }
            } else {
                ScreenNavigation.getInstance().showPopup(context, MessageUtil.getMessage("error.geoblocking.access_denied"));
            }
        }
    }

    /**
     * Show progress bar
     *
     * @param percentage played fraction between 0 and 1
     */
    public void showProgressBar(float percentage) {
        Drawable progressDrawable = getResources().getDrawable(R.drawable.progress_playeback_offset);
        customProgressBarPlaybackOffset.setProgressDrawable(progressDrawable);
        // Maps the 0 to 1 fraction onto 0 to 100 by truncation, so 0.376 shows as 37.
        customProgressBarPlaybackOffset.setProgress((int) (100 * percentage));
        customProgressBarPlaybackOffset.setVisibility(View.VISIBLE);
    }

    /**
     * Show reminder icon
     *
     * @param show true to show the icon disabled, false to hide it
     */
    public void showReminderIcon(boolean show) {

        // Showing disables the button so taps do nothing while it stays visible; hiding uses
        // INVISIBLE so the layout keeps its space.
        if (show) {
            tvPlayButton.setEnabled(false);
            tvPlayButton.setVisibility(View.VISIBLE);
        } else {
            tvPlayButton.setVisibility(INVISIBLE);
        }

    }
}
