/*
 * Posts a fueling record to the server and confirms the outcome with a toast or an error dialog
 * plus a beep. doInBackground sends params[0] as JSON to the fueling endpoint, with a druid token
 * built from the driver code and phone number. When the device is offline, the same body, method
 * and base URL are put into AppState's message store for later delivery. The progress dialog is
 * optional: each use is guarded by a null check, so callers may pass null to post without a
 * spinner. onPostExecute parses the reply as SuccessMessage and reports success or the server's
 * message.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.ReceiveActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FuelVehicle extends AsyncTask<String, Void, String> {
	
	private static String TAG = FuelVehicle.class.getSimpleName();
	
	ReceiveActivity ma;
	private ProgressDialog mProgressDialog = null;
	private Context context;
	private Spinner mySpinner;
	private String Vin;
	ProgressBar progressBar;
	private View rootView;
	
	/**
	 * The view and VIN are kept, but the request body comes only from the argument passed to
	 * execute.
	 */
	public FuelVehicle(Context _context, ProgressDialog pdlog, View view, String Vin) {
		this.context = _context;
		this.mProgressDialog = pdlog;
		this.rootView = view;
		this.Vin = Vin;
	}

	@Override
	protected String doInBackground(String... params) {
		
		Log.i(TAG,"Calling Fuel API Controller");
		
		// Stays "" when offline, on a non-200 status, or on an exception (offline and exception
		// queue the post). No toast or dialog follows in those cases.
		String result = "";
		HttpURLConnection connection = null;
		
		String App_Url = this.context.getString(R.string.app_url);
		
		String HttpURL = App_Url+"/api/Fueling/";
        
		try {
			//Check connectivity
			if (AppState.chkconn(this.context).contains("success")) {
		        
				String phonenumber = AppState.getPhoneNumber();
				// A missing phone number, including the literal text null, is replaced by ten
				// zeros so token creation still gets ten digits.
				if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
					phonenumber = "0000000000";
				// Longer numbers keep their last ten digits, so 15551234567 becomes 5551234567.
				if (phonenumber.length()>10) {
					phonenumber = phonenumber.substring(phonenumber.length()-10, phonenumber.length());
				}
				String DRUID_TOKEN = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
				// Only the live request carries the token; queued messages store the bare HttpURL.
				String UPDATE_HttpURL = HttpURL+"?druid="+DRUID_TOKEN;
				
		        URL url = new URL(UPDATE_HttpURL);
					
				connection = (HttpURLConnection) url.openConnection();
		        
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Connection", "keep-alive");

				connection.setReadTimeout(1000 * 60);
				connection.setConnectTimeout(1000 * 60);
				
				//Send request
				OutputStream wr = connection.getOutputStream();
				wr.write(params[0].getBytes());
				wr.flush();
				connection.connect();
				
				int statusCode = connection.getResponseCode();
				
				if (statusCode == HttpURLConnection.HTTP_OK)
				{
					InputStreamReader isr = new InputStreamReader(connection.getInputStream());

					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
		
					String line = br.readLine();
		
					// A line that is exactly [] ends reading, so an empty-array reply produces ""
					// and no message.
					while (line != null && !line.equals("[]")) {
						sb.append(line + "\n");
						line = br.readLine();
					}
	
					result = String.format("%s", sb.toString());
	
				}		
			}else {
				//Connectivity not available store the data and post the vehicle later
				MesgStore m = new MesgStore(params[0], "POST", HttpURL);
				// Each queued entry holds the raw JSON body, POST and the base URL without a
				// token; sending it later is left to AppState.
				AppState.AddToMesgStore(m);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A post that fails (a timeout or dropped connection) is queued as when offline.
			AppState.AddToMesgStore(new MesgStore(params[0], "POST", HttpURL));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The constructor accepts a null dialog, so every dialog call is guarded.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Posting Information...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}
	
	protected void onProgressUpdate(Integer... progress)
	{
		if (mProgressDialog != null) {
			//Setup the progress dialog
			mProgressDialog.setProgress(progress[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Log.i(TAG,"Finished Calling Fuel API Controller");
		
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		if (this.mProgressDialog != null) {
			//dismiss the progressdialog
			mProgressDialog.dismiss();
		}
		//Get JSON
		Gson gson = new Gson();
		// An empty result parses to null, so a queued or failed post ends with only the tone
		// generator being created and released.
		SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
		
		if (out != null) {
			// Both branches play the same 200 ms beep; only the toast or the dialog differs.
			if(out.getSuccess()) {
				//Success post was done
				Toast.makeText(context, "Fuel is posted successfully.",
						   Toast.LENGTH_SHORT).show();
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				
			} else {
				//Message Returned with error message
				AppState.ShowDialog(context, "Error!", out.getMessage());
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			}
		}
		tg.release();
	}
}
