/*
 * Sends a caller-supplied JSON body to /api/Decking/ with a PUT request and a druid query
 * parameter, and passes the raw reply text to an UpdateUIDataCallBack. No parsing happens here.
 * The callback receives the body of a 200 reply, the text "No Connectivity" when the connectivity
 * check fails, or "" for a non-200 status or an exception. onPostExecute runs on the UI thread,
 * dismisses the progress dialog and then calls the callback. Both the progress dialog and the
 * callback must be non-null.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.welrelin.android_opcenteryard.Decking.DeckStartActivity;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeckStart extends AsyncTask<String, Void, String> {

    private ProgressDialog mProgressDialog = null;
    private DeckStartActivity deckStartActivity;
    private Context context;
    ProgressBar progressBar;
    /**
     * Receives the reply text on the UI thread. It must tell the three outcomes apart by the
     * string's content.
     */
    private UpdateUIDataCallBack updateUI;

    // constructor
    public DeckStart(DeckStartActivity deckStartActivity, Context _context,
                                  ProgressDialog dialog,UpdateUIDataCallBack update) {
        this.deckStartActivity = deckStartActivity;
        this.context = _context;
        this.mProgressDialog = dialog;
        this.updateUI = update;
    }

    @Override
    protected String doInBackground(String... args) {
        StringBuilder sb =null;
        String line =null;
        // Stays "" for a non-200 status or an exception, which the callback can tell apart from
        // the "No Connectivity" text.
        String result = "";

        String controller="/api/Decking/";
        Log.i("GetDeckingInfo","Calling the "+ controller + "controller");
        HttpURLConnection connection = null;
        String HttpURL=context.getString(R.string.app_url);
        HttpURL += controller;
        try {
			/* checking server connectivity */
            if(AppState.chkconn(context).contains("success"))
            {


                // A null phone number throws on the next line and ends in the catch, so the
                // callback then receives "".
                String phonenumber = AppState.getPhoneNumber();

                // Keeps the last ten characters of a longer number; shorter numbers are used
                // unchanged.
                if(phonenumber.length()>10)
                    phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

                String druid_base64string = Druid.createDRUID(AppCommons.getDriverCode(),phonenumber);

                String UPDATE_HttpURL=HttpURL+"?druid="+druid_base64string;

                URL url = new URL(UPDATE_HttpURL);
                connection = (HttpURLConnection) url.openConnection();


                connection.setDoOutput(true);
                // Unlike the other tasks here, this one updates the decking record with PUT rather
                // than POST.
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);


                OutputStream os = connection.getOutputStream();
                os.write(args[0].getBytes());
                os.flush();
                connection.connect();


                int statusCode = connection.getResponseCode();

                if (statusCode ==  HttpURLConnection.HTTP_OK) {

                    InputStreamReader isr = new InputStreamReader(
                            connection.getInputStream());
                    BufferedReader br = new BufferedReader(isr);
                    sb = new StringBuilder();
                    line = br.readLine();
                    // Stops at a line that is exactly "[]", so an empty JSON array reply reaches
                    // the callback as "".
                    while (line != null && !line.equals("[]")) {
                        sb.append(line + "\n");
                        line = br.readLine();
                    }

                    result = String.format("%s", sb.toString());

                }
            }
            else
            {
                // A fixed text for the offline case; no request is made and nothing is queued.
                result = "No Connectivity";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog.setMessage("Posting Information...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

    }

    protected void onProgressUpdate(Integer... progress) {
        mProgressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        mProgressDialog.dismiss();
        // Called after the dismiss so the callback can open its own dialogs without the progress
        // dialog still showing.
        updateUI.Update(result);
    }

}
