package com.garrano.modules.reminder.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrano.api.data.Poster;
import com.garrano.api.utils.SharedPreferencesUtil;
import com.garrano.modules.reminder.BackgroundTask.ReminderBackgroundSchedule;
import com.garrano.modules.reminder.receiver.AlarmReceiver;
import com.garrano.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handle all data from reminder
 */
public class ReminderDataManager {

	private static final String LOG_TAG = "ReminderDataManager";

	private Context mContext;

	private List<Reminder> mReminders;
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;

	public ReminderDataManager(Context context) {
		mContext = context;
	}

	/**
	 * Get data from SharePreference
	 */
	public void getDataFromPreference() {
		parseRemindersFromString(getDataFromFile());
	}

	public List<Reminder> getmReminders() {
		return mReminders;
	}

	/**
	 * Reads the stored reminders from shared preferences.
	 *
	 * @return String is data reminders
	 */
	private String getDataFromFile() {
		return SharedPreferencesUtil
				.getStringStore(mContext, "LIST_REMINDER", "");
	}

	/**
	 * Parse reminders data from the stored JSON string
	 *
	 * @param json the stored reminders data.
	 */
	private void parseRemindersFromString(String json) {
		// An empty stored string yields an empty list, never null.
		mReminders = new ArrayList<>();
		if (!json.isEmpty()) {
			Gson gson = new Gson();
			mReminders = gson.fromJson(json, new TypeToken<List<Reminder>>() {
			}.getType());
		}
	}

	/**
	 * Produces a JSON representation of all reminders and stores it in
	 * shared preferences.
	 */
	private void parseListReminderToJson() {
		String json = new Gson().toJson(mReminders);
		SharedPreferencesUtil
				.setStringStore(mContext, "LIST_REMINDER", json);
	}

	/**
	 * Add new reminder to Preferences.
	 *
	 * @param newRecord the reminder record.
	 */
	public void addRemindersToPreferended(Reminder newRecord) {
		// Ids come from the clock cast to int, which keeps only the low 32 bits and may be
		// negative.
		newRecord.id = autoGenerateId();
		mReminders.add(newRecord);
		parseListReminderToJson();
	}

	/**
	 * Update data and save it to perference.
	 * @param uRecord update record.
	 */
	public void updateRemindersToPreferended(Reminder uRecord, int position) {
		mReminders.set(position, uRecord);
		parseListReminderToJson();
	}

	/**
	 * Delete reminder from preferences and reschedule the background task
	 *
	 * @param pos the position need delete.
	 */
	public void deleteReminder(int pos) {
		// An out-of-range position removes nothing, but the list is still saved and the background
		// task still rescheduled.
		if (pos >= 0 && pos < mReminders.size()) {
			mReminders.remove(pos);
		}
		parseListReminderToJson();
        ReminderBackgroundSchedule.getInstance().runReminderBackgroundTask(mContext);
	}

	/**
	 * Get position of the reminder with the given program id.
	 * @param id the program id of the reminder.
	 * @return the position, or -1 if not found.
	 */
	public int getPositionReminder(String id){
		if(mReminders != null) {
			for (int i = 0; i < mReminders.size(); i++) {
				String Id = mReminders.get(i).pId;
				if (Id.equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Get current reminder
	 * @param id the program id.
	 * @return the reminder, or null if not found.
	 */
	public Reminder getCurrentReminder(String id){
		if(mReminders != null){
			for(Reminder reminder : mReminders){
				// Matches on the reminder's program id, not on an episode pid.
				if(reminder.pId.equals(id)){
					return reminder;
				}
			}
		}
		return null;
	}

	/**
	 * Register time to notification
	 *
	 * @param reminder the Reminder data.
     * @param isOnce if true, just add alarm manager once, false add to each episode
	 */
    public void registerAlarmManager(final Reminder reminder, final boolean isOnce) {
        // The position is looked up before the loop; the updated reminder is saved back at that slot.
        int position = getPositionReminder(reminder.pId);
        for (int i = 0; i < reminder.futureEpisodes.size(); i++) {
            reminder.futureEpisodes.get(i).isReminded = false;
            final Poster poster = reminder.futureEpisodes.get(i);
            final int currentAlarm = reminder.id;
            // One request code per episode keeps the pending intents from replacing each other,
            // e.g. id 1000 gives 1000, 1001, 1002.
            final int requestCode = currentAlarm + i;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Date dateStart = DateUtil.getDateFormat(DateUtil.getDate(poster.start, null), null);
					if (dateStart != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(dateStart);
						// Offset is in seconds and integer division drops the remainder, e.g. 300
						// gives 5 minutes earlier and 90 gives 1 minute.
						cal.add(Calendar.MINUTE, -(reminder.offset / 60));  // offset is in seconds
						Intent intent = new Intent(mContext, AlarmReceiver.class);
						intent.putExtra("pid_reminder", reminder.pId);
						PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);

						alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);

						Log.d(LOG_TAG, "[registerAlarmManager]: " + requestCode);
					}

				}
			}).start();

            // With isOnce only the first episode is reset and scheduled.
            if (isOnce)
                break;
        }

        //update isRemined
        updateRemindersToPreferended(reminder, position);
    }

	private int autoGenerateId() {
        return (int) System.currentTimeMillis();
	}

	public String getIdOfPoster(){
		return SharedPreferencesUtil.getStringStore(mContext, "PRE_ID_TV_GUIDE", "");
	}
	public void saveIdOfPoster(String TVGuideId){
		SharedPreferencesUtil.setStringStore(mContext, "PRE_ID_TV_GUIDE", TVGuideId);
	}
}
