/*
 * Receives the per-episode alarm broadcast and passes its pid_reminder extra to AlarmService. The
 * service is started with startWakefulService, so a wake lock is held until the service calls
 * completeWakefulIntent.
 */
package com.garrano.modules.reminder.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.garrano.modules.reminder.service.AlarmService;

/**
 * This class will be fired when the runtime time is arrived.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

	private static final String LOG_TAG = "AlarmReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(LOG_TAG, "[onReceive]");

		Intent serviceInte = new Intent(context, AlarmService.class);
		serviceInte.putExtra("pid_reminder", intent.getStringExtra("pid_reminder"));
		// Points the intent explicitly at AlarmService in this app's own package.
		ComponentName comp = new ComponentName(context.getPackageName(), AlarmService.class.getName());
		startWakefulService(context, (serviceInte.setComponent(comp)));
	}
}
