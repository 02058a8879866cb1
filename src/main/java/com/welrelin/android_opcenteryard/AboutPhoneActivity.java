/*
 * Shows a device status page built as HTML: app version, driver and phone details, network state,
 * queue and inspection file counts, GPS and automatic time settings, the last GPS fix and storage
 * sizes. onResume rebuilds the text each time the screen returns to the foreground and stores it
 * in mesg. Email later sends that same text through AboutPhoneEmail. onCreate must run first,
 * because the other methods reach the system through the static context it stores, and onDestroy
 * removes the GPS listener that GetGPSLocation creates.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_asynctask.AboutPhoneEmail;
import com.welrelin.android_opcenteryard_businessentity.AboutPhone;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;

import java.io.File;

public class AboutPhoneActivity extends Activity {

	/**
	 * Holds the last HTML built by onResume; it stays empty until a build completes, and it is
	 * what Email sends.
	 */
	private StringBuilder mesg = new StringBuilder("");
	/**
	 * Set to this activity in onCreate; being static, it refers to the most recently created
	 * instance.
	 */
	private static Context AboutPhoneActivityContext;
	private int batterylevel;
	/**
	 * Created lazily by GetGPSLocation and unregistered in onDestroy when present.
	 */
	private GPSLocationListener mlocListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_phone);
		AboutPhoneActivityContext = this;
	}

	@Override
	protected void onDestroy() {
		if (mlocListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_scanner, menu);
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		TextView lblDeviceID = (TextView)findViewById(R.id.lblDeviceID);
		
		PackageInfo pInfo = null;
		
		getApplicationContext().getPackageName();
		try {
			pInfo  = AboutPhoneActivityContext.getPackageManager().getPackageInfo(AboutPhoneActivityContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		getBatteryLevel();
		boolean isGPSEnabled = false;
		String gpsColor = "black";
		String autoTimeColor = "black";
		String autoTimeZoneColor = "black";
		Location gpslocation = GetGPSLocation();
		// Both coordinates stay blank when no last-known GPS fix exists.
		String latitude = (gpslocation  != null) ? String.valueOf(gpslocation.getLatitude()) : "";
		String longitude = (gpslocation != null) ? String.valueOf(gpslocation.getLongitude()) : "";
		int numInspectionImages = 0;
		int numInspections = 0;
		
		// count the pending inspection and inspection image files
		File FILE_PATH = AboutPhoneActivityContext.getDir("Insp", Context.MODE_PRIVATE);
		File[] files = FILE_PATH.listFiles();
		// Names are matched by substring: "x_inspection.out" counts as an inspection, "img3.out"
		// as an image, and "insprecord1.out" falls in neither count.
		for (File f : files)
		{
			if (f.getName().contains(".out") && !f.getName().contains("insprecord") && !f.getName().contains("inspection"))
			{
				numInspectionImages++;
			}
			if (f.getName().contains(".out") && f.getName().contains("inspection"))
			{
				numInspections++;
			}
		}
		
		try{
			AppCommons.getNoCnctvtyCount();
			 LocationManager locationManager = (LocationManager) AboutPhoneActivityContext.getSystemService(LOCATION_SERVICE);
			 if(locationManager !=null){
				 isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			 }
			 
			 // Settings.System.getInt without a default throws SettingNotFoundException when the
			 // key is absent; the outer catch then ends the build and the label keeps its previous
			 // text.
			 int isAutoTime = Settings.System.getInt(AboutPhoneActivityContext.getContentResolver(), 
	                    Settings.System.AUTO_TIME);
			 int isAutoTimeZone = Settings.System.getInt(AboutPhoneActivityContext.getContentResolver(), 
			            Settings.System.AUTO_TIME_ZONE);
			 // A stored value of 1 means the setting is on; any other value counts as off.
			 boolean autoTime = isAutoTime ==1? true : false;
			 boolean autoTimeZone = isAutoTimeZone == 1? true : false;
			 getString(R.string.app_url);
			 AppState.getDeviceID(this);
			 AppState.Config().getScannerNumber();
			 String PhoneModel = Build.MODEL;
			 String carrierName = "N/A";
		     // A failed carrier lookup only logs and keeps "N/A", so the rest of the page is still
		     // built.
		     try {
			        TelephonyManager manager = (TelephonyManager) AboutPhoneActivityContext.getSystemService(Context.TELEPHONY_SERVICE);
			        carrierName = manager.getNetworkOperatorName();
			    } catch (Exception e) {
			       Log.e("TelMgr", e.getMessage());
			    }
			String AndroidVersion = Build.VERSION.RELEASE;	
			String driverPhone = AppState.getPhoneNumber();
			getString(R.string.Environment);
			// Disabled settings are shown in red through the font tags below; enabled ones stay
			// black.
			if(!isGPSEnabled) gpsColor = "red";
			if(!autoTime) autoTimeColor = "red";
			if(!autoTimeZone) autoTimeZoneColor = "red";
			
			StringBuilder csb = new StringBuilder();						
			// mesg is replaced rather than appended to, so repeated resumes do not stack copies of
			// the text.
			mesg = new StringBuilder("");
			mesg.append(csb.append("<b>").append(getResources().getString(R.string.app_name)).append("</b><br /><br /><b>Version: </b>").append(pInfo.versionName).append(" <b>Version Code: </b>").append(pInfo.versionCode).append("<br /><b>Driver Code: </b>").append(AppCommons.getDriverCode()).append("<br /><b>Phone Number: </b>").
					append(driverPhone) .append("<br /><b>Network Status: </b>").append(networkState()).append("<br /><b>Android Version: </b>").
					append(AndroidVersion).append("<br /><b>Phone Carrier: </b>").append(carrierName).append("<br /><b>Phone Model: </b>"). 
					append(PhoneModel).append("<br /><b>No Connectivity Count: </b>").append(AppCommons.getNoCnctvtyCount()).
					append("<br /><b>Queue Count: </b>").append(AppState.getMesgStoreCount()).append("<br /><b>Inspections: </b>").append(numInspections).append("<br /><b>Inspection Images: </b>").append(numInspectionImages).
					append("<br /><br /><b>GPS Enabled: </b>").append("<font color='").append(gpsColor).append("'>").append(String.valueOf(isGPSEnabled)).append("</font>").
					append("<br /><b>Auto Date/Time Enabled: </b>").append("<font color='").append(autoTimeColor).append("'>").append(String.valueOf(autoTime)).append("</font>").
					append("<br /><b>Auto TimeZone Enabled: </b>").append("<font color='").append(autoTimeZoneColor).append("'>").append(String.valueOf(autoTimeZone)).append("</font>").
					append("<br /><br /><b>GPS Values: </b>")
			.append("<br /><b>\tLatitude: </b>").append(latitude). 
			append("<br /><b>\tLongitude: </b>").append(longitude).	
			append("<br /><br /><b>Storage Values: </b>").	
			append("<br /><b>\tAvailableStorage: </b>").append(AppState.getAvailableInternalMemorySize()).
			append("<br /><b>\tTotalStorage: </b>").append(AppState.getTotalInternalMemorySize()).
			append("<br />"));
			
			// Html.fromHtml turns the b, br and font tags into styled text for the label.
			lblDeviceID.setText(Html.fromHtml(mesg.toString()));
			
		}catch(Exception ex){
			
			
		}
		
	}
	public void ClearLayoutValues(){
		
	}
	
	/**
	 * Reads only the cached last GPS fix; no updates are requested here, and any failure returns
	 * null.
	 */
	public Location GetGPSLocation(){
		Location gpslocation = null;
		try {
			LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			if (mlocListener == null)
				mlocListener = new GPSLocationListener(AboutPhoneActivityContext);
			gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		return gpslocation;
	}
	
	
	/**
	 * Returns the active network's state name, e.g. CONNECTED. When there is no active network,
	 * getActiveNetworkInfo returns null, the dereference throws, and "Not Connected" is returned.
	 */
	public String networkState(){	
		String s = "Not Connected";
		
		try{
			ConnectivityManager cm = (ConnectivityManager)AboutPhoneActivityContext.
					getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        s = netInfo.getState().toString();	
		
		}catch (Exception e){
		}
		
		return s;
	}
	
	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
	 * intent without subscribing. For level 45 and scale 100, 45 / 100f = 0.45, and batterylevel
	 * becomes 45.
	 */
	public void getBatteryLevel(){
		 IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		 Intent batteryStatus = registerReceiver(null, ifilter);		 
		  int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		  int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		  float batteryPct = level / (float) scale;
		  batterylevel = (int) (batteryPct * 100);		 
	}
	/**
	 * Finishes the instance held in the static context, which is the one onCreate stored last.
	 */
	public void Exit(View view){
		if(AboutPhoneActivityContext != null){
		  ((AboutPhoneActivity)AboutPhoneActivityContext).finish();	
		}
	}
	
	/**
	 * Sends the text built by the last onResume, empty if none was built. Sending is attempted
	 * only while connectivity is available; otherwise an error dialog is shown.
	 */
	public void Email(View view){
		
		ProgressDialog dlg = new ProgressDialog(this);
		AboutPhone email = new AboutPhone();
		// The text is taken at the moment of the tap, so a later onResume does not change what
		// this task sends.
		email.setEmailMessage(mesg.toString());
		
		 		
		if (AppState.checkConnectivity(AboutPhoneActivityContext)) {			
				try{	
					AboutPhoneEmail cfg = new AboutPhoneEmail(AboutPhoneActivityContext,
								email, dlg);
						cfg.execute();	
				    								
				}catch (Exception ex)
				{
					AppState.ShowDialog(AboutPhoneActivityContext, "Exception!", ex.getMessage());
				}
								
		}			 
		else {
			AppState.ShowDialog(AboutPhoneActivityContext, "Error!!", "No Connectivity to send email.");
		}	
	

	}
}
