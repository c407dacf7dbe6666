/*
 * Refreshes stored recurring reminders with newly published future episodes. When the remote
 * config enables it, initReminderBackground reloads reminders from preferences and keeps the
 * recurring ones in a shared list. It then asks ContentDataManager for catchup episodes per
 * reminder, passing the reminder pid as a tag. The tagged callback uses that tag to find the
 * reminder in the same list, merges unseen FUTURE episodes into it, sorts them and writes the
 * reminder back to its stored position. The other delegate callbacks are left empty.
 */
package com.garrano.modules.reminder.BackgroundTask;

import android.content.Context;

import com.garrano.api.data.Channel;
import com.garrano.api.data.Poster;
import com.garrano.api.data.Season;
import com.garrano.api.data.UserContent;
import com.garrano.api.datamanager.ContentDataManager;
import com.garrano.api.datamanager.ContentDataManagerDelegate;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.garrano.api.utils.APIUtil;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * When the app is launched or in background and available, this class fetches the catchup future episodes
 * If there is a new episode available, this will be added to reminder list
 */

public class ReminderBackgroundTask implements ContentDataManagerDelegate.DetailDataManagerDelegate
{
    private static ReminderBackgroundTask sInstance;
    /**
     * Filled by collectRecurringRemindersList and read by the tagged callback, so a new collection
     * replaces the set of reminders a pending callback can still resolve.
     */
    private List<Reminder> sRecurringRemindersList = new ArrayList<Reminder>();


    private ReminderBackgroundTask()
    {
    }
    private ReminderDataManager mReminderDataManager = null;
    /**
     * Created with the field and never reassigned; init registers this object as its detail
     * delegate before any request is made.
     */
    private ContentDataManager mContentDataManager = new ContentDataManager();

    public static ReminderBackgroundTask getInstance()
    {
        if(sInstance == null)
        {
            sInstance  = new ReminderBackgroundTask();
        }
        return sInstance;
    }

    public void initReminderBackground(Context context)
    {
        // The static context is set before getInstance and getConfig are called.
        WebCMSDataManager.sContext = context;
        if(WebCMSDataManager.getInstance().getConfig().reminderBgserviceEnable)
        {
            // A fresh data manager is built on every enabled init and reused by the callback to
            // save updates.
            mReminderDataManager = new ReminderDataManager(context);
            mContentDataManager.setDetailDelegate(this);
            makeDailyThread();
        }
    }

    private void makeDailyThread()
    {

        if(mContentDataManager != null)
        {
            // The null check passes whenever this runs, because the field is assigned at
            // declaration.
            collectRecurringRemindersList();
        }

        // With no recurring reminders, no catchup requests are sent.
        if(sRecurringRemindersList.size() != 0)
        {
            for(Reminder reminder :sRecurringRemindersList)
            {
                Poster thePoster = new Poster();
                // The poster carries only the pid; the same pid is passed as the tag that comes
                // back as postID.
                thePoster.pid = reminder.pId;
                // If the config is null at this point, that reminder gets no request.
                if(WebCMSDataManager.getInstance().getConfig()!= null)
                {
                    mContentDataManager.loadCatchupEpisodes(thePoster, reminder.pId);
                }

            }
        }
    }

    private void collectRecurringRemindersList()
    {
        // Cleared first, so reminders deleted or made non-recurring since the last run are
        // dropped.
        sRecurringRemindersList.clear();
        // Reloads from preferences so the list reflects the latest saved reminders.
        mReminderDataManager.getDataFromPreference();
        List<Reminder> theReminderList = mReminderDataManager.getmReminders();
        if(theReminderList != null)
        {
            if(theReminderList.size() != 0)
            {
                Reminder reminder;
                for (int i = 0; i<theReminderList.size(); i++)
                {
                    reminder = theReminderList.get(i);
                    if(reminder.recurring)
                    {
                        sRecurringRemindersList.add(reminder);
                    }
                }
            }
        }

    }

