package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Checks a saddle number with GET /api/IsValidSaddle/. The raw SuccessMessage JSON goes to the
 * UpdateUIDataCallBack, which interprets it; the callback gets null when offline, on a non-200
 * status or on any exception.
 */
public class IsValidSaddle extends AsyncTask<String, Void, String> {

	private static String TAG = IsValidSaddle.class.getSimpleName();

	private Context context;
	private String SaddleNumber;
	private ProgressDialog mProgressDialog = null;
	private UpdateUIDataCallBack updateUI;

	public IsValidSaddle(Context _context, String saddleNumber, ProgressDialog dialog,
			UpdateUIDataCallBack update) {
		this.context = _context;
		this.SaddleNumber = saddleNumber;
		this.mProgressDialog = dialog;
		this.updateUI = update;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		HttpURLConnection connection = null;

		try {
			if (AppState.chkconn(context).contains("success")) {

				String phonenumber = AppState.getPhoneNumber();
				// A missing phone number becomes ten zeros so the druid can always be built.
				if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
					phonenumber = "0000000000";
				if (phonenumber.length() > 10)
					phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

				String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);

				String HttpURL = context.getString(R.string.app_url) + "/api/IsValidSaddle/"
						+ "?saddle=" + URLEncoder.encode(SaddleNumber == null ? "" : SaddleNumber.trim(), "UTF-8")
						+ "&druid=" + druid;

				URL url = new URL(HttpURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept", "application/json");
				connection.setReadTimeout(1000 * 60);
				connection.setConnectTimeout(1000 * 60);
				connection.connect();

				int statusCode = connection.getResponseCode();

				if (statusCode == HttpURLConnection.HTTP_OK) {
					InputStreamReader isr = new InputStreamReader(connection.getInputStream());
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();

					String line = br.readLine();
					while (line != null && !line.equals("[]")) {
						sb.append(line + "\n");
						line = br.readLine();
					}
					result = String.format("%s", sb.toString());
				} else {
					Log.i(TAG, "IsValidSaddle reply status " + statusCode);
				}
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

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Validating Saddle...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		// The callback only logs a null result, so the user is told here.
		if (result == null)
			AppState.ShowDialog(context, "Error!", "Could not validate the Saddle. Try again!");

		updateUI.Update(result);
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
