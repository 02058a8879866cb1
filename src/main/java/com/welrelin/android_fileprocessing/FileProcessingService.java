package com.welrelin.android_fileprocessing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.welrelin.android_opcenteryard.LoginActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Foreground service. Each start queues one upload pass on a background thread and keeps the next
 * start scheduled by alarm.
 */
public class FileProcessingService extends Service {
	
	Intent _myIntent;
	public Context _context;
	ExecutorService _executorService;
	ArrayList<FileProcessor> processors = new ArrayList<FileProcessor>();
	
	@Override
    public void onCreate() {

        // Gets the base context
        _context = this.getBaseContext();
        
        // Creates a single-thread ExecutorService that runs the tasks one after another
        _executorService = Executors.newSingleThreadExecutor();
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This service execution is set to "sticky," so it automatically
		// restarts if it's killed.
		
		LogLine.LogLineDebug("FileProcessingService", "onStartCommand");
		// Only the latest start intent is kept. After a sticky restart it may be null.
		_myIntent = intent;
		// creates runnable task to do the processing 
		serviceRunnable serviceTask = new serviceRunnable(this, startId);	
		
		// Runs the task on the executor thread
        _executorService.execute(serviceTask);
        showNotification();
        // START_STICKY makes the system recreate the service after it is killed.
        return START_STICKY;
	}
	
	// show icon und notification bar
	private void showNotification() {
		// Create a foreground notification
		
    	int nID = Integer.parseInt(AppState.Config().getTerminalId());
    	LogLine.LogLineDebug("FileProcessingService", "showNotification");
    	
		// Create pending intents, attach them to the notification's actions
		Intent nIntent = new Intent(this._context, LoginActivity.class);
	    nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // With request code 0 and no flags, repeated calls get the same PendingIntent back.
	    PendingIntent pIntent = PendingIntent.getActivity(this, 0, nIntent, 0);
	    
	    String contentTitle = "Opcenter Yard Inspection File Processor";
	    String appName = "Opcenter Yard Inspection File Processor";

		Bitmap aBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_v4);
		Notification aNotification = new NotificationCompat.Builder(_context)
		.setContentTitle(contentTitle)
		.setTicker(appName)
		.setContentText("File Processor")
		.setSmallIcon(R.drawable.notification_fp)
		.setLargeIcon(Bitmap.createScaledBitmap(aBitmap, 128, 128, false))
		.setContentIntent(pIntent)
		.setOngoing(true).build();
		
		startForeground(nID, aNotification);

		LogLine.LogLineDebug("FileProcessingService", "startForeground");
	}

	@Override
	public void onDestroy() {

		// Remove Notificaton
		stopForeground(true);
		LogLine.LogLineDebug("FileProcessingService", "stopForeground");
		stopSelf();
		// shutdown lets a queued pass finish but accepts no new tasks.
		_executorService.shutdown();
	
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// Controls the runnable
    class serviceRunnable implements Runnable {
        int _startId;
        Handler _handler;
        FileProcessingService _service;
        /**
         *
         * Instantiates a new instance of this runnable object.
         *
         * @param
         * startId Identifies the start request that Android sent for this service
         */
        public serviceRunnable(FileProcessingService theService, int startId) {
        	_service = theService;
            // sets the instance field to the service's argument
            _startId = startId;

        }

        // Posts the pending files
        @Override
        public void run() {
            PostData();
        }
    }
    
    /**
     * Without connectivity nothing is posted. On API 23 and above the next alarm is still armed,
     * so posting resumes once the network returns.
     */
    private void PostData(){
    	if (AppState.checkConnectivity(this.getBaseContext())) {
    		
    		FileProcessor processor = new FileProcessor(this.getBaseContext());
    		    	
    		// remove finished tasks
    		for (int i=0;i<processors.size();i++) {
    			if (processors.get(i).getStatus() == AsyncTask.Status.FINISHED) processors.remove(processors.get(i));
    		}
    		// execute new task
    		if (processors.size() == 0) {
    			processors.add(processor);
				processor.execute();
    		}        		
    		
    		if (AppState.isMarshmallowOrGreater()) {
    			Calendar cal = Calendar.getInstance();
    			cal.add(Calendar.SECOND, 1);
    	        int appMaxRefreshInterval = 90000; // 90 seconds
    	        // Next start is now plus 1 s plus 90 s, e.g. now = 1,000,000 ms gives 1,091,000
    	        // ms.
    	        long alarmInterval = appMaxRefreshInterval + cal.getTimeInMillis();  
    	        Context context = this.getBaseContext();
    	        Intent receiver = new Intent(context,
    	        		FileProcessingService.class);
    	        // Same component, request code 0 and FLAG_UPDATE_CURRENT as the receiver, so this
    	        // alarm replaces the pending one instead of adding another.
    	        PendingIntent pintent = PendingIntent.getService(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
    	        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	        LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for 23+");			    
    	        // Alarms on API 23 and above do not repeat here, so each pass must arm the next
    	        // one.
    	        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmInterval, pintent);
    			
    		}
    	} else {
    		// Re-armed even when offline. Below API 23 the receiver's repeating alarm covers this.
    		if (AppState.isMarshmallowOrGreater())
    		{
    			Calendar cal = Calendar.getInstance();
    			cal.add(Calendar.SECOND, 1);
    	        int appMaxRefreshInterval = 90000; // 90 seconds
    	        long alarmInterval = appMaxRefreshInterval + cal.getTimeInMillis(); 
    	        Context context = this.getBaseContext();
    	        Intent receiver = new Intent(context,
    	        		FileProcessingService.class);
    	        PendingIntent pintent = PendingIntent.getService(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
    	        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	        LogLine.LogLineDebug("FileProcessingBroadcastReceiver", "Setting alarm for 23+");			    
    	        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmInterval, pintent);
    		}
    	}
    }
	   // Handles stopping on the service
	class delayedStopRequest implements Runnable {
		int _startId;
		FileProcessingService _service;
		public delayedStopRequest(FileProcessingService service, int startId) {
			_service = service;
			_startId = startId;
		}
	
		@Override
		public void run() {
			// Stops the service. If any start requests are still being handled, the service isn't stopped and the method returns false.
			_service.stopSelfResult(_startId);
	       }
	   }
	
}
