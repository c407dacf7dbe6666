/*
 * On any broadcast it receives, starts ReminderBackgroundService as a wakeful service, so the
 * device stays awake until that service completes the intent. Unlike AlarmReceiver, it passes no
 * extras.
 */
package com.garrano.modules.reminder.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.garrano.modules.reminder.service.ReminderBackgroundService;

/**
 * This class will be fired when the runtime time is arrived.
 */
public class ReminderBackgroundReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Intent serviceInte = new Intent(context, ReminderBackgroundService.class);
		ComponentName comp = new ComponentName(context.getPackageName(), ReminderBackgroundService.class.getName());
		startWakefulService(context, (serviceInte.setComponent(comp)));
	}
}
