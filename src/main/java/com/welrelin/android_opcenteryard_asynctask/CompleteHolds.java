/*
 * Posts a caller-supplied JSON body to /api/VehicleHolds/ with a druid query parameter and shows
 * the outcome on a VehicleHoldsActivity. doInBackground returns the body of a 200 reply. It
 * returns null when the connectivity check fails, when the status is not 200 or when an exception
 * occurs, and nothing is queued for later. onPostExecute parses the result as a SuccessMessage. On
 * success it shows a toast, beeps and calls myActivity.Reset(); on failure it shows an error
 * dialog. The progress dialog must be non-null and cannot be cancelled by the user.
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
import android.widget.Toast;

import com.welrelin.android_opcenteryard.Decking.DeckingReviewActivity;
import com.welrelin.android_opcenteryard.VehicleHoldsActivity;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CompleteHolds extends AsyncTask<String, Void, String> {

    private Context context;
    private View rootView;
    ProgressBar progressBar;
    private ProgressDialog mProgressDialog = null;
    private UpdateUIDataCallBack updateUI;
    private DeckingReviewActivity activity;
    /**
     * The log tag comes from DeckingComplete's class name, so this task's log lines appear under
     * that name.
     */
    private static String TAG = DeckingComplete.class.getSimpleName();
    /**
     * Its Reset() is called only after the server reports success.
     */
    VehicleHoldsActivity myActivity;

    // constructor
    public CompleteHolds(Context _context,  ProgressDialog dialog, VehicleHoldsActivity activity) {
        this.context = _context;
        this.mProgressDialog = dialog;
        this.myActivity = activity;
    }

    @Override
    protected String doInBackground(String... args) {
        Log.i(TAG,"Calling Decking API Controller");
        StringBuilder sb =null;
        String line =null;

        String controller="/api/VehicleHolds/";

        // Starts as null rather than "", and Gson returns null for a null string, so every path
        // other than success ends with no message at all.
        String result = null;
        HttpURLConnection connection = null;


        String App_Url=context.getString(R.string.app_url);
        String HttpURL=App_Url+controller;

        try {
			/* checking server connectivity */
            if(AppState.chkconn(context).contains("success"))

            {
                // A null phone number throws on the length check; the catch below only logs it,
                // and the result stays null.
                String phonenumber = AppState.getPhoneNumber();

                // Trims the number to its last ten characters, for example a 12-character number
                // keeps characters 2 to 11.
                if(phonenumber.length()>10)
                    phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

                // The druid from the driver code and the phone number goes into the query string
                // that the server receives.
                String druid_base64string = Druid.createDRUID(AppCommons.getDriverCode(),phonenumber);

                String UPDATE_HttpURL=HttpURL+"?druid="+druid_base64string;

                URL url = new URL(UPDATE_HttpURL);
                connection = (HttpURLConnection) url.openConnection();


                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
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
                    // Stops at a line that is exactly "[]"; each kept line gets a trailing "\n".
                    while (line != null && !line.equals("[]")) {
                        sb.append(line + "\n");
                        line = br.readLine();
                    }

                    result = String.format("%s", sb.toString());

                }
                else
                {
                    // A status other than 200 only logs, and the result stays null.
                    Log.i(TAG,"Failed HTTP_OK Connection");
                }
            }


        } catch (Exception e) {
            Log.i(TAG,"No Connection ot Time out");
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
        // Not cancellable, so the user cannot dismiss the dialog while the holds are being posted.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    protected void onProgressUpdate(Integer... progress) {

        mProgressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        mProgressDialog.dismiss();
        Gson converter = new Gson();

        // A null or empty result gives a null SuccessMessage, and nothing is shown beyond the
        // dismissed dialog.
        SuccessMessage out = converter.fromJson(result, SuccessMessage.class);

        if(out !=null)
        {
            if (out.getSuccess()==true)
            {


                Toast.makeText(context, "Holds Updated Successfully!", Toast.LENGTH_LONG).show();
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                myActivity.Reset();



            }
            else
            {
                AppState.ShowDialog(context, "Error!",out.getMessage());
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                tg.release();
            }
        }
    }

}
