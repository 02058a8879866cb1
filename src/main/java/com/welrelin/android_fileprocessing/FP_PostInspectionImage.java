/*
 * Posts one inspection image as JSON to the image import endpoint and reports the outcome as a
 * string. On Android 6.0 or later without READ_PHONE_STATE it opens the permissions screen in a
 * new task and returns an empty string without posting. A non-OK status over active, enabled Wi-Fi
 * uses the same fallback as the inspection post: Wi-Fi off, a five-second wait, one resend
 * instance, Wi-Fi back on afterwards. Any OK status yields "Successful", and the file is deleted
 * only when the body's first line is "success".
 */
package com.welrelin.android_fileprocessing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;

import com.welrelin.android_opcenteryard.PermissionsActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class FP_PostInspectionImage {
	
	/**
	 * True marks a retry instance: no further Wi-Fi fallback, and Wi-Fi is re-enabled before
	 * returning.
	 */
	private boolean resendViaData = false;
	private InspectionImage inspectionImage;
	private File File;
	private Context context;
	public FP_PostInspectionImage(Context _context, InspectionImage insp, File _file,
            boolean resend) {
		this.context = _context;
		this.inspectionImage = insp;
		this.File = _file;
		this.resendViaData = resend;
	}

	@SuppressLint("NewApi")
	public String postInspectionImage() {
		
		HttpURLConnection conn = null;
		String result = "";
		if (AppState.isMarshmallowOrGreater()) {
            int hasPermission = ContextCompat.checkSelfPermission(context,  Manifest.permission.READ_PHONE_STATE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            } else {
                Intent permissions = new Intent(context,PermissionsActivity.class);
                // Starting an activity from a non-Activity context, such as a service's, requires
                // FLAG_ACTIVITY_NEW_TASK.
                permissions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(permissions);
                // The empty result differs from both "Successful" and "Unsuccessful", so it marks
                // a skipped post rather than a rejected one.
                return result;
            }
        }	
		final ConnectivityManager connMngr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);		
		final NetworkInfo nInfo = connMngr.getActiveNetworkInfo();
		WifiManager wifiMngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);;
		try {
			
			// serialize inspection
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class,
					new DotNetDateSerializer());
			Gson gson = builder.create();
			String json = gson.toJson(this.inspectionImage, InspectionImage.class);
			String phonenumber = AppState.getPhoneNumber();
			// Same normalization as the inspection post: a missing number or "null" becomes ten
			// zeros, and longer numbers keep their last ten digits.
			if (phonenumber == null || phonenumber.isEmpty()|| phonenumber.equalsIgnoreCase("null"))
				phonenumber = "0000000000";
			if (phonenumber.length() > 10)
				phonenumber = phonenumber.substring(phonenumber.length() - 10,
						phonenumber.length());
			Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
			// call web api
			String HttpURL = this.context.getString(R.string.app_url) + "/api/InspectionImageImport";
			URL url = new URL(HttpURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length", String.valueOf(json.length()));
			// Keeping connection alive
			conn.setRequestProperty("Connection", "keep-alive");			
			conn.setRequestProperty("ConnectionTimeout", "120000");						
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			// Sending data based on the established connection
			OutputStream os = conn.getOutputStream();
			os.write(json.getBytes());
			os.flush();
			os.close();
			
			// Blocks until the status line arrives, bounded by the 120000 ms read timeout.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
            {
				// The fallback applies only to a first attempt over enabled Wi-Fi; a resend
				// instance or a non-Wi-Fi network gets "Unsuccessful".
				if (nInfo.getTypeName().equalsIgnoreCase("Wifi")
                        && wifiMngr.isWifiEnabled() && !resendViaData) {
                    wifiMngr.setWifiEnabled(false);
                    // wait() needs this object's monitor, hence the synchronized block around the
                    // 5000 ms pause.
                    synchronized (this) {
                            //wait 5 seconds
                            wait(5000);
                    }
                    // The retry's result is dropped, so this call returns the empty string.
                    new FP_PostInspectionImage(
                    		this.context, this.inspectionImage, this.File, true).postInspectionImage();
                    this.finalize();
        		} else {
        			// Result error            		
                	result = "Unsuccessful";
    	    	}
            } else {
            	// The body is read only for an OK status, and only its first line.
            	InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                result = br.readLine();
                if (this.File.exists()){
                	
                	// Example: body "Success" matches ignoring case and the file is deleted; body
                	// "ok" leaves the file in place, yet the result below is still "Successful".
                	if (result.equalsIgnoreCase("success")) {
                    	// The log line is written only when delete() reports that the file was
                    	// actually removed.
                    	if (this.File.delete()) 
                        {

                            LogLine.LogLineDebug(
                            		"POST Inspection Image",
                                                            "Inspection Image File was deleted ");
                        }
                    }
                }
                result = "Successful";
            }
            
		} catch (MalformedURLException e) {
			// Exceptions are only printed; result keeps whatever it held when the failure
			// happened, possibly the raw response line.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {			
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		// Outside the try, so a resend instance re-enables Wi-Fi even after a failure.
		if (resendViaData == true) {
			wifiMngr.setWifiEnabled(true);
		}
		return result;
	}

}
