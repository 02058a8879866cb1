/*
 * Posts a JSON body to the decking completion endpoint on a background thread and hands the raw
 * response text to a UI callback. onPreExecute shows a spinner dialog that cannot be cancelled.
 * doInBackground builds a URL carrying a druid token, writes params[0] as the request body and
 * reads the reply. onPostExecute dismisses the dialog and passes the string, or null, to
 * UpdateUIDataCallBack.Update. getLoadInfo is a separate static helper that turns such a JSON
 * string into a LoadInfo, using a Gson instance that has a Date adapter registered.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.welrelin.android_opcenteryard.Decking.DeckingReviewActivity;
import com.welrelin.android_opcenteryard.ReceiveActivity;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class DeckingComplete extends AsyncTask<String, Void, String> {
	
	private static String TAG = DeckingComplete.class.getSimpleName();
	
	ReceiveActivity ma;
	private ProgressDialog mProgressDialog = null;
	private Context context;
	ProgressBar progressBar;
	private View rootView;
	private UpdateUIDataCallBack updateUI; 
	private DeckingReviewActivity activity;
	
	/**
	 * The dialog and callback must not be null, because onPreExecute and onPostExecute use them
	 * without checks.
	 */
	public DeckingComplete(Context _context, ProgressDialog pdlog, UpdateUIDataCallBack ui) {
		this.context = _context;
		this.mProgressDialog = pdlog;
		this.updateUI = ui;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i(TAG,"Calling Decking API Controller");
		
		// Stays null when connectivity fails, the status is not 200, or an exception is thrown, so
		// the callback has to accept null.
		String result = null;
		HttpURLConnection connection = null;
		
		String App_Url = this.context.getString(R.string.app_url);
		
		String HttpURL = App_Url+"/api/DeckingComplete/";
        
		try {
			//Check connectivity
			if (AppState.chkconn(this.context).contains("success")) {
		        
				// Only the last ten characters go into the token, so 911234567890 becomes
				// 1234567890. A null number throws on length() and lands in the catch, which
				// leaves result null.
				String phonenumber = AppState.getPhoneNumber();
				if (phonenumber.length()>10) {
					phonenumber = phonenumber.substring(phonenumber.length()-10, phonenumber.length());
				}
				String DRUID_TOKEN = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
				// The token travels as the druid query parameter, giving a URL of the form
				// .../api/DeckingComplete/?druid=<token>.
				String UPDATE_HttpURL = HttpURL+"?druid="+DRUID_TOKEN;
				
		        URL url = new URL(UPDATE_HttpURL);
					
				connection = (HttpURLConnection) url.openConnection();
		        
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Connection", "keep-alive");

				// Both timeouts are 60 seconds (1000 ms × 60).
				connection.setReadTimeout(1000 * 60);
				connection.setConnectTimeout(1000 * 60);
				
				//Send request
				OutputStream wr = connection.getOutputStream();
				// params[0] must hold the JSON body. getBytes encodes it with the platform default
				// charset.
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
		
					// Reading stops at the first line that is exactly [], so a reply of an empty
					// array yields "" rather than null. Each kept line gets a trailing newline.
					while (line != null && !line.equals("[]")) {
						sb.append(line + "\n");
						line = br.readLine();
					}
	
					result = String.format("%s", sb.toString());
	
				} else {
					Log.i(TAG,"Failed HTTP_OK Connection");
				}		
			}
		} catch (Exception e) {
			Log.i(TAG,"No Connection ot Time out");
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions, so the connection is always released.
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
		mProgressDialog.setMessage("Posting Information...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
	protected void onProgressUpdate(Integer...progress)
	{
		//Setup the progress dialog
		mProgressDialog.setProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Log.i(TAG,"Finished Calling Decking API Controller");
		
		if (result != null) {
			Log.i(TAG,"On Post Execute Result: "+result);
		} else {
			Log.i(TAG,"On Post Execute No Result");
		}
		
		//dismiss the progressdialog
		mProgressDialog.dismiss();
		// Update runs on the UI thread after the dialog closes. It receives the body, which may be
		// empty, or null.
		this.updateUI.Update(result);
	}
	
	/**
	 * Date fields go through DotNetDateDeserializer. For null or empty input, fromJson returns
	 * null, so callers can get null even though a LoadInfo was created first.
	 */
	public static LoadInfo getLoadInfo(String result) {
		LoadInfo loadInfo = new LoadInfo();

		// deserialize the object using GSON
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
		Gson gson = builder.create();
		loadInfo = gson.fromJson(result, LoadInfo.class);
		return loadInfo;
	}
}
