package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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
 * Looks a VIN, full or partial, up at the terminal with GET /api/VinInfo/. The result is the raw
 * VinInfo JSON, which the caller parses after get(); it is "" when offline, on a non-200 status
 * or on any exception.
 */
public class GetVinInfo extends AsyncTask<String, Void, String> {

	private static String TAG = GetVinInfo.class.getSimpleName();

	private Context context;
	private String Vin;
	private String TerminalId;

	public GetVinInfo(Context _context, String vin, String terminalId) {
		this.context = _context;
		this.Vin = vin;
		this.TerminalId = terminalId;
	}

	@Override
	protected String doInBackground(String... params) {
		return RequestVinInfo(context, Vin, TerminalId);
	}

	/**
	 * The VinInfo request itself, shared with IsValidVin. Reading stops at a line that is exactly
	 * "[]", and every kept line ends with a newline.
	 */
	static String RequestVinInfo(Context context, String vin, String terminalId) {
		String result = "";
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

				String HttpURL = context.getString(R.string.app_url) + "/api/VinInfo/"
						+ "?vin=" + URLEncoder.encode(vin == null ? "" : vin.trim(), "UTF-8")
						+ "&terminal=" + URLEncoder.encode(terminalId == null ? "" : terminalId, "UTF-8")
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
					Log.i(TAG, "VinInfo reply status " + statusCode);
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
}
