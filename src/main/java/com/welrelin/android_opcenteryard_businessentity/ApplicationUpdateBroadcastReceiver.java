/*
 * Schedules ApplicationUpdateService through AlarmManager when it receives the
 * StartAppUpdateService action or a boot broadcast. The first alarm is set one second ahead. On
 * API 23 and later it is a single exact alarm allowed while idle, while older releases get an
 * alarm that repeats every 720 minutes. Any exception while scheduling is shown in a dialog.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ApplicationUpdateBroadcastReceiver extends BroadcastReceiver {

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("StartAppUpdateService")
				|| intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {

			Calendar cal = Calendar.getInstance();
			// The first alarm fires one second from now.
			cal.add(Calendar.SECOND, 1);
			PendingIntent pendingIntent = null;
			AlarmManager alarmManager = null;
			try {
				int interval = 720;
				// 720 minutes times 60 times 1000 gives 43,200,000 ms, which is twelve hours
				// between repeats. Only the branch for releases before 23 uses it.
				int timer = interval * 60 * 1000;

				// pending intent for alarm
				Intent appUpdateIntent = new Intent(context, ApplicationUpdateService.class);
				// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
				// broadcast, so each new alarm replaces the previous one instead of adding
				// another.
				pendingIntent = PendingIntent.getService(context, 0, appUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// returning the system service
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				if (AppState.isMarshmallowOrGreater()) {
					LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for 23+");
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
				} else {
					LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for <23");
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timer, pendingIntent);
				}
			} catch (Exception ex) {

				AppState.ShowDialog(context, "exception", ex.getMessage());

			}
		}
	}

}
