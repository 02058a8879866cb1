/*
 * Service that queues one job on a single-thread executor each time it is started. The job checks
 * connectivity and, when online, runs checkForUpdate. That method sends a low-storage notice
 * through AboutPhoneEmail when free internal storage is under 1GB, then starts GetAppVersion for
 * the package name taken from resources. The static context is set in onStartCommand and read by
 * the jobs, so each job uses the base context from the latest start.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrelin.android_opcenteryard_asynctask.AboutPhoneEmail;
import com.welrelin.android_opcenteryard_asynctask.GetAppVersion;
import com.yardmanagement.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationUpdateService extends Service {

	static Context context;
	ExecutorService _executorService;
	Intent _myIntent;

	@Override
	public void onCreate() {

		// A single worker thread runs the queued checks one at a time, in the order the service
		// was started.
		_executorService = Executors.newSingleThreadExecutor();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_myIntent = intent;
		context = getBaseContext();
		serviceRunnable runnable = new serviceRunnable(this, startId);
		_executorService.execute(runnable);
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {

		stopSelf();
		_executorService.shutdown();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public void checkForUpdate() {
		try {
			// report low internal storage
			String val = AppState.getAvailableInternalMemorySize();
			// For example "3GB" becomes 3; a size below 1GB is given in MB, KB or bytes ("512MB")
			// and counts as 0. A failure skips only the storage report; the version check still runs.
			int availableMemory = val.endsWith("GB") ? Integer.parseInt(val.replace("GB", "")) : 0;

			if (availableMemory < 1) {
				AboutPhone PhoneDetails = new AboutPhone();
				PhoneDetails.setEmailMessage("Available Internal Storage Less Than 1GB");
				AboutPhoneEmail cfg = new AboutPhoneEmail(context, PhoneDetails, null);
				cfg.execute();
			}
		} catch (Exception e) {
		}

		String packageName = context.getString(R.string.package_name);
		int id = 0;
		GetAppVersion currentAppVersion = new GetAppVersion(context, packageName, id);
		currentAppVersion.execute();
	}

	class delayedStopRequest implements Runnable {

		ApplicationUpdateService _service;
		int _startId;

		public delayedStopRequest(ApplicationUpdateService service, int startId) {

			this._service = service;
			this._startId = startId;
		}

		@Override
		public void run() {

			_service.stopSelfResult(_startId);
		}

	}

	class serviceRunnable implements Runnable {

		ApplicationUpdateService _service;
		int _startId;

		public serviceRunnable(ApplicationUpdateService service, int startId) {

			this._service = service;
			this._startId = startId;
		}

		@Override
		public void run() {

			// When offline the job ends without checking storage or the app version.
			if (AppState.checkConnectivity(context)) {
				checkForUpdate();
			}
		}

	}
}
