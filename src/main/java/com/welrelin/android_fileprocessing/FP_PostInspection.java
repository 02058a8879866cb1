/*
 * Serializes one inspection to JSON, posts it to the inspection API with a druid query parameter
 * and keeps the first response line. A non-OK status over an active, enabled Wi-Fi connection
 * leads to one retry: Wi-Fi is switched off, the thread waits five seconds and a resend instance
 * posts again, then switches Wi-Fi back on. An OK status with the file present is parsed as a
 * success message; on success the file is deleted and stored images are updated. Returns
 * "Successful", "Unsuccessful", the raw line or an empty string.
 */
package com.welrelin.android_fileprocessing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.welrelin.android_opcenteryard_models.Inspection;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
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

public class FP_PostInspection {
	/**
	 * True marks a retry: it rules out a further Wi-Fi fallback and makes postInspection call
	 * setWifiEnabled(true) before returning, even after a failure.
	 */
	private boolean resendViaData = false;
	private Inspection inspection;
	private File File;
	private Context context;
	public FP_PostInspection(Context _context, Inspection insp, File _file,
            boolean resend) {
		this.context = _context;
		this.inspection = insp;
		this.File = _file;
		this.resendViaData = resend;
	}

	@SuppressLint("NewApi")
	public String postInspection() {
		HttpURLConnection conn = null;
		final ConnectivityManager connMngr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String result = "";
		// Captured before the request, so the later Wi-Fi test looks at the network that was
		// active when the post began.
		final NetworkInfo nInfo = connMngr.getActiveNetworkInfo();
		WifiManager wifiMngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);;
		try {
			// serialize inspection
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class,
					new DotNetDateSerializer());
			Gson gson = builder.create();
			String json = gson.toJson(this.inspection, Inspection.class);
			String phonenumber = AppState.getPhoneNumber();
			// A missing number, or the text "null", becomes ten zeros, as for the image post.
			if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
				phonenumber = "0000000000";
			// Keeps only the last 10 digits, e.g. "15551234567" becomes "5551234567".
			if (phonenumber.length() > 10)
				phonenumber = phonenumber.substring(phonenumber.length() - 10,
						phonenumber.length());
			// prepare url with druid Information
			String HttpURL = this.context.getString(R.string.app_url) + "/api/Inspection/";
			// The druid is derived from the driver code and the normalized ten-digit number and
			// travels only as the druid query parameter.
			String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
			String UPDATE_HttpURL = HttpURL + "?druid=" + druid;
			// call web api
			URL url = new URL(UPDATE_HttpURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");							
			// Keeping connection alive
			conn.setRequestProperty("Connection", "keep-alive");			
			// 120000 ms is two minutes; the actual connect and read limits come from
			// setConnectTimeout and setReadTimeout, while this header only goes to the server.
			conn.setRequestProperty("ConnectionTimeout", "120000");						
			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			LogLine.LogLineDebug("InspBytes", String.valueOf(json.getBytes().length));
			// Sending data based on the established connection
			OutputStream os = conn.getOutputStream();
			os.write(json.getBytes());
			os.flush();
			os.close();
			
			int responseCode = conn.getResponseCode();
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();
            // Non-OK statuses go to the Wi-Fi fallback or "Unsuccessful"; an OK status is
            // processed only if the inspection file still exists, otherwise the raw line is
            // returned.
            if (responseCode != HttpURLConnection.HTTP_OK) {

                    // Example: a first call with resend false over enabled Wi-Fi gets a non-OK
                    // status, so Wi-Fi is disabled and a retry instance posts over whatever
                    // network remains; a call with resend true falls to "Unsuccessful".
                    if (nInfo.getTypeName().equalsIgnoreCase("Wifi")
                                    && wifiMngr.isWifiEnabled() && !resendViaData) {
                            wifiMngr.setWifiEnabled(false);
                            // wait() needs this object's monitor, hence the synchronized block
                            // around the 5000 ms pause.
                            synchronized (this) {
                                    //wait 5 seconds
                                    wait(5000);
                            }
                            // The retry's return value is dropped, so this call still returns the
                            // first response line it read.
                            new FP_PostInspection(
                            		this.context, this.inspection, this.File, true).postInspection();
                            this.finalize();
                    } else
                    {	// Result error
                    	result = "Unsuccessful";
                    	LogLine.LogLineDebug("PPL Delivers",
            					"Inspection.callWebAPI , responseError: "
            							+ Integer.toString(responseCode));
                    }
            } else if (this.File.exists()) {
            	Gson gsonResult = new Gson();
            	SuccessMessage out = new SuccessMessage();
            	out = gsonResult.fromJson(result, SuccessMessage.class);
            	
            	// Perform operations on successful api result
            	if(out.getSuccess()){
            		// Delete file and update images
                	this.File.delete();

                    LogLine.LogLineDebug(
                                                    "POST Inspection ",
                                                    " Inspection File was deleted ");
                    
                    // The server message is passed as the inspection ID argument, together with
                    // the inspection's vehicle ID.
                    AppState.UpdateImagesWithInspectionID(this.context, out.getMessage(), this.inspection.getVehicleId());
                    result = "Successful";
            	} else {
            		// Result error            		
                	result = "Unsuccessful";
            	}  
            }
		} catch (MalformedURLException e) {
			// Exceptions are only printed; result keeps whatever it held when the failure
			// happened.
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
		
		// Outside the try, so a retry instance re-enables Wi-Fi whether its post succeeded or not.
		if (resendViaData == true) {
			wifiMngr.setWifiEnabled(true);
		}
		return result;
	}
}
