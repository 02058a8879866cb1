/*
 * Schedules FileProcessingService through AlarmManager when the device finishes booting or the
 * start action arrives; other actions are ignored.
 */
package com.welrelin.android_fileprocessing;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LogLine;

import java.util.Calendar;

public class FileProcessingBroadcastReceiver extends BroadcastReceiver {
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		int appMaxRefreshInterval = 90000; // 90 seconds
    	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || 
    			intent.getAction().equals("StartOpcYardFileProcessingService")) {    		
    		 Calendar cal = Calendar.getInstance();
			 cal.add(Calendar.SECOND, 1);
			 Intent receiver = new Intent(context, FileProcessingService.class); 
	         // Request code 0 with FLAG_UPDATE_CURRENT matches the PendingIntent the service
	         // builds for itself, so a new alarm replaces the pending one instead of adding
	         // another.
	         PendingIntent pintent = PendingIntent.getService(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
	         AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);	        
	         if (AppState.isMarshmallowOrGreater())
			    {
	        	 	LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for 23+");			    	
			    	// The trigger is RTC time 90000 ms after the epoch, already past, so this
			    	// one-shot alarm fires at once; on Android 6.0+ the service schedules its next
			    	// run itself.
			    	alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, appMaxRefreshInterval, pintent);
			    }
	         else
	         {
	        	 LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for <23");	        	
	        	 // Below Android 6.0 a repeating alarm starts one second from now and fires every
	        	 // 90 seconds.
	        	 alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), appMaxRefreshInterval, pintent);
	         }    	         
    	}     	
    }
}
