/*
 * Posts a notification for a reminder whose id arrives as an intent extra, then updates that
 * reminder's stored episode list. onHandleIntent reloads every reminder from preferences, finds
 * the one with that id and announces its first future episode. It then hands off to
 * updateListEspisodesInReminder, which reads the same reminderMgr and mReminder fields. That is
 * why the helper must only run after those fields are set. The helper deletes the reminder, drops
 * the past episode or marks it reminded, and saves the change.
 */
package com.garrano.modules.reminder.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.data.Poster;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.modules.reminder.utils.ReminderConstant;
import com.garrano.utils.DateUtil;
import com.garrano.utils.MessageUtil;
import com.talrimex.mytv.R;

import java.util.Calendar;
import java.util.Date;

public class AlarmService extends IntentService {
    private static final String LOG_TAG = "AlarmService";

    private Context mContext;

    private ReminderDataManager reminderMgr;

    private String pId;

    private Reminder mReminder;

    public AlarmService() {
        super("AlarmService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;

        reminderMgr = new ReminderDataManager(mContext);
        reminderMgr.getDataFromPreference();

        pId = intent.getStringExtra(ReminderConstant.ID_REMINDER);
        // A result of -1 means no stored reminder has this id, and the intent is then ignored.
        int positionReminder = reminderMgr.getPositionReminder(pId);
        if (positionReminder != -1) {
            mReminder = reminderMgr.getmReminders().get(positionReminder);
            // get(0) expects at least one future episode; the head of the list is always the one
            // being announced.
            Poster currentFuture = mReminder.futureEpisodes.get(0);

            String dateFormat = "HH:mm ";
            String thisStarString = DateUtil.getDate(currentFuture.start,
                    dateFormat);
            String titleFutureEpisode = currentFuture.title;

            String titleNotification = MessageUtil.getMessage("reminders.alarm.reminder");
            // The format pattern ends in a space, so the text reads like "20:30 Title".
            String contentText = thisStarString + titleFutureEpisode;

            // Deriving the id from the episode pid gives each episode its own notification slot,
            // so a repeat alarm for the same episode replaces the earlier one.
            int episodeId = hashEpisodeId(currentFuture.pid);
            showNotification(titleNotification, contentText, episodeId);

            // update list espisode for reminders
            updateListEspisodesInReminder(positionReminder);
        }

    }

    @SuppressLint("NewApi")
    private void showNotification(String title, String msg, int id) {
        android.util.Log.d(LOG_TAG, "[showNotification][Notification]");

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title).setSmallIcon(R.drawable.icon)
                .setContentText(msg);
        Notification noti = builder.build();

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        noti.contentIntent = pendingIntent;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it and SplashActivity
        // opens.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, noti);
    }

    private void updateListEspisodesInReminder(int position) {
        boolean isRecurring = mReminder.recurring;
        int sizeEspisodes = mReminder.futureEpisodes.size();
        // A one-off reminder, or a recurring one on its last episode, has nothing left to
        // announce, so it is deleted whole.
        if (!isRecurring || sizeEspisodes <= 1) {
            reminderMgr.deleteReminder(position);
            try {
                // Any exception from refreshing the on-screen list is swallowed, so it cannot stop
                // the service after the deletion call.
                ScreenNavigation.getInstance().refreshReminderFragment(position);
            } catch (Exception e) {
            }
        } else {
            Poster poster = mReminder.futureEpisodes.get(0);
            // This turns the episode start into a Date by formatting it and parsing it back with
            // DateUtil's default pattern.
            Date startDate = DateUtil.getDateFormat(DateUtil.getDate(poster.start, null), null);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(startDate);

            Calendar cal2 = Calendar.getInstance();

            // If the start is already past, the episode is dropped and the next one becomes the
            // head. Otherwise it stays at the head, flagged as reminded.
            if (cal1.getTimeInMillis() < cal2.getTimeInMillis()) {
                mReminder.futureEpisodes.remove(0);
            } else {
                mReminder.futureEpisodes.get(0).isReminded = true;
            }

            // Saves the changed reminder back at the same list position it was read from.
            reminderMgr.updateRemindersToPreferended(mReminder, position);

        }
    }

    private int hashEpisodeId(String stringId) {
        // Concatenating with "" turns a null pid into the string "null", so hashCode is never
        // called on null.
        return ("" + stringId).hashCode();
    }

}
