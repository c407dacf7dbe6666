package com.garrano.modules.reminder.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import com.garrano.modules.reminder.BackgroundTask.ReminderBackgroundSchedule;
import com.garrano.modules.reminder.BackgroundTask.ReminderBackgroundTask;

/**
 * Sets up reminder background work when started. Every intent repeats both init calls, first the
 * task and then the schedule, with this service as the context.
 */
@SuppressLint("NewApi")
public class ReminderBackgroundService extends IntentService {

    public ReminderBackgroundService() {
        super("reminder_background_service");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you should
     * not call {@link #stopSelf}.
     *
     * @param intent The value passed to
     *               {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ReminderBackgroundTask.getInstance().initReminderBackground(this);
        ReminderBackgroundSchedule.getInstance().initReminderBackgroundTask(this);
    }
}
