/*
 * Checks the server for the latest version of a package and raises a notification when that
 * package is missing or older than the server's version. doInBackground sends a GET carrying the
 * package name and a druid token, parses the reply into the aInfo field, and returns the raw text.
 * onPostExecute reads only aInfo, so a failed request produces no notification. On a non-200 reply
 * over enabled Wi-Fi, the task turns Wi-Fi off, waits five seconds and starts a second instance
 * flagged resendViaData. That instance turns Wi-Fi back on when it finishes. Both notifications
 * link to the package's store listing.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.AppInfo;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAppVersion extends AsyncTask<String, Void, String> {

	Context ctxt;
	/**
	 * True only for the retry instance. It blocks a further retry and makes doInBackground
	 * re-enable Wi-Fi before returning.
	 */
	boolean resendViaData = false;
	String packageName;
	/**
	 * Both notifications are posted under this id, so an update notice replaces an install notice
	 * that has the same id.
	 */
	int notificationId;
	/**
	 * Written on the background thread and read in onPostExecute. It stays null unless a 200 reply
	 * was parsed.
	 */
	AppInfo aInfo;
	
	public GetAppVersion(Context _context, String packagename, int id) {
		this.ctxt = _context;
		this.packageName = packagename;
		this.notificationId = id;
	}
	
	/**
	 * Used by the retry path to mark the second attempt.
	 */
	public GetAppVersion(Context _context, String packagename, int id, boolean resend) {
		this.ctxt = _context;
		this.packageName = packagename;
		this.notificationId = id;
		this.resendViaData = resend;
	}
	
	@Override
	protected String doInBackground(String... args) {
		String result = "";
		HttpURLConnection connection = null;
		
		// Get the Connectivity Manager to look for mobile network type
		ConnectivityManager connMngr = ((ConnectivityManager) ctxt
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// getActiveNetworkInfo returns null when no network is active. In that case the Wi-Fi
		// check after a non-200 reply throws and is caught, which ends the attempt without a
		// retry.
		NetworkInfo nInfo = connMngr.getActiveNetworkInfo();
		WifiManager wifiMngr = (WifiManager) ctxt.getSystemService(Context.WIFI_SERVICE);
		 
		String driverPhone = AppState.getPhoneNumber();
		if (driverPhone==null||driverPhone.isEmpty()||driverPhone.equalsIgnoreCase("null")){
			driverPhone = "0000000000";
		}
		
		if (driverPhone.length()>10) {
			driverPhone = driverPhone.substring(driverPhone.length()-10, driverPhone.length());
		}
		
		// Missing numbers become ten zeros and longer ones keep their last ten digits, the same
		// token input the fueling post uses.
		String phonenumber = AppState.getPhoneNumber();
		if (phonenumber==null||phonenumber.isEmpty()||phonenumber.equalsIgnoreCase("null")){
			phonenumber = "0000000000";
		}
		
		if (phonenumber.length()>10) {
			phonenumber = phonenumber.substring(phonenumber.length()-10, phonenumber.length());
		}
		
		String DRUID_TOKEN = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
		
		// Build the URL
		String UPDATE_URL = ctxt.getString(R.string.app_url)
				+ "/api/OpcYardAppVersion/?packagename="+ this.packageName+"&druid="+DRUID_TOKEN;

		try {
				URL url = new URL(UPDATE_URL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept", "application/json");
				connection.setReadTimeout(1000 * 60);
				connection.setConnectTimeout(1000 * 60);
	
				connection.connect();
	
				int statusCode = connection.getResponseCode();
	
				if (statusCode != HttpURLConnection.HTTP_OK) {
					// If we are on wifi, turn it off and try again over mobile data
					if (nInfo.getTypeName().equalsIgnoreCase("WIFI") && wifiMngr.isWifiEnabled() && !resendViaData) {
						wifiMngr.setWifiEnabled(false);
						//Wait for 5 second before trying mobile network
						synchronized (this) {
							  // wait needs this object's monitor, hence the synchronized block. It
							  // pauses the background thread for 5000 ms so mobile data can take
							  // over.
							  this.wait(5000);
						}
						GetAppVersion getAppVersion = new GetAppVersion(ctxt, packageName, notificationId, true);
						// The retry runs as its own task. This instance still returns "" with
						// aInfo null, so its onPostExecute posts nothing.
						getAppVersion.execute();
						this.finalize();
					} 
				} else {
	
					//Get response stream
					InputStreamReader isr = new InputStreamReader(
							connection.getInputStream());
	
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
	
					String line = br.readLine();
	
					// result receives only the first line read, and that string is what Gson
					// parses into aInfo.
					result = result + line;
	
					while (line != null) {
						sb.append(line + "\n");
						line = br.readLine();
					}
					Gson gson = new Gson();
					aInfo = gson.fromJson(result, AppInfo.class);
	
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		// The retry instance reaches this line after every outcome, so Wi-Fi switched off by the
		// first attempt is turned back on.
		if (resendViaData) {
			wifiMngr.setWifiEnabled(true);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Nothing is shown unless the background step parsed a reply.
		if (aInfo!=null) {
			int currentVersion = aInfo.AppVersionCode;
			String appName = aInfo.AppName;
			
			PackageManager pMngr = ctxt.getPackageManager();
			PackageInfo pInfo = null;
			
			//Set the icon for the notification
			int icon = getIcon(packageName);
			
			try {
				// NameNotFoundException means the package is not installed. That path posts the
				// install notice and leaves pInfo null, so the update check below is skipped.
				pInfo = pMngr.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				//Send a notification that the app needs to be installed.
				NotificationCompat.Builder mBuilder =
					    new NotificationCompat.Builder(ctxt)
					    .setSmallIcon(icon)
					    .setDefaults(Notification.DEFAULT_SOUND)
					    .setDefaults(Notification.DEFAULT_LIGHTS)
					    .setAutoCancel(true)
					    .setContentTitle(appName+" Not Found!")
					    .setContentText("Please install "+appName+".");
				PendingIntent resultPendingIntent = null;
				try {
					resultPendingIntent = PendingIntent.getActivity(ctxt, 0, 
				 		     new Intent(Intent.ACTION_VIEW, 
				 		     Uri.parse("market://details?id="+packageName)), 
				 		     PendingIntent.FLAG_ONE_SHOT);
				} catch (ActivityNotFoundException anfe) {
					resultPendingIntent = PendingIntent.getActivity(ctxt, 0, 
				 		     new Intent(Intent.ACTION_VIEW, 
				 		     Uri.parse("https://play.google.com/store/apps/details?id="+packageName)), 
				 		     PendingIntent.FLAG_ONE_SHOT);
				}
				mBuilder.setContentIntent(resultPendingIntent);
				// Gets an instance of the NotificationManager service
				NotificationManager mNotificationManager =
				    (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotificationManager.notify(notificationId, mBuilder.build());
			}
			
			// With installed versionCode 12 and server AppVersionCode 14, 12 < 14 posts the update
			// notice. An equal or higher installed version posts nothing.
			if ((pInfo!=null) && (pInfo.versionCode<currentVersion)) {
				//Send a notification that an update is available.
				NotificationCompat.Builder mBuilder =
					    new NotificationCompat.Builder(ctxt)
					    .setSmallIcon(icon)
					    .setDefaults(Notification.DEFAULT_SOUND)
					    .setDefaults(Notification.DEFAULT_LIGHTS)
					    .setAutoCancel(true)
					    .setContentTitle("Update Available - "+appName)
					    .setContentText("A new version of "+appName+" is available.");
				PendingIntent resultPendingIntent = null;
				try {
					resultPendingIntent = PendingIntent.getActivity(ctxt, 0, 
				 		     new Intent(Intent.ACTION_VIEW, 
				 		     Uri.parse("market://details?id="+packageName)), 
				 		     PendingIntent.FLAG_ONE_SHOT);
				} catch (ActivityNotFoundException anfe) {
					resultPendingIntent = PendingIntent.getActivity(ctxt, 0, 
				 		     new Intent(Intent.ACTION_VIEW, 
				 		     Uri.parse("https://play.google.com/store/apps/details?id="+packageName)), 
				 		     PendingIntent.FLAG_ONE_SHOT);
				}
				mBuilder.setContentIntent(resultPendingIntent);
				// Gets an instance of the NotificationManager service
				NotificationManager mNotificationManager =
				    (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotificationManager.notify(notificationId, mBuilder.build());
			}
		}
	}
	
	/**
	 * Returns the launcher icon whatever package name is passed.
	 */
	public int getIcon(String packagename) {
		return R.drawable.ic_launcher_v4;
	}
	
}
