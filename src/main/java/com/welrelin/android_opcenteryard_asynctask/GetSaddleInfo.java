package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the Saddle JSON (first execute argument) to /api/SaddleInfo/ with a druid query parameter
 * and returns the raw SaddleItem JSON for the caller, which waits on get() and parses it. The
 * result is "" when offline, on a non-200 status or on any exception. Nothing is called back,
 * because the caller's thread is blocked in get() until the result is there.
 */
public class GetSaddleInfo extends AsyncTask<String, Void, String> {

	private static String TAG = GetSaddleInfo.class.getSimpleName();

	private Context context;
	private ProgressDialog mProgressDialog = null;
	private SaddleItem saddleItem;

	public GetSaddleInfo(Context _context, ProgressDialog dialog, SaddleItem item) {
		this.context = _context;
		this.mProgressDialog = dialog;
		this.saddleItem = item;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		HttpURLConnection connection = null;

		String HttpURL = context.getString(R.string.app_url) + "/api/SaddleInfo/";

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
				connection.setReadTimeout(1000 * 60);
				connection.setConnectTimeout(1000 * 60);

				OutputStream os = connection.getOutputStream();
				os.write(params[0].getBytes());
				os.flush();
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
					Log.i(TAG, "SaddleInfo reply status " + statusCode);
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
			mProgressDialog.setMessage("Getting Saddle Info...");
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
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
