/*
 * Checks reminders from the TV guide through to alarms and notifications.
 * `reminderPopupFromTheGuide` walks the menus to tomorrow's carousel guide, finds a coming episode
 * of one series, and opens its reminder popup. The tests then compare the `Reminder` records,
 * reread from preferences by `stored()`, with the alarms in the shadow `AlarmManager`. Alarm
 * firing is done by hand: the receiver gets the pending intent's saved intent, and the service it
 * starts is built and run directly, so notifications and stored changes can be checked
 * synchronously after.
 */
package com.garrano.modules.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrano.AppTestBase;
import com.garrano.activities.MainActivity;
import com.garrano.activities.ScreenNavigation;
import com.garrano.activities.SplashActivity;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.APIUtil;
import com.garrano.customcontrols.poster.PosterView;
import com.garrano.fragments.MyTVFragment;
import com.garrano.fragments.tvguide.OnNowFragment;
import com.garrano.modules.reminder.model.Reminder;
import com.garrano.modules.reminder.model.ReminderDataManager;
import com.garrano.modules.reminder.receiver.AlarmReceiver;
import com.garrano.modules.reminder.receiver.ReminderBackgroundReceiver;
import com.garrano.modules.reminder.service.AlarmService;
import com.garrano.modules.reminder.service.ReminderBackgroundService;
import com.talrimex.mytv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class ReminderJobsTest extends AppTestBase {

    private MainActivity main;

    /**
     * Walks the view tree depth first and returns the first view, in child order, whose tag is a
     * PosterView of the series with a future media type; it returns null when there is none.
     */
    private static PosterView futureSeriesPoster(View v) {
        if (v.getTag() instanceof PosterView) {
            PosterView p = (PosterView) v.getTag();
            // A series in a package (News Desk is free, and a free programme's detail is not this job's).
            if ("LSE_GOALS".equals(p.mPoster.liveSeriesPid) && "FUTURE".equals(APIUtil.getMediaType(p.mPoster))) return p;
        }
        // Only view groups are searched further.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            PosterView found = futureSeriesPoster(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private DialogFragment popup() {
        // Null while no reminder popup is shown.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("popup_reminder");
    }

    private static List<Reminder> stored() {
        // A new manager reading preferences on each call, so the result is what has been stored
        // rather than any copy the app holds in memory.
        ReminderDataManager reminders = new ReminderDataManager(RuntimeEnvironment.getApplication());
        reminders.getDataFromPreference();
        return reminders.getmReminders();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms scheduled through the main activity's alarm service, as recorded by the
        // shadow.
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * From the app's start: the TV guide's carousels on tomorrow's date (every airing of it is still
     * to come, whatever the hour), a coming episode of a series, its reminder button and popup.
     */
    private PosterView reminderPopupFromTheGuide() throws Exception {
        // The side menu's guide options, whose carousel guide has the date selection.
        server.setConfig("tvguide.menu.options", "tvguide");
        signedIn("anna", "anna1234");
        main = startApp();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof MyTVFragment));
        main.findViewById(R.id.btnMenu).performClick();
        idle(500);
        main.findViewById(R.id.tvMenuItem).performClick();
        idle(300);
        // The carousel guide is chosen from the guide options enabled by the config above.
        main.findViewById(R.id.btnTVGuideByCarousels).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mSelectedFragment instanceof OnNowFragment));
        idle(1000);
        main.findViewById(R.id.rlFullProgramGuide).performClick();
        idle(1500);
        // dates: 4 sorts, the start hour, 3 past days, today, then tomorrow
        main.findViewById(R.id.date_selection_relativeLayout).performClick();
        ListView dates = main.findViewById(R.id.list_date_selection);
        // The list starts with 4 sort entries, 1 start hour, 3 past days and today, at indexes 0
        // to 8, so index 9 is tomorrow. Its row view is built and passed to the click.
        dates.performItemClick(dates.getAdapter().getView(9, null, dates), 9, 9);
        View root = main.getWindow().getDecorView();
        final PosterView[] poster = new PosterView[1];
        assertTrue(idleUntil(() -> {
            // Each poll lays the window out at a fixed 1080×1920 before searching, so views that
            // exist only after layout can be found.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // The one-element array carries the match out of the lambda, which cannot assign a
            // local variable.
            return (poster[0] = futureSeriesPoster(main.findViewById(R.id.main_layout))) != null;
        }));
        poster[0].mMainView.findViewById(R.id.btnPVReminder).performClick();
        assertTrue(idleUntil(() -> popup() != null && popup().getView() != null));
        return poster[0];
    }

    @Test
    public void everyEpisodeReminderFromTheGuideIsListedOpenedAndDeleted() throws Exception {
        PosterView poster = reminderPopupFromTheGuide();
        // A new reminder's popup is titled for setting, and an existing one's for editing, as
        // checked later.
        assertEquals("SET REMINDER", ((TextView) popup().getView().findViewById(R.id.reminder_title)).getText().toString());
        // The episode button makes the reminder recurring over the series, which is why its pid is
        // the series pid.
        popup().getView().findViewById(R.id.btn_reminder_episode).performClick();

        Reminder reminder = stored().get(0);
        assertEquals(poster.mPoster.liveSeriesPid, reminder.pId);
        assertTrue(reminder.recurring);
        assertTrue(reminder.futureEpisodes.size() > 1);
        // One alarm an episode (each set from its own thread, so only more than one is counted).
        assertTrue(idleUntil(() -> alarms().size() > 1));

        main.findViewById(R.id.btnMenu).performClick();
        idle(500);
        main.findViewById(R.id.reminderMenuItem).performClick();
        assertTrue(idleUntil(() -> ScreenNavigation.getInstance().mReminderFragment != null
                && ScreenNavigation.getInstance().mReminderFragment.getView() != null));
        ListView list = ScreenNavigation.getInstance().mReminderFragment.getView().findViewById(R.id.lv_reminder);
        // Exactly one row for the single stored reminder.
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        // The row's texts are the title and its Edit label, each ending with a newline.
        assertEquals(reminder.title + "\n" + "Edit\n", texts(list.getChildAt(0)));

        list.getChildAt(0).findViewById(R.id.lblTitleReminder).performClick();
        // Tapping the title opens the detail of the first coming episode, not of the series.
        assertEquals(reminder.futureEpisodes.get(0).pid, ScreenNavigation.getInstance().mDetailFragment.mPoster.pid);

        list.getChildAt(0).findViewById(R.id.btnEditReminder).performClick();
        assertTrue(idleUntil(() -> popup() != null && popup().getView() != null));
        assertEquals("EDIT REMINDER", ((TextView) popup().getView().findViewById(R.id.reminder_title)).getText().toString());
        // Deleting from the edit popup removes the stored record and shows the list's empty view.
        popup().getView().findViewById(R.id.btn_reminder_delete).performClick();

        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, ScreenNavigation.getInstance().mReminderFragment.getView().findViewById(R.id.emptyReminderView).getVisibility());
    }

    @Test
    public void onceReminderNotifiesAtAirTimeThenIsDeleted() throws Exception {
        reminderPopupFromTheGuide();
        popup().getView().findViewById(R.id.btn_reminder_once).performClick();
        Reminder reminder = stored().get(0);
        assertFalse(reminder.recurring);
        // A once reminder schedules exactly one alarm.
        assertTrue(idleUntil(() -> alarms().size() == 1));

        // Air time: the alarm's broadcast reaches AlarmReceiver, which hands over to AlarmService.
        PendingIntent alarm = alarms().get(0).operation;
        // The saved intent is what the system would broadcast at air time.
        Intent fired = shadowOf(alarm).getSavedIntent();
        new AlarmReceiver().onReceive(main, fired);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // `handleIntent` runs the service's work on this thread, so its results can be read right
        // after.
        Robolectric.buildIntentService(AlarmService.class, service).create().handleIntent();

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification text ends with the first episode's title, after a space.
        assertTrue(shadowOf(shown).getContentText().toString().endsWith(" " + reminder.futureEpisodes.get(0).title));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // After it has fired, a once reminder is removed from storage.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void dailyRefreshAddsTheNewEpisodesOfRecurringReminders() throws Exception {
        // The first start (walkthrough) schedules the daily refresh a day ahead.
        main = startApp();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms();
        assertEquals(1, scheduled.size());
        // More than 23 hours (82,800,000 ms) from the check, which allows for the time that has
        // passed since the alarm was scheduled.
        assertTrue(scheduled.get(0).triggerAtTime > System.currentTimeMillis() + 23 * 3600 * 1000L);

        // A recurring reminder saved days ago, knowing one episode only.
        Reminder old = new Reminder();
        old.pId = "LSE_GOALS";
        old.title = "Goals and Glory";
        old.recurring = true;
        old.futureEpisodes = new ArrayList<>();
        old.futureEpisodes.add(new Poster());
        old.futureEpisodes.get(0).pid = "LPR_SPORT_GOALS_0";
        ReminderDataManager reminders = new ReminderDataManager(main);
        reminders.getDataFromPreference();
        // Stored through the same manager the app reads, so the refresh finds it.
        reminders.addRemindersToPreferended(old);

        // The daily alarm's saved intent is handed to the background receiver as if the refresh
        // were due.
        new ReminderBackgroundReceiver().onReceive(main, shadowOf(scheduled.get(0).operation).getSavedIntent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReminderBackgroundService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ReminderBackgroundService.class, service).create().handleIntent();

        // The refresh adds coming episodes beyond the single one stored.
        assertTrue(idleUntil(() -> stored().get(0).futureEpisodes.size() > 1));
        long previous = 0;
        for (Poster p : stored().get(0).futureEpisodes) {
            assertTrue(p.pid, p.pid.startsWith("LPR_SPORT_GOALS_"));
            // next airing first, as the reminder list and the alarms take them
            assertTrue(p.pid, p.start >= previous);
            previous = p.start;
        }
        // New episodes come from the series' schedule request.
        assertTrue(server.requests().toString().contains("content/LSE_GOALS/schedules"));
    }
}