    // A null key or list counts as already existing
    private boolean isExisted(Poster theKey, List<Poster> theChecklist)
    {
        // Matching compares pid with equals, so each item in the list needs a non-null pid.
        if(theKey != null && theChecklist != null)
        {
            for (Poster item:theChecklist)
            {
                if(item.pid.equals(theKey.pid))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private Reminder getReminderByTag(String postID)
    {
        // Linear search returning the first reminder whose pId equals postID, or null; postID must
        // be non-null because equals is called on it.
        Reminder theReminder = null;
        for(Reminder reminder :sRecurringRemindersList)
        {
            if(postID.equals(reminder.pId))
            {
                theReminder = reminder;
                break;
            }

        }
        return theReminder;
    }



    @Override public void finishLoadChannelDetail(boolean success, Channel channel)
    {

    }

    @Override public void finishLoadPosterDetail(boolean success, Poster thePoster)
    {

    }

    /**
     * This untagged variant is not used by this class; results arrive in the tagged overload.
     */
    @Override public void finishLoadCatchupEpisodes(boolean success, Poster[] futureEpisodes)
    {

    }

    @Override
    public void finishLoadSeasons(boolean success, List<Season> seasons)
    {

    }

    @Override
    public void finishLoadSeasonEpisodes(boolean success, Poster[] episodes)
    {

    }

    @Override
    public void finishAddOrRemoveToWatchList(boolean success)
    {

    }

    @Override public void finishLoadAgeRating(int age)
    {

    }

    @Override public void finishStarRating(boolean success)
    {

    }

    @Override
    public void finishLoadMediaUrlToShowProgressBar(float finishSeconds, String episodeSelected)
    {

    }

    /**
     * Receives the catchup episodes loaded for a recurring reminder.
     * The reminder's pid is used as the tag to find the reminder again.
     * @param success
     * @param futureEpisodes
     * @param postID
     */
    @Override public void finishLoadCatchupEpisodes(boolean success,final Poster[] futureEpisodes, String postID)
    {
        // A tag with no matching reminder, for example after the list was recollected, is ignored.
        Reminder theReminder = getReminderByTag(postID);

        if(theReminder != null)
        {
            List<Poster> newlyFutureEpisodes = new ArrayList<>();
            // The success flag is not read; the array is iterated directly.
            for (Poster aFutureEpisodes : futureEpisodes)
            {
                // Only FUTURE episodes whose pid is not already in the reminder are collected; if
                // the reminder's list is null, isExisted returns true and nothing is collected.
                String theMediaType = APIUtil.getMediaType(aFutureEpisodes);
                //After this, newlyFutureEpisodes is the new episodes added
                if("FUTURE".equals(theMediaType) &&
                        !isExisted(aFutureEpisodes, theReminder.futureEpisodes))
                {
                    newlyFutureEpisodes.add(aFutureEpisodes);
                }

            }

            //Add the theReminder.futureEpisodes to the newlyFutureEpisodes
            for (Poster episode : theReminder.futureEpisodes)
            {
                // Existing episodes are appended after the new ones, and the sort below sets the
                // final order.
                newlyFutureEpisodes.add (episode);
            }

            // Sorting by start time, next airing first
            Collections.sort(newlyFutureEpisodes, new Comparator<Poster>()
            {
                @Override
                public int compare(Poster o1, Poster o2)
                {
                    // Start values are compared as decimal strings, which orders them numerically
                    // only when they have the same digit count: 1700 precedes 1800, but 999 sorts
                    // after 1000.
                    String str1p1 = Long.toString(o1.start);
                    String str1p2 = Long.toString(o2.start);
                    return str1p1.compareTo(str1p2);
                }
            });

            theReminder.futureEpisodes = newlyFutureEpisodes;
            if(mReminderDataManager != null)
            {
                // A position of -1 means the reminder is no longer stored, so nothing is written.
                int positionReminder = mReminderDataManager.getPositionReminder(theReminder.pId);
                if(positionReminder != -1)
                {
                   // Overwrites the stored reminder at its current position with the merged
                   // episode list.
                   mReminderDataManager.updateRemindersToPreferended(theReminder, positionReminder);
                }
            }
        }
    }


    @Override
    public void finishLoadUserContentForCheckRight(boolean success, UserContent userContent)
    {

    }

    @Override
    public void finishLoadBookMarkandStarRating(boolean success, UserContent userContent)
    {

    }

    @Override
    public void finishLoadUserContentForCheckRightSeries(boolean success, UserContent[] userContents)
    {}

}
