/*
 * Checks whether the server is reachable by sending a GET to /api/login. It returns the response
 * body when the status is 200, and "" otherwise. Any exception is caught and logged, so the result
 * is always a string and never an error. onPostExecute adds nothing beyond the base call.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckConnectivity  extends AsyncTask<String, Void, String> {

    private Context context;
    public CheckConnectivity(Context _context) {
        this.context = _context;
    }

    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection connection = null;

        String App_Url = context.getString(R.string.app_url);

        // The login endpoint is used only as a reachability target; no credentials are sent.
        String httpURL=App_Url+"/api/login";
        String outLine="";
        try
        {
            final URL url = new URL(httpURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "keep-alive");

            /**
             * TimeOut Settings
             */
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);

            connection.connect();

            // Any status other than 200 skips reading and leaves outLine as "".
            int statusCode = connection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK)
			/* get successfull response */
            {
                /* get input stream */
                InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                StringBuilder sb = new StringBuilder();

                String line = br.readLine();
                // Stops at a line that is exactly "[]", so an empty JSON array reply gives "".
                while (line != null && !line.equals("[]")) {

                    sb.append(line + "\n");

                    line = br.readLine();
                }
                outLine = String.format("%s", sb.toString());

                // The body is logged under the ChkConnectivity tag.
                Log.d("ChkConnectivity", "output : " + outLine);

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        // Returns "" for a timeout, a refused connection or a non-200 status.
        return outLine;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
