package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the load-validation JSON (first execute argument) to /api/LoadValidationEmail/ with a
 * druid query parameter, so the load's differences are mailed instead of updating OpCenter. When
 * offline the payload is queued and the result is "Save Later"; on a non-OK reply or an exception
 * it is queued too and the result stays "". The callback always gets a non-null result.
 */
public class LoadValidationEmail extends AsyncTask<String, Void, String> {

	public static String TAG = LoadValidationEmail.class.getSimpleName();

	private Context context;
	private ProgressDialog mProgressDialog = null;
	private UpdateUIDataCallBack updateUI;

	public LoadValidationEmail(Context _context, ProgressDialog dialog, UpdateUIDataCallBack update) {
		this.context = _context;
		this.mProgressDialog = dialog;
		this.updateUI = update;
	}

	@Override
	protected String doInBackground(String... ParamArray) {
		Log.i(TAG, "Calling LoadValidationEmail API Controller");
		String result = "";
		HttpURLConnection connection = null;
		// Queued messages keep this URL without the druid; it is added when they are sent.
		String HttpURL = context.getString(R.string.app_url) + "/api/LoadValidationEmail/";

		try {
			if (AppState.chkconn(context).contains("success")) {

				String phonenumber = AppState.getPhoneNumber();
				// A missing phone number becomes ten zeros so the druid can always be built.
				if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
					phonenumber = "0000000000";
				if (phonenumber.length() > 10)
					phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

				String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
				String UPDATE_HttpURL = HttpURL + "?druid=" + druid;

				URL url = new URL(UPDATE_HttpURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setReadTimeout(60000);
				connection.setConnectTimeout(60000);

				OutputStream os = connection.getOutputStream();
				os.write(ParamArray[0].getBytes());
				os.flush();
				connection.connect();

				final int statusCode = connection.getResponseCode();

				if (statusCode == HttpURLConnection.HTTP_OK) {
					InputStreamReader isr = new InputStreamReader(connection.getInputStream());
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();

					String line = br.readLine();
					while (line != null && !line.equals("[]")) {
						sb.append(line).append("\n");
						line = br.readLine();
					}
					result = String.format("%s", sb.toString());
				} else {
					Log.i(TAG, "Connection Response was not OK");
					AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				}
			} else {
				Log.i(TAG, "App is not connected");
				AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				result = "Save Later";
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception");
			e.printStackTrace();
			AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Sending Email...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		Log.i(TAG, "Finished Calling LoadValidationEmail Controller");

		updateUI.Update(result == null ? "" : result);
	}
}
