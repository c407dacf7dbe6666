/*
 * Schedules a one-shot wakeup alarm that broadcasts to ReminderBackgroundReceiver one calendar day
 * after it is registered, and hands the actual reminder refresh to ReminderBackgroundTask. A
 * single lazily created instance holds the Context that both registerAlarm and
 * runReminderBackgroundTask depend on, so initReminderBackgroundTask must run first or both calls
 * do nothing.
 */
package com.garrano.modules.reminder.BackgroundTask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garrano.modules.reminder.receiver.ReminderBackgroundReceiver;

import java.util.Calendar;

/**
 * Making a schedule to load/update the reminder list from BE
 */
public class ReminderBackgroundSchedule
{
    private static ReminderBackgroundSchedule sInstance;
    /**
     * Stays null until initReminderBackgroundTask stores a context; every other method checks it
     * before acting.
     */
    private Context mContext = null;

    public static ReminderBackgroundSchedule getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ReminderBackgroundSchedule();
        }
        return sInstance;
    }

    public void initReminderBackgroundTask(Context context)
    {
        mContext = context;
        registerAlarm();
    }

    // Fires the background receiver one day from now
    public void registerAlarm()
    {
        if (mContext != null)
        {
            Intent intent = new Intent(mContext, ReminderBackgroundReceiver.class);
            // Request code 0 with the same receiver intent yields a matching PendingIntent each
            // time, so a later set call replaces the pending alarm rather than adding a second
            // one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Adds one calendar day to the current local time, so a call at 14:30 fires at 14:30
            // the next day.
            calendar.add(Calendar.DATE, 1);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    public void runReminderBackgroundTask(Context context)
    {
        // Runs only if init was called earlier, but forwards the context passed in here rather
        // than the stored one.
        if (mContext != null)
        {
            ReminderBackgroundTask.getInstance().initReminderBackground(context);
        }
    }


}
