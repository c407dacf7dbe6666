/*
 * Prepares and shows ReminderPopup for a single poster. The reminder id comes from the poster,
 * using the series or program pid for broadcasts. If a reminder with that id is stored, the popup
 * opens for it at its stored position. Otherwise the handler shows the spinner and chains
 * loadPosterDetail into loadCatchupEpisodes, then builds a new reminder from FUTURE episodes on
 * the poster's live channel and opens the popup with position -1. It relies on MainActivity's
 * instance for preferences, the spinner and the fragment manager.
 */
package com.garrano.modules.reminder.BackgroundTask;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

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
import com.garrano.modules.reminder.customcontrols.ReminderPopup;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Load data before start showing the reminder popup
 */
public class ServiceReminderHandler implements ContentDataManagerDelegate.DetailDataManagerDelegate
{
    private static final String LOG_TAG = "ServiceReminderHandler";
    private ContentDataManager mContentDataManager;
    private Poster mPoster;
    private ReminderDataManager mReminderDataManager;

    /**
     * p must be non-null, since its pid is logged. Stored reminders are read from preferences
     * once, here, so the lookup in checkAndShowReminderPopup sees that snapshot.
     */
    public ServiceReminderHandler(Poster p)
    {
        Log.d(LOG_TAG, "[ServiceReminderHandler]: "+p.pid);
        mPoster = p;
        mContentDataManager = new ContentDataManager();
        mContentDataManager.setDetailDelegate(this);
        mReminderDataManager = new ReminderDataManager(MainActivity.getInstance());
        mReminderDataManager.getDataFromPreference();
    }

    public void checkAndShowReminderPopup()
    {
        Log.d(LOG_TAG, "checkAndShowReminderPopup: "+ mPoster.liveSeriesPid);

        if(mContentDataManager != null)
        {
            Reminder theReminder = getReminderInDataBase();
            if(theReminder !=null)
            {
                // The stored position lets the popup update this reminder in place.
                int positon = mReminderDataManager.getPositionReminder(theReminder.pId);
                showReminderPopup(theReminder,positon);

            }
            else
            {
                // The spinner is hidden again in finishLoadPosterDetail on failure, or in
                // finishLoadCatchupEpisodes otherwise.
                MainActivity.getInstance().mSpinner.show();
                mContentDataManager.loadPosterDetail(mPoster);
            }
        }
    }

    @Override
    public void finishLoadChannelDetail(boolean success, Channel channel)
    {
    }

    @Override
    public void finishLoadSeasons(boolean success, List<Season> seasons) {

    }

    @Override
    public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes) {

    }

    @Override
    public void finishLoadPosterDetail(boolean success, Poster p)
    {
        if(success)
        {
            Log.d(LOG_TAG, "[finishLoadPosterDetail]: "+p.pid);
            // Copying liveSeriesPid means getIdReminder can return the series pid when the new
            // reminder is built, even if the first lookup used liveProgramPid.
            mPoster.liveSeriesPid = p.liveSeriesPid;
            // The result arrives in the untagged finishLoadCatchupEpisodes below.
            mContentDataManager.loadCatchupEpisodes(p,false,true);

        }
        else
        {
            MainActivity.getInstance().mSpinner.hide();
        }
    }

    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] futureEpisodes)
    {
        if(success)
        {
            Log.d(LOG_TAG, "[finishLoadCatchupEpisodes]: "+futureEpisodes.length);
            // A missing channel is filled from the cached channel list by liveChannelPid; if none
            // is found, the logo becomes an empty string.
            if(mPoster.channel == null) {
                Channel channel = WebCMSDataManager.getInstance().getChannelById(mPoster.liveChannelPid);
                if (channel != null) {
                    mPoster.channel = channel;
                }
            }
            // Arrays.asList is a view over the array, so the utility sorts the array itself, and
            // the filtered list keeps that order.
            List<Poster> filteredEpisodesList = Arrays.asList(futureEpisodes);
            Util.sortEpisodeRecentlyAdded(filteredEpisodesList, false);

            List<Poster> futureEpisodesList = new ArrayList<Poster>();
            for (Poster p : filteredEpisodesList)
            {
                String theMediaType = APIUtil.getMediaType(p);
                // Keeps FUTURE episodes on the poster's own live channel; each episode needs a
                // non-null liveChannelPid.
                if("FUTURE".equals(theMediaType) &&
                        p.liveChannelPid.equals(mPoster.liveChannelPid))
                {
                    futureEpisodesList.add(p);
                }
            }
            Log.d(LOG_TAG, "[futureEpisodeList]: "+futureEpisodesList.size());
            Reminder theReminder = new Reminder();
            // The id is computed after the detail load, so it reflects the updated liveSeriesPid.
            theReminder.pId = getIdReminder();
            theReminder.title = mPoster.title;
            theReminder.channelLogo = mPoster.channel == null?"":mPoster.channel.getImage();
            theReminder.chanelId = mPoster.liveChannelPid;
            theReminder.futureEpisodes = futureEpisodesList;
            // -1 is the same value getPositionReminder returns for a reminder that is not stored.
            showReminderPopup(theReminder,-1);//it is a new reminder;
        }
        // Runs on both outcomes, so a failed catchup load still clears the spinner.
        MainActivity.getInstance().mSpinner.hide();
    }

    private void showReminderPopup(Reminder theReminder, int position)
    {
        //show the reminder
        ReminderPopup reminderPopup =  new ReminderPopup(theReminder,position,false);
        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
        reminderPopup.show(fm, "popup_reminder");
    }

    private Reminder getReminderInDataBase()
    {
        String idReminder = getIdReminder();
        // A null result sends checkAndShowReminderPopup down the remote loading path.
        Reminder reminder = mReminderDataManager.getCurrentReminder(idReminder);
        return reminder;
    }

    private String getIdReminder()
    {
        String idReminder = mPoster.pid;

        // For BROADCAST only, use liveSeriesPid, or liveProgramPid when there is no series
        APIConstant.ContentType mContenType = APIUtil.getContentType(mPoster.pid);
        // For a broadcast with liveSeriesPid S1 the id is S1; with an empty or null series pid and
        // liveProgramPid P1 it is P1; every other content type keeps mPoster.pid.
        if(APIConstant.ContentType.BROADCAST == mContenType)
        {
            if(TextUtils.isEmpty(mPoster.liveSeriesPid))
            {
                idReminder = mPoster.liveProgramPid;
            }
            else
            {
                idReminder = mPoster.liveSeriesPid;
            }
        }
        return idReminder;
    }


    /**
     * Unused here, because this handler requests catchup episodes through the untagged variant.
     */
    @Override
    public void finishLoadCatchupEpisodes(boolean success, Poster[] episodes, String identify) {

    }

    @Override
    public void finishLoadUserContentForCheckRight(boolean success, UserContent responseData) {

    }

    @Override
    public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] responseData) {

    }

    @Override
    public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent) {

    }

    @Override
    public void finishAddOrRemoveToWatchList(boolean success) {

    }

    @Override
    public void finishLoadAgeRating(int age) {

    }

    @Override
    public void finishStarRating(boolean success) {

    }

    @Override
    public void finishLoadMediaUrlToShowProgressBar(float runtimeChecked, String epPid) {

    }
}
