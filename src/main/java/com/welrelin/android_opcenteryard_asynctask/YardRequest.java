/*
 * Builds the request URL from the app_url resource, the path, the query pairs and a druid made
 * from the driver code and the last ten digits of the phone number, then makes a single
 * HttpURLConnection exchange. A body makes it a POST with a JSON content type; without one a GET
 * asking for JSON is sent. The connection is always disconnected in finally, and every failure
 * ends in a null return, with the exception printed or the status logged.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.util.Log;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The exchange the lookup tasks share with the yard server: the query pairs (name, value) and the
 * driver's druid go on the URL, a body makes it a JSON POST and no body a GET. The caller checks
 * connectivity first.
 */
class YardRequest {

	private static String TAG = YardRequest.class.getSimpleName();

	/**
	 * Returns the reply read up to a line that is exactly "[]" (so an empty array gives ""), each
	 * kept line ending with a newline; null on a non-200 status or on any exception.
	 */
	static String send(Context context, String path, String body, String... query) {
		// Stays null unless a 200 reply has been read in full.
		String result = null;
		HttpURLConnection connection = null;

		try {
			String phonenumber = AppState.getPhoneNumber();
			// A missing phone number becomes ten zeros so the druid can always be built.
			if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
				phonenumber = "0000000000";
			// Only the last ten characters are kept, e.g. "12345678901" becomes "2345678901".
			if (phonenumber.length() > 10)
				phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

			StringBuilder HttpURL = new StringBuilder(context.getString(R.string.app_url) + path + "?");
			// Names are appended as they are and only values are URL-encoded, e.g. ("terminal", "T
			// 1") adds "terminal=T+1&"; an odd number of query strings throws, which ends in null.
			for (int i = 0; i < query.length; i += 2)
				HttpURL.append(query[i]).append("=")
						.append(URLEncoder.encode(query[i + 1] == null ? "" : query[i + 1], "UTF-8")).append("&");
			// The druid is always the last pair, so with no query pairs the URL is path +
			// "?druid=...".
			HttpURL.append("druid=").append(Druid.createDRUID(AppCommons.getDriverCode(), phonenumber));

			URL url = new URL(HttpURL.toString());
			connection = (HttpURLConnection) url.openConnection();
			// Read and connect time-outs are 60 000 ms each; a time-out throws and is caught
			// below.
			connection.setReadTimeout(1000 * 60);
			connection.setConnectTimeout(1000 * 60);
			if (body == null) {
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept", "application/json");
				connection.connect();
			} else {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Connection", "keep-alive");
				OutputStream os = connection.getOutputStream();
				// The body is encoded with the platform's default charset.
				os.write(body.getBytes());
				os.flush();
				connection.connect();
			}

			int statusCode = connection.getResponseCode();

			// Only 200 counts; any other status, even another 2xx, is logged and returns null.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();

				String line = br.readLine();
				while (line != null && !line.equals("[]")) {
					sb.append(line + "\n");
					line = br.readLine();
				}
				result = sb.toString();
			} else {
				Log.i(TAG, path + " reply status " + statusCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs for success, a non-200 status and exceptions alike.
				connection.disconnect();
			}
		}
		return result;
	}
}
