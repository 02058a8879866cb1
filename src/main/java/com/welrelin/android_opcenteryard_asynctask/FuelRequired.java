/*
 * Asks the fuel-required endpoint how much fuel a vehicle needs and shows the answer on the
 * fueling screen. doInBackground posts params[0] as JSON and returns the response body, or an
 * empty string. When there is no connectivity it sets noConnectivity, and the UI thread reports
 * that later. onPostExecute parses the body as FuelReqdForVin. On success it writes the amount
 * into the given TextView and flips the activity's getFuelReqd flag and buttons; otherwise it
 * shows the server's message. Both branches with a parsed reply play a short beep.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.ReceiveActivity;
import com.welrelin.android_opcenteryard.ScannerFuelingActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.FuelReqdForVin;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FuelRequired extends AsyncTask<String, Void, String> {
		
	ReceiveActivity ma;
	private ProgressDialog mProgressDialog = null;
	private Context context;
	private String Vin;
	private boolean getFuelReqd;
	private TextView txtFuelRqd;
	ProgressBar progressBar;
	private View rootView;
	ScannerFuelingActivity activity;
	private boolean noConnectivity;
		
	/**
	 * The VIN and flag are stored here, but the request body comes from the argument passed to
	 * execute.
	 */
	public FuelRequired(ScannerFuelingActivity actvty, Context _context, ProgressDialog pdlog, boolean fuelRqd, TextView editTxt, String strVin) {
		this.context = _context;
		this.mProgressDialog = pdlog;
		this.txtFuelRqd = editTxt;
		this.Vin = strVin;
		this.getFuelReqd = fuelRqd;
		this.activity = actvty;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Starts empty, and Gson parses an empty string to null, so with no reply onPostExecute
		// shows at most the connectivity dialog.
		String result = "";
		HttpURLConnection connection = null;
		
		String App_Url = this.context.getString(R.string.app_url);
		
		String HttpURL = App_Url+"/api/FuelReqd/";
        
		try {
			//Check connectivity
			if (AppState.chkconn(this.context).contains("success")) {
		
		        // Unlike the decking and fueling posts, this URL carries no druid token.
		        URL url = new URL(HttpURL);
					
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
		
					// A line that is exactly [] ends reading, so an empty-array reply gives "" and
					// no parsed object.
					while (line != null && !line.equals("[]")) {
						sb.append(line + "\n");
						line = br.readLine();
					}
	
					result = String.format("%s", sb.toString());
	
				}		
			}else {
				
				//Connectivity not available, the error is shown once the task is done
				noConnectivity = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mProgressDialog.setMessage("Posting Information...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog is cancelable, so the operator can dismiss the spinner while the request is
		// still running. The task itself keeps going and onPostExecute still runs.
		mProgressDialog.setCancelable(true);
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

		// A ToneGenerator is created on each call and released at the end, so the audio resource
		// is not held between tasks.
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		//dismiss the progressdialog
		mProgressDialog.dismiss();
		// The connectivity error is raised here because doInBackground runs off the UI thread and
		// cannot show dialogs.
		if (noConnectivity)
			AppState.ShowDialog(context, "Error!", "No Connectivity");
		
		Gson gson = new Gson();
		// An empty result parses to null and skips both branches below.
		FuelReqdForVin out = gson.fromJson(result, FuelReqdForVin.class);
		
		if (out != null) {
			if(out.getSuccess()) {
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				// A reply whose fuel value prints as 45 shows "Fuel to be pumped: 45litres".
				txtFuelRqd.setText("Fuel to be pumped: " + out.getFuelReqd().toString() + "litres");
				this.getFuelReqd = true; 
				// Marks the amount as fetched on the activity, disables the fuel-required button
				// and enables OK.
				activity.getFuelReqd=true;
				activity.btnFuelReqd.setEnabled(false);
				activity.btnOk.setEnabled(true);
			} else { //Error with Controller
				//Message Returned with error message
				AppState.ShowDialog(context, "Error!", out.getMessage());
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			}
		}
		tg.release();
	}
}
